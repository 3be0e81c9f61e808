/*
 * Routes clicks from many unrelated views through one listener class. The constructor fixes an
 * integer kind and a target object, and onClick switches on kind, casts target to the type that
 * branch expects and acts on it. Several branches dismiss or finish the target; others toggle a
 * drawer, audio playback or recording, or change a slide adapter's selection. Kinds 11 to 16 read
 * the clicked view's id to pick a drawing setting, pass it to the annotation toolbar's callbacks
 * and then hide the toolbar's hint. If target's type does not match what kind expects, the cast
 * throws ClassCastException when the view is clicked, not when the listener is built.
 */
package app.di;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.adapter.SlideshowComparatorAdapter;

import app.reader2.DrawingOptionListener;
import app.reader2.AnnotationToolbar;

import app.dialog.SlideshowDialog;
import app.dialog.SlideshowEditFragment;
import app.dialog.SlideshowEditUrlDialog;

import app.shelf.ForgottenPasswordFragment2;
import app.model.Slide;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.appwidget.WidgetConfigureActivity;
import fr.pelnodex.pubreader.auth.AuthenticatorActivity;
import fr.pelnodex.pubreader.presentation.view.activity.DrawerMenuActivity;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.AudioPlayerView;
import fr.pelnodex.pubreader.presentation.view.component.audiorecorder.AudioRecorderController;
import fr.pelnodex.pubreader.presentation.view.component.audiorecorder.AudioRecorderView;

import java.util.ArrayList;

// Shared click listener; kind selects which handler runs against target.
public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick; 0, 3, 5, 8 and 11 to 23 have their own branches, and every
     * other value reaches the default branch.
     */
    public final int kind;
    /**
     * Held for the listener's lifetime and cast on each click, so it must have the type the branch
     * for kind expects.
     */
    public final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Only kinds 11 to 16, 21 and 23 use the clicked view; the other branches act on target
        // alone.
        switch (kind) {
            case 0:
                // Sign-in starts through a static method that is handed the activity held as
                // target.
                AuthenticatorActivity activity = (AuthenticatorActivity) target;
                AuthenticatorActivity.startSignIn(activity);
                break;
            case 3:
                ((ActionMode) target).finish();
                break;
            case 5:
                ((Toolbar) target).collapseActionView();
                break;
            case 8:
                ((ForgottenPasswordFragment2) target).dismiss();
                break;
            case 11:
                String color;
                // Several colour buttons can share one listener because the colour comes from the
                // clicked id; an id that matches none of the five buttons falls back to "black".
                switch (view.getId()) {
                    case R.id.drawing_button_white:
                        color = "white";
                        break;
                    case R.id.drawing_button_red:
                        color = "#FE0002";
                        break;
                    case R.id.drawing_button_blue:
                        color = "#0265FF";
                        break;
                    case R.id.drawing_button_green:
                        color = "#18AF0A";
                        break;
                    case R.id.drawing_button_yellow:
                        color = "#FFFF01";
                        break;
                    default:
                        color = "black";
                        break;
                }
                // Each drawing branch reaches the toolbar through the listener's owner, applies
                // the setting first, then hides the hint.
                AnnotationToolbar toolbar = ((DrawingOptionListener) target).owner;
                toolbar.callbacks.setColor(color);
                toolbar.hideHint();
                break;
            case 12:
                String textSize;
                // Sizes are passed as strings: very small gives "20", small "40" and big "80"; any
                // other id, such as a medium button, gives "60".
                switch (view.getId()) {
                    case R.id.drawing_text_big:
                        textSize = "80";
                        break;
                    case R.id.drawing_text_very_small:
                        textSize = "20";
                        break;
                    case R.id.drawing_text_small:
                        textSize = "40";
                        break;
                    default:
                        textSize = "60";
                        break;
                }
                AnnotationToolbar toolbar2 = ((DrawingOptionListener) target).owner;
                toolbar2.callbacks.setTextWidth(textSize);
                toolbar2.hideHint();
                break;
            case 13:
                // Only the empty-fill button turns fill off; a click from any other view id turns
                // it on.
                boolean filled = view.getId() != R.id.drawing_fill_empty;
                AnnotationToolbar toolbar3 = ((DrawingOptionListener) target).owner;
                toolbar3.callbacks.setFill(filled);
                toolbar3.hideHint();
                break;
            case 14:
                String style;
                // The begin, end and both buttons give "start", "end" and "both"; any other id
                // gives "none".
                switch (view.getId()) {
                    case R.id.drawing_arrow_begin:
                        style = "start";
                        break;
                    case R.id.drawing_arrow_end:
                        style = "end";
                        break;
                    case R.id.drawing_arrow_both:
                        style = "both";
                        break;
                    default:
                        style = "none";
                        break;
                }
                AnnotationToolbar toolbar4 = ((DrawingOptionListener) target).owner;
                toolbar4.callbacks.setArrowMode(style);
                toolbar4.hideHint();
                break;
            case 15:
                // Only the dash button makes the stroke dashed; any other id makes it solid.
                boolean dashed = view.getId() == R.id.drawing_dash_dash;
                AnnotationToolbar toolbar5 = ((DrawingOptionListener) target).owner;
                toolbar5.callbacks.setDash(dashed);
                toolbar5.hideHint();
                break;
            case 16:
                String thickness;
                // Thin gives "5", small "10" and big "40"; any other id gives "20".
                switch (view.getId()) {
                    case R.id.drawing_line_big:
                        thickness = "40";
                        break;
                    case R.id.drawing_line_small:
                        thickness = "10";
                        break;
                    case R.id.drawing_line_thin:
                        thickness = "5";
                        break;
                    default:
                        thickness = "20";
                        break;
                }
                AnnotationToolbar toolbar6 = ((DrawingOptionListener) target).owner;
                toolbar6.callbacks.setStrokeWidth(thickness);
                toolbar6.hideHint();
                break;
            case 17:
                ((SlideshowDialog) target).dismiss();
                break;
            case 18:
                ((SlideshowEditUrlDialog)target).dismiss();
                break;
            case 19:
                ((SlideshowEditFragment)target).dismiss();
                break;
            case 20:
                DrawerMenuActivity drawerMenuActivity = (DrawerMenuActivity) target;
                // 8388611 is Gravity.START: the start drawer closes when open, opens otherwise.
                if (drawerMenuActivity.drawerLayout.isDrawerOpen(8388611)) {
                    DrawerLayout drawerLayout = drawerMenuActivity.drawerLayout;
                    drawerLayout.closeDrawer(8388611);
                    break;
                } else {
                    DrawerLayout drawerLayout2 = drawerMenuActivity.drawerLayout;
                    drawerLayout2.openDrawer(8388611);
                    break;
                }
            case 21:
                // The clicked view's tag must hold the Slide for its row. contains and remove go
                // through the Slide's equals.
                Slide slide = (Slide) view.getTag();
                SlideshowComparatorAdapter adapter = (SlideshowComparatorAdapter) target;
                // Selecting is capped at four. With four slides selected, clicking an unselected
                // one only shows the toast and leaves the list unchanged. Clicking one of the four
                // removes it, and the next unselected slide can be added again.
                if (((ArrayList) adapter.selection).contains(slide)) {
                    ((ArrayList) adapter.selection).remove(slide);
                    // Refreshes every row so that all selection marks match the list after this
                    // change.
                    adapter.notifyDataSetChanged();
                } else if (((ArrayList) adapter.selection).size() < 4) {
                    ((ArrayList) adapter.selection).add(slide);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(view.getContext(), R.string.comparator_slide_max_selection_error,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 22:
                ((AudioPlayerView) target).togglePlayback();
                break;
            // A null recorder means nothing happens at all, not even a view refresh.
            case 23:
                AudioRecorderView recorderView = (AudioRecorderView) target;
                AudioRecorderController controller = recorderView.recorder;
                if (controller != null) {
                    // Recording is checked first, so a recorder that is recording stops even if it
                    // is also flagged as paused. One that is neither recording nor paused is left
                    // alone, but its views are still refreshed.
                    if (controller.isRecording) {
                        controller.stop();
                    } else if (controller.isPaused) {
                        controller.resume();
                    }
                    recorderView.updateViews();
                    break;
                }
                break;
            // Reached by every kind without its own case, so any such kind needs a
            // WidgetConfigureActivity as target.
            default:
                ((WidgetConfigureActivity) target).finish();
                break;
        }
    }
}
