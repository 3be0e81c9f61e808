package app.reader.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.a_2;

import app.dialog.ComparatorSelectDialogFragment;
import app.download.AppContainer;
import app.model.Message2;
import app.annotation.ConfigStore;
import app.annotation.ShelfDispatcher;
import app.reader2.DismissDialogListener;
import app.reader2.ResourceTableFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;
import fr.pelnodex.pubreader.presentation.view.activity.SlideshowActivity;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowListFragment;

import menu.MenuModel;
import menu.MenuModelItem;
import menu.PopupHelper;

import popup.ImageLoader;

import org.readium.sdk.android.Container;

/**
 * Mode 0 shows the edit/delete menu, 1 opens the slideshow, 2 opens the comparator, and any other
 * mode shows the slide-type menu.
 */
public final class SlideshowItemClickListener implements View.OnClickListener {
    public final Message2 slide;

    public final SlideshowListController adapter;
    public final int mode;

    public SlideshowItemClickListener(SlideshowListController adapter, Message2 slide, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.slide = slide;
    }

    @Override
    public final void onClick(View v) {
        MenuItem menuItem;
        MenuItemClickListener itemListener;
        switch (this.mode) {
            case 0:
                ImageLoader popup = new ImageLoader(this.adapter.fragment.E(), v);
                MenuModel menu = (MenuModel) popup.menu;

                MenuItem editItem = menu.add(R.string.reader_slideshow_edit);
                SlideshowMenuListener menuListener = new SlideshowMenuListener(this, 0);
                ((MenuModelItem) editItem).clickListener = menuListener;

                editItem = menu.add(R.string.reader_slideshow_delete);
                menuListener = new SlideshowMenuListener(this, 1);
                ((MenuModelItem) editItem).clickListener = menuListener;

                PopupHelper popupHelper = (PopupHelper) popup.popupHelper;

                // Shows the popup only if it is not already visible; an anchor view is required.
                if (!popupHelper.isShowing()) {
                    if (popupHelper.anchorView == null)
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    popupHelper.showPopup(0, 0, false, false);
                }
                return;
            case 1:
                SlideshowListFragment slideshowListFragment = this.adapter.fragment;
                String slideshowId = this.slide.id;
                PersonalSpaceActivity personalSpaceActivity = (PersonalSpaceActivity) slideshowListFragment.listener;
                Intent intent = new Intent(personalSpaceActivity, SlideshowActivity.class);
                intent.putExtra("extra_slideshow_id", slideshowId);
                personalSpaceActivity.startActivity(intent);
                return;
            case 2:
                slideshowListFragment = this.adapter.fragment;
                slideshowId = this.slide.id;
                // The comparator needs at least two slides; with fewer, only an error dialog is
                // shown.
                if (ConfigStore.toList(ShelfDispatcher.findSlides(slideshowId)).size() < 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(slideshowListFragment.E());
                    String message = slideshowListFragment.J(R.string.comparator_slide_count_error);
                    builder.a.f = message;
                    builder.setPositiveButton(R.string.ok, new DismissDialogListener(0));
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    PersonalSpaceActivity activity = (PersonalSpaceActivity) slideshowListFragment.listener;
                    Intent comparatorIntent = new Intent();
                    comparatorIntent.putExtra("slideshow_id", slideshowId);

                    ComparatorSelectDialogFragment comparatorSelectDialogFragment = new ComparatorSelectDialogFragment();
                    comparatorSelectDialogFragment.t0(a_2.h0(comparatorIntent));
                    comparatorSelectDialogFragment.B0(activity.i0(), ComparatorSelectDialogFragment.class.getSimpleName());
                }
                return;
            default:
                // Page and blank are always offered; resource and hyperlink depend on the
                // publication.
                SlideshowListController controller = this.adapter;
                ImageLoader typePopup = new ImageLoader(controller.fragment.E(), v);
                MenuModel typeMenu = (MenuModel) typePopup.menu;

                menuItem = typeMenu.add(R.string.reader_slideshow_slide_type_page);
                itemListener = new MenuItemClickListener(this, 0);
                ((MenuModelItem) menuItem).clickListener = itemListener;
                // The resource entry is only offered when the publication embeds its resources
                if (!TextUtils.equals(((Container) AppContainer.downloadQueue.document.container).getDefaultPackage().getProperty("pelnodex", "resourcesEmbeded"), "false")) {
                    Intent bookIntent = new Intent();
                    bookIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_BOOK_ID", AppContainer.downloadQueue.book.id);

                    ResourceTableFragment resourceFragment = new ResourceTableFragment();

                    Bundle bundle = a_2.h0(bookIntent);

                    // Cross-publication media are excluded from the resource list.
                    bundle.putBoolean("MediaListFragment.EXTRA_INCLUDE_CROSS_BBM", false);
                    resourceFragment.t0(bundle);
                    // The fragment is kept on the controller for later resource selection.
                    controller.resourceFragment = resourceFragment;
                    // The resource entry is added only when setIncludeCrossBbm(false) returns
                    // true.
                    if (resourceFragment.setIncludeCrossBbm(false)) {
                        menuItem = typeMenu.add(R.string.reader_slideshow_slide_type_resource);

                        itemListener = new MenuItemClickListener(this, 1);
                        ((MenuModelItem) menuItem).clickListener = itemListener;
                    }
                    menuItem = typeMenu.add(R.string.reader_slideshow_slide_type_hyperlink);
                    itemListener = new MenuItemClickListener(this, 2);
                    ((MenuModelItem) menuItem).clickListener = itemListener;
                } else {
                    menuItem = typeMenu.add(R.string.reader_slideshow_slide_type_hyperlink);
                    itemListener = new MenuItemClickListener(this, 2);
                    ((MenuModelItem) menuItem).clickListener = itemListener;

                }
                menuItem = typeMenu.add(R.string.reader_slideshow_slide_type_blank);
                itemListener = new MenuItemClickListener(this, 3);
                ((MenuModelItem) menuItem).clickListener = itemListener;

                PopupHelper typePopupHelper = (PopupHelper) typePopup.popupHelper;

                if (!typePopupHelper.isShowing()) {
                    if (typePopupHelper.anchorView == null)
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    typePopupHelper.showPopup(0, 0, false, false);
                }
                return;
        }
    }
}
