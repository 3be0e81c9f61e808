/*
 * Action mode for drawing on the page. The menu picks the shape tool of AnnotationControls and
 * marks the active tool with its selected icon. A custom bar adds clear-all, delete and selection
 * buttons. While AnnotationToolbar shows a hint, a tap only hides the hint and leaves the tool
 * unchanged. The live ActionMode is held in actionMode between onCreateActionMode and
 * onDestroyActionMode.
 */
package app.reader2;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import reader.bridge.AnnotationControls;

public final class DrawingActionCallback implements ActionMode.Callback {
    public final AnnotationControls drawingTool;
    public final FragmentActivity activity;
    public final AnnotationToolbar host;
    public ActionMode actionMode;
    /**
     * The selection button of the custom bar. It is set in onCreateActionMode, so resetToolIcons
     * works only after the mode has been created.
     */
    public View optionsView;
    /**
     * Must hold a Dismissible before the mode is destroyed, because onDestroyActionMode casts it
     * and calls dismiss.
     */
    public Object dismissTarget;

    public DrawingActionCallback(FragmentActivity activity, AnnotationControls controls, AnnotationToolbar toolbar) {
        this.activity = activity;
        this.host = toolbar;
        this.drawingTool = controls;
    }

    /**
     * Puts every tool item back on its plain icon; callers then set the selected icon on the
     * tapped item, so one tool at a time looks active.
     */
    public final void resetToolIcons(ActionMode mode) {
        Menu menu = mode.getMenu();
        FragmentActivity b = this.activity;
        menu.findItem(R.id.action_graphical_free).setIcon(b.getResources().getDrawable(R.drawable.drawing_free));
        menu.findItem(R.id.action_graphical_highlight).setIcon(b.getResources().getDrawable(R.drawable.drawing_highlight));
        menu.findItem(R.id.action_graphical_rectangle).setIcon(b.getResources().getDrawable(R.drawable.drawing_rectangle));
        menu.findItem(R.id.action_graphical_oval).setIcon(b.getResources().getDrawable(R.drawable.drawing_circle));
        menu.findItem(R.id.action_graphical_line).setIcon(b.getResources().getDrawable(R.drawable.drawing_line));
        menu.findItem(R.id.action_graphical_text).setIcon(b.getResources().getDrawable(R.drawable.drawing_text));
        // Also clears the selection button's selected state, so it never shows as active alongside
        // a shape tool.
        optionsView.setSelected(false);
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        AnnotationToolbar d = host;

        // While a hint is visible, the tap only removes it; neither the tool nor the button states
        // change.
        if (d.hintView != null) {
            d.hideHint();
        } else {
            FragmentActivity b = activity;
            AnnotationControls e = drawingTool;

            switch (item.getItemId()) {
                case R.id.action_graphical_free:
                    e.setFreeMode();
                    resetToolIcons(mode);
                    item.setIcon(b.getResources().getDrawable(R.drawable.drawing_free_selected));

                    break;
                case R.id.action_graphical_highlight:
                    e.setHighlightMode();
                    resetToolIcons(mode);
                    item.setIcon(b.getResources().getDrawable(R.drawable.drawing_highlight_selected));
                    break;
                case R.id.action_graphical_rectangle:
                    e.setRectangleMode();
                    resetToolIcons(mode);
                    item.setIcon(b.getResources().getDrawable(R.drawable.drawing_rectangle_selected));
                    break;
                case R.id.action_graphical_oval:
                    e.setCircleMode();
                    resetToolIcons(mode);
                    item.setIcon(b.getResources().getDrawable(R.drawable.drawing_circle_selected));
                    break;
                case R.id.action_graphical_line:
                    e.setLineMode();
                    resetToolIcons(mode);
                    item.setIcon(b.getResources().getDrawable(R.drawable.drawing_line_selected));
                    break;
                case R.id.action_graphical_text:
                    e.setTextMode();
                    resetToolIcons(mode);
                    item.setIcon(b.getResources().getDrawable(R.drawable.drawing_text_selected));
                    break;
            }

            // Runs for any tapped id, including ones not matched above, so the toolbar's buttons
            // follow the tapped item.
            d.updateButtonStates(item.getItemId());
        }

        return false;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.menu_reader_fragment_drawing, menu);
        FragmentActivity b = activity;
        View inflate = View.inflate(b, R.layout.abc_graphical_options, null);
        // Kind 0 routes clear-all through a confirmation dialog; kind 1 deletes the current
        // selection directly.
        inflate.findViewById(R.id.action_drawing_clear_all).setOnClickListener(new DeleteConfirmListener(this, 0));
        inflate.findViewById(R.id.action_drawing_delete).setOnClickListener(new DeleteConfirmListener(this, 1));
        optionsView = inflate.findViewById(R.id.action_graphical_selection);
        optionsView.setOnClickListener(new ActionClickListener(this, 1, mode));
        // Free drawing shows as the active tool from the moment the mode opens, before any item is
        // tapped.
        menu.findItem(R.id.action_graphical_free).setIcon(b.getResources().getDrawable(R.drawable.drawing_free_selected));
        mode.setCustomView(inflate);

        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        ((Dismissible) dismissTarget).dismiss();
        // actionMode is null whenever no drawing mode is open.
        actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}
