/*
 * Runs the slideshow actions chosen from a popup menu, each opening a dialog on the list
 * fragment's parent fragment manager. Before any dialog opens, the chosen slideshow is stored in
 * the fragment's selectedSlideshow. The dialogs built here are handed the SlideshowListController.
 * The type given at construction selects the action, and any value other than 0, 1 or 2 opens the
 * blank-slide dialog.
 */
package app.reader.adapter;

import android.content.Intent;
import android.view.MenuItem;

import app.dialog.SlideshowAddBlankDialog;
import app.dialog.SlideshowAddUrlDialog;
import app.download.AppContainer;
import app.model.Message2;
import app.reader2.NavigationDrawerFragment;
import app.reader2.ResourceTableFragment;

import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowListFragment;

public final class SlideshowMenuListener2 implements MenuItem.OnMenuItemClickListener {
    public final int type;
    public final SlideshowItemClickListener itemClickListener;

    public SlideshowMenuListener2(SlideshowItemClickListener slideshowItemClickListener, int i) {
        this.type = i;
        this.itemClickListener = slideshowItemClickListener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Every branch returns true, consuming the click.
        switch (this.type) {
            case 0: {
                SlideshowItemClickListener listener = this.itemClickListener;
                SlideshowListController adapter = listener.adapter;
                adapter.slideshowFragment.selectedSlideshow = listener.slide;
                Intent intent = new Intent();
                // The picker gets the current book's id from AppContainer.downloadQueue and the
                // temp flag. It is kept in slideDialog so SlideshowListController.updateSlide can
                // dismiss it.
                intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_BOOK_ID",
                        AppContainer.downloadQueue.document.id);
                intent.putExtra("temp", true);
                NavigationDrawerFragment navigationDrawerFragment = new NavigationDrawerFragment();
                navigationDrawerFragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
                adapter.slideDialog = navigationDrawerFragment;
                navigationDrawerFragment.show(adapter.slideshowFragment.getParentFragmentManager(), NavigationDrawerFragment.class.getCanonicalName());
                return true;
            }
            case 1: {
                SlideshowItemClickListener listener = this.itemClickListener;
                SlideshowListController adapter = listener.adapter;
                SlideshowListFragment slideshowListFragment = adapter.slideshowFragment;
                slideshowListFragment.selectedSlideshow = listener.slide;
                // Reuses the controller's listDialog instead of creating one, so it must already
                // be assigned, or this line throws NullPointerException; updateSlide also
                // dismisses it.
                adapter.listDialog.show(slideshowListFragment.getParentFragmentManager(), ResourceTableFragment.class.getCanonicalName());
                return true;
            }
            case 2: {
                SlideshowItemClickListener listener = this.itemClickListener;
                SlideshowListController adapter = listener.adapter;
                Message2 slideshow = adapter.slideshowFragment.selectedSlideshow = listener.slide;
                String slideshowId = slideshow.id;
                Intent intent = new Intent();
                // The URL dialog gets the slideshow id under slideshow_id and the controller as
                // its slideshowManager.
                intent.putExtra("slideshow_id", slideshowId);
                SlideshowAddUrlDialog addUrlDialog = new SlideshowAddUrlDialog();
                addUrlDialog.setArguments(androidx.appcompat.app.a_2.h0(intent));
                addUrlDialog.slideshowManager = adapter;
                addUrlDialog.show(adapter.slideshowFragment.getParentFragmentManager(), SlideshowAddUrlDialog.class.getSimpleName());
                return true;
            }
            default: {
                SlideshowItemClickListener listener = this.itemClickListener;
                SlideshowListController adapter = listener.adapter;
                Message2 slideshow = adapter.slideshowFragment.selectedSlideshow = listener.slide;
                String slideshowId = slideshow.id;
                Intent intent = new Intent();
                // The blank-slide dialog is built like the URL one, but the controller goes into
                // its slideshow field.
                intent.putExtra("slideshow_id", slideshowId);
                SlideshowAddBlankDialog addBlankDialog = new SlideshowAddBlankDialog();
                addBlankDialog.setArguments(androidx.appcompat.app.a_2.h0(intent));
                addBlankDialog.slideshow = adapter;
                addBlankDialog.show(adapter.slideshowFragment.getParentFragmentManager(), SlideshowAddBlankDialog.class.getSimpleName());
                return true;
            }
        }
    }
}
