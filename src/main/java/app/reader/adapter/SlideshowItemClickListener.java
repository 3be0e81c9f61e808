/*
 * Handles clicks on slideshow list controls, and mode picks the action. Mode 0 opens an
 * edit/delete popup, 1 opens the slideshow screen, 2 starts slide comparison, and any other value
 * opens a popup for choosing the type of a new slide. Menu choices go to SlideshowMenuListener or
 * SlideshowMenuListener2 objects that keep a reference back to this listener to reach its slide
 * and controller. The controller's slideshowFragment supplies the context, and for modes 1 and 2
 * its activity is cast to PersonalSpaceActivity.
 */
package app.reader.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.a_2;
import androidx.appcompat.widget.PopupMenu;

import app.dialog.ComparatorSelectDialogFragment;
import app.download.AppContainer;
import app.model.Message2;
import app.reader2.DismissDialogListener;
import app.reader2.ResourceTableFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;
import fr.pelnodex.pubreader.presentation.view.activity.SlideshowActivity;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowListFragment;

import org.readium.sdk.android.Container;

public final class SlideshowItemClickListener implements View.OnClickListener {
    /**
     * The slideshow whose row was clicked; every action uses its id or the object itself.
     */
    public final Message2 slide;

    public final SlideshowListController adapter;
    /**
     * Fixed at construction, so one listener instance always performs the same action.
     */
    public final int mode;

    public SlideshowItemClickListener(SlideshowListController adapter, Message2 slide, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.slide = slide;
    }

    @Override
    public final void onClick(View v) {
        MenuItem menuItem;
        SlideshowMenuListener2 itemListener;
        switch (this.mode) {
            case 0:
                PopupMenu popup = new PopupMenu(this.adapter.slideshowFragment.requireContext(), v);
                android.view.Menu menu = popup.getMenu();

                MenuItem editItem = menu.add(R.string.reader_slideshow_edit);
                // Action 0 means edit; the delete entry below uses action 1 of the same listener
                // class.
                SlideshowMenuListener menuListener = new SlideshowMenuListener(this, 0);
                editItem.setOnMenuItemClickListener(menuListener);

                editItem = menu.add(R.string.reader_slideshow_delete);
                menuListener = new SlideshowMenuListener(this, 1);
                editItem.setOnMenuItemClickListener(menuListener);

                // The popup is anchored to the clicked view.
                popup.show();
                return;
            case 1:
                SlideshowListFragment slideshowListFragment = this.adapter.slideshowFragment;
                String slideshowId = this.slide.id;
                PersonalSpaceActivity personalSpaceActivity = (PersonalSpaceActivity) slideshowListFragment.getActivity();
                Intent intent = new Intent(personalSpaceActivity, SlideshowActivity.class);
                // Only the slideshow id is passed to the slideshow screen, under
                // extra_slideshow_id.
                intent.putExtra("extra_slideshow_id", slideshowId);
                personalSpaceActivity.startActivity(intent);
                return;
            case 2:
                slideshowListFragment = this.adapter.slideshowFragment;
                slideshowId = this.slide.id;
                // Comparison needs at least two slides. With zero or one slide, only an error
                // alert appears; with two or more, the selection dialog opens.
                if (AppContainer.syncState.listSlidesOfSlideshow(slideshowId).size() < 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(slideshowListFragment.requireContext());
                    String message = slideshowListFragment.getString(R.string.comparator_slide_count_error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.ok, new DismissDialogListener(0));
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    PersonalSpaceActivity activity = (PersonalSpaceActivity) slideshowListFragment.getActivity();
                    // This Intent is never started; it only carries the slideshow_id extra, and
                    // a_2.h0 of it supplies the dialog's arguments.
                    Intent comparatorIntent = new Intent();
                    comparatorIntent.putExtra("slideshow_id", slideshowId);

                    ComparatorSelectDialogFragment comparatorSelectDialogFragment = new ComparatorSelectDialogFragment();
                    comparatorSelectDialogFragment.setArguments(a_2.h0(comparatorIntent));
                    comparatorSelectDialogFragment.show(activity.getSupportFragmentManager(), ComparatorSelectDialogFragment.class.getSimpleName());
                }
                return;
            default:
                SlideshowListController controller = this.adapter;
                PopupMenu typePopup = new PopupMenu(controller.slideshowFragment.requireContext(), v);
                android.view.Menu typeMenu = typePopup.getMenu();

                menuItem = typeMenu.add(R.string.reader_slideshow_slide_type_page);
                // SlideshowMenuListener2 actions are 0 page, 1 resource, 2 hyperlink and 3 blank,
                // and the menu adds them in that order.
                itemListener = new SlideshowMenuListener2(this, 0);
                menuItem.setOnMenuItemClickListener(itemListener);
                // The resource entry is only offered when the publication embeds its resources
                if (!TextUtils.equals(((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getProperty("pelnodex", "resourcesEmbeded"), "false")) {
                    Intent bookIntent = new Intent();
                    // The book id is taken from the document currently held by the download queue.
                    bookIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_BOOK_ID", AppContainer.downloadQueue.document.id);

                    ResourceTableFragment resourceFragment = new ResourceTableFragment();

                    Bundle bundle = a_2.h0(bookIntent);

                    bundle.putBoolean("MediaListFragment.EXTRA_INCLUDE_CROSS_BBM", false);
                    resourceFragment.setArguments(bundle);
                    // Stored on the controller's listDialog before the check below, so every
                    // opening of this popup replaces it, whether or not the resource entry is
                    // added.
                    controller.listDialog = resourceFragment;
                    // The resource entry needs embedded resources and a true result here;
                    // otherwise the menu goes straight from page to hyperlink.
                    if (resourceFragment.setIncludeCrossBbm(false)) {
                        menuItem = typeMenu.add(R.string.reader_slideshow_slide_type_resource);

                        itemListener = new SlideshowMenuListener2(this, 1);
                        menuItem.setOnMenuItemClickListener(itemListener);
                    }
                    menuItem = typeMenu.add(R.string.reader_slideshow_slide_type_hyperlink);
                    itemListener = new SlideshowMenuListener2(this, 2);
                    menuItem.setOnMenuItemClickListener(itemListener);
                } else {
                    // Hyperlink is added in both branches, so the menu has three entries (page,
                    // hyperlink, blank) without embedded resources and three or four with them.
                    menuItem = typeMenu.add(R.string.reader_slideshow_slide_type_hyperlink);
                    itemListener = new SlideshowMenuListener2(this, 2);
                    menuItem.setOnMenuItemClickListener(itemListener);

                }
                menuItem = typeMenu.add(R.string.reader_slideshow_slide_type_blank);
                itemListener = new SlideshowMenuListener2(this, 3);
                menuItem.setOnMenuItemClickListener(itemListener);

                typePopup.show();
                return;
        }
    }
}
