package app.di;

import media.ActionModeCallback;
import media.TrackGroupInfo;
import media.TrackOverride;

import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.c3_2;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.ui.TrackSelectionView;
import androidx.media3.ui.q0_2;

import navigation.NavigationMenuPresenter;
import navigation.SlideshowComparatorAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.textfield.TextInputLayout;

import app.reader2.DrawingOptionListener;
import app.reader2.AnnotationToolbar;

import app.dialog.SlideshowDialog;
import app.dialog.SlideshowEditFragment;
import app.dialog.SlideshowEditUrlDialog;

import app.shelf.ForgottenPasswordFragment2;
import action.ActionMode;
import audio.AudioRecorderController;
import app.shelf2.DrawerToggleHelper;
import app.model.Slide;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.appwidget.WidgetConfigureActivity;
import fr.pelnodex.pubreader.auth.AuthenticatorActivity;
import fr.pelnodex.pubreader.presentation.view.activity.DrawerMenuActivity;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.AudioPlayerView;
import fr.pelnodex.pubreader.presentation.view.component.audiorecorder.AudioRecorderView;

import menu.MenuItemImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import collect.MediaItemList;

// Shared click listener; kind selects which handler runs against target.
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * kind picks the branch in onClick and target must be of the type that branch casts to, or the
     * click throws ClassCastException.
     */
    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                AuthenticatorActivity activity = (AuthenticatorActivity) target;
                AuthenticatorActivity.startSignIn(activity);
                break;
            case 1:
                DrawerToggleHelper helper = (DrawerToggleHelper) target;
                // Before initialization, clicks go to drawerArrowListener if one is set; with
                // neither, the click is ignored.
                if (helper.initialized) {
                    helper.toggleDrawer();
                    break;
                } else if (helper.drawerArrowListener != null){
                    helper.drawerArrowListener.onClick(view);
                    break;
                }
                break;
            case 2:
                AlertController dialog = (AlertController) target;
                // Only the matching button's message is copied and sent, and only if one was set;
                // Message.obtain copies it so the stored message can be sent again on a later
                // click.
                Message message = view == dialog.mButtonPositive && dialog.mButtonPositiveMessage != null ? Message.obtain(dialog.mButtonPositiveMessage)
                        : view == dialog.mButtonNegative && dialog.mButtonNegativeMessage != null ? Message.obtain(dialog.mButtonNegativeMessage)
                        : view == dialog.mButtonNeutral && dialog.mButtonNeutralMessage != null ? Message.obtain(dialog.mButtonNeutralMessage)
                        : null;
                if (message != null) {
                    message.sendToTarget();
                }
                // Sent for every click, including ones with no button message, so any button press
                // also posts message 1 with the dialog.
                dialog.mHandler.obtainMessage(1, dialog.mDialog).sendToTarget();
                break;
            case 3:
                ((ActionMode) target).finish();
                break;
            case 4:
                SearchView searchView = (SearchView) target;
                SearchView.SearchAutoComplete searchAutoComplete = searchView.mSearchSrcTextView;
                if (view == searchView.mSearchButton) {
                    searchView.updateViewsVisibility(false);
                    searchAutoComplete.requestFocus();
                    searchAutoComplete.setImeVisibility(true);
                    if (searchView.mOnSearchClickListener != null) {
                        searchView.mOnSearchClickListener.onClick(searchView);
                    }
                    break;
                } else if (view == searchView.mCloseButton) {
                    searchView.onCloseClicked();
                    break;
                } else if (view == searchView.mGoButton) {
                    searchView.onSubmitQuery();
                    break;
                } else if (view == searchView.mVoiceButton) {
                    SearchableInfo searchableInfo = searchView.mSearchable;
                    if (searchableInfo != null) {
                        try {
                            // Web search is tried before the recognizer; when neither is enabled,
                            // the click does nothing.
                            if (searchableInfo.getVoiceSearchLaunchWebSearch()) {
                                Intent webSearchIntent = new Intent(searchView.mVoiceWebSearchIntent);
                                ComponentName searchActivity = searchableInfo.getSearchActivity();
                                // The extra is null when the searchable has no search activity.
                                webSearchIntent.putExtra("calling_package", searchActivity == null ? null
                                        : searchActivity.flattenToShortString());
                                searchView.getContext().startActivity(webSearchIntent);
                                break;
                            } else if (searchableInfo.getVoiceSearchLaunchRecognizer()) {
                                Intent appSearchIntent = searchView.createVoiceAppSearchIntent(searchView.mVoiceAppSearchIntent, searchableInfo);
                                searchView.getContext().startActivity(appSearchIntent);
                                break;
                            }
                        } catch (ActivityNotFoundException e) {
                        }
                        break;
                    }
                    break;
                } else if (view == searchAutoComplete) {
                    searchView.forceSuggestionQuery();
                    break;
                }
                break;
            case 5:
                c3_2 expandedMenuPresenter = ((Toolbar) target).mExpandedMenuPresenter;
                // A toolbar with no expanded presenter or no expanded item ignores the click.
                MenuItemImpl expandedItem = expandedMenuPresenter == null ? null : expandedMenuPresenter.mCurrentExpandedItem;
                if (expandedItem != null) {
                    expandedItem.collapseActionView();
                    break;
                }
                break;
            case 6:
                TrackSelectionView selectionView = (TrackSelectionView) target;
                Map<TrackGroupInfo, TrackOverride> map = selectionView.overrides;
                List<Integer> list;
                // Both the disable and default rows clear all overrides; they differ only in
                // isDisabled.
                if (view == selectionView.disableView) {

                    selectionView.isDisabled = true;
                    map.clear();
                } else if (view == selectionView.defaultView) {

                    selectionView.isDisabled = false;
                    map.clear();
                } else {
                    selectionView.isDisabled = false;
                    Object tag = view.getTag();
                    // Track rows must carry their tag; a missing tag throws here rather than later
                    // on the cast.
                    Objects.requireNonNull(tag);
                    q0_2 trackInfo = (q0_2) tag;
                    ActionModeCallback actionModeCallback = trackInfo.a;
                    TrackGroupInfo trackGroupInfo = actionModeCallback.trackGroup;
                    // A null entry means this group has no override yet; the click then starts one
                    // holding only the clicked track.
                    TrackOverride selectionOverride = (TrackOverride)map.get(trackGroupInfo);
                    int trackIndex = trackInfo.b;
                    if (selectionOverride == null) {
                        // Without multiple overrides, starting an override in a new group drops
                        // every override in other groups first, so at most one group is
                        // overridden.
                        if (!selectionView.allowMultipleOverrides && map.size() > 0) {
                            map.clear();
                        }
                        map.put(trackGroupInfo, new TrackOverride(trackGroupInfo,
                                MediaItemList.singleton(trackIndex)));
                    } else {
                        // The list is copied so the existing override is never edited; each change
                        // stores a new TrackOverride in the map.
                        list = new ArrayList<>(selectionOverride.trackIndices);
                        // isChecked() is read before the view is redrawn, so it gives the state
                        // before this click: true means the user is unchecking.
                        boolean isCheckedTextViewChecked = ((CheckedTextView) view).isChecked();
                        boolean adaptiveAllowed = selectionView.allowAdaptiveSelections && actionModeCallback.adaptiveSupported;
                        // Tracks act as check boxes when adaptive selection is allowed for this
                        // group, or when several groups may each be overridden.
                        boolean usingCheckBox = adaptiveAllowed || (selectionView.allowMultipleOverrides && selectionView.trackGroups.size() > 1);
                        // Unchecking only applies in check-box mode; in single-choice mode
                        // clicking the checked track changes nothing.
                        if (isCheckedTextViewChecked && usingCheckBox) {
                            list.remove(Integer.valueOf(trackIndex));
                            // An override with no tracks is removed instead of kept empty, so the
                            // group falls back to its default selection.
                            if (list.isEmpty()) {
                                map.remove(trackGroupInfo);
                            } else {
                                map.put(trackGroupInfo, new TrackOverride(trackGroupInfo, list));
                            }
                        } else if (!isCheckedTextViewChecked) {
                            // With adaptive selection the clicked track joins the group's tracks,
                            // e.g. [0, 2] becomes [0, 2, 1]; otherwise it replaces them.
                            if (adaptiveAllowed) {
                                list.add(trackIndex);
                                map.put(trackGroupInfo, new TrackOverride(trackGroupInfo,
                                        list));
                            } else {
                                map.put(trackGroupInfo, new TrackOverride(trackGroupInfo,
                                        MediaItemList.singleton(trackIndex)));
                            }
                        }
                    }
                }
                // Runs after every branch, including ones that left the map unchanged, so the
                // views always reflect isDisabled and the overrides.
                selectionView.a();
                break;
            case 7:
                NavigationMenuItemView menuItemView = (NavigationMenuItemView) view;
                NavigationMenuPresenter navigationMenuPresenter = (NavigationMenuPresenter) target;
                SlideshowComparatorAdapter slideshowComparatorAdapter = navigationMenuPresenter.adapter;
                // Updates are suspended around performItemAction so the adapter does not rebuild
                // while the item's action runs and its checked state is changed.
                if (slideshowComparatorAdapter != null) {
                    slideshowComparatorAdapter.updateSuspended = true;
                }
                MenuItemImpl itemData = menuItemView.itemData;
                boolean performed = navigationMenuPresenter.menu.performItemAction(itemData, navigationMenuPresenter, 0);
                // The checked item moves only when the action was performed and the item is
                // checkable; a null itemData skips it.
                if (itemData != null && itemData.isCheckable() && performed) {
                    navigationMenuPresenter.adapter.setCheckedItem(itemData);
                }
                SlideshowComparatorAdapter slideshowComparatorAdapter2 = navigationMenuPresenter.adapter;
                if (slideshowComparatorAdapter2 != null) {
                    slideshowComparatorAdapter2.updateSuspended = false;
                }
                // Called after updates resume, so one refresh covers every change made during the
                // click.
                navigationMenuPresenter.updateMenuView(false);
                break;
            case 8:
                ((ForgottenPasswordFragment2) target).dismissDialog( false, false);
                break;
            case 9:
                BottomNavigationItemView itemView = (BottomNavigationItemView) view;
                BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) target;
                MenuItemImpl itemData2 = itemView.itemData;
                // The item is marked checked only when performItemAction returns false; when it
                // returns true nothing more is done here.
                if (!bottomNavigationMenuView.menu.performItemAction(itemData2, bottomNavigationMenuView.presenter, 0)) {
                    itemData2.setChecked(true);
                    break;
                } else {
                    break;
                }
            case 10:
                ((TextInputLayout) target).h(false);
                break;
            case 11:
                String color;
                // Any id not listed, including a black button, selects black.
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
                AnnotationToolbar toolbar = ((DrawingOptionListener) target).owner;
                toolbar.callbacks.setColor(color);
                // Each drawing option hides the hint after the new value reaches the callbacks.
                toolbar.hideHint();
                break;
            case 12:
                String textSize;
                // Unlisted ids select size 60, which sits between 40 and 80.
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
                toolbar2.callbacks.setTextSize(textSize);
                toolbar2.hideHint();
                break;
            case 13:
                // Every id except drawing_fill_empty turns filling on.
                boolean filled = view.getId() != R.id.drawing_fill_empty;
                AnnotationToolbar toolbar3 = ((DrawingOptionListener) target).owner;
                toolbar3.callbacks.setFilled(filled);
                toolbar3.hideHint();
                break;
            case 14:
                String style;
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
                    // Unlisted ids select no arrows.
                    default:
                        style = "none";
                        break;
                }
                AnnotationToolbar toolbar4 = ((DrawingOptionListener) target).owner;
                toolbar4.callbacks.setArrowStyle(style);
                toolbar4.hideHint();
                break;
            case 15:
                // Only drawing_dash_dash turns dashing on; any other id draws solid lines.
                boolean dashed = view.getId() == R.id.drawing_dash_dash;
                AnnotationToolbar toolbar5 = ((DrawingOptionListener) target).owner;
                toolbar5.callbacks.setDashed(dashed);
                toolbar5.hideHint();
                break;
            case 16:
                String thickness;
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
                    // Unlisted ids select thickness 20, between 10 and 40.
                    default:
                        thickness = "20";
                        break;
                }
                AnnotationToolbar toolbar6 = ((DrawingOptionListener) target).owner;
                toolbar6.callbacks.setThickness(thickness);
                toolbar6.hideHint();
                break;
            case 17:
                ((SlideshowDialog) target).dismissDialog( false, false);
                break;
            case 18:
                ((SlideshowEditUrlDialog)target).dismissDialog(false,  false);
                break;
            case 19:
                ((SlideshowEditFragment)target).dismissDialog(false,  false);
                break;
            case 20:
                DrawerMenuActivity drawerMenuActivity = (DrawerMenuActivity) target;
                View startDrawer = drawerMenuActivity.drawerLayout.e(8388611);
                if (startDrawer != null ? DrawerLayout.m(startDrawer) : false) {
                    DrawerLayout drawerLayout = drawerMenuActivity.drawerLayout;
                    drawerLayout.c();
                    break;
                } else {
                    DrawerLayout drawerLayout2 = drawerMenuActivity.drawerLayout;
                    drawerLayout2.q();
                    break;
                }
            case 21:
                Slide slide = (Slide) view.getTag();
                SlideshowComparatorAdapter adapter = (SlideshowComparatorAdapter) target;
                // A selected slide is always deselected; a new one is added only while fewer than
                // 4 are selected, so at most 4 can be selected.
                if (((ArrayList) adapter.selectedSlides).contains(slide)) {
                    ((ArrayList) adapter.selectedSlides).remove(slide);
                    adapter.notifyDataChanged();
                } else if (((ArrayList) adapter.selectedSlides).size() < 4) {
                    ((ArrayList) adapter.selectedSlides).add(slide);
                    adapter.notifyDataChanged();
                } else {
                    Toast.makeText(view.getContext(), R.string.comparator_slide_max_selection_error,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 22:
                ((AudioPlayerView) target).togglePlayback();
                break;
            case 23:
                AudioRecorderView recorderView = (AudioRecorderView) target;
                AudioRecorderController controller = recorderView.recorder;
                // With no recorder the click is ignored; when neither recording nor paused, only
                // the views are refreshed.
                if (controller != null) {
                    // Recording is stopped, not paused, so a click while recording ends the
                    // recording.
                    if (controller.recording) {
                        controller.stop();
                    } else if (controller.paused) {
                        controller.resume();
                    }
                    recorderView.updateViews();
                    break;
                }
                break;
            // Every kind from 24 up falls here, so target must then be a WidgetConfigureActivity
            // or the cast throws.
            default:
                ((WidgetConfigureActivity) target).finish();
                break;
        }
    }
}
