/*
 * Handles the two entries of a slide's popup menu, chosen by the type given at construction. Type
 * 0 edits the slide in a dialog picked by its kind, and any other type removes the slide from the
 * list. The ActionClickListener supplies the slide as target and the SlideshowListController as
 * payload. The controller becomes the dialog's callback, and it is reloaded after a removal.
 */
package app.reader.adapter;

import android.content.Intent;
import android.view.MenuItem;

import app.annotation.ShelfDispatcher;
import app.dialog.SlideshowEditFragment;
import app.dialog.SlideshowEditUrlDialog;
import app.download.AppContainer;
import app.model.Slide;
import app.model.SlideType;
import app.reader2.ActionClickListener;

import java.util.Date;

public final class SlideMenuListener implements MenuItem.OnMenuItemClickListener {
    public final int type;
    public final ActionClickListener actionListener;

    public SlideMenuListener(ActionClickListener actionClickListener, int i) {
        this.type = i;
        this.actionListener = actionClickListener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int i = this.type;
        ActionClickListener actionClickListener = this.actionListener;
        switch (i) {
            case 0:
                Slide slide = (Slide) actionClickListener.target;
                // URL slides get the URL editor and every other kind gets the general editor; both
                // receive the slide id under modified_slide_id.
                if (slide.type == SlideType.URL) {
                    String str = slide.slideId;
                    Intent intent = new Intent();
                    intent.putExtra("modified_slide_id", str);
                    SlideshowEditUrlDialog slideshowEditUrlDialog = new SlideshowEditUrlDialog();
                    slideshowEditUrlDialog.setArguments(androidx.appcompat.app.a_2.h0(intent));
                    SlideshowListController slideshowListController = (SlideshowListController) actionClickListener.payload;
                    slideshowEditUrlDialog.callback = slideshowListController;
                    slideshowEditUrlDialog.show(slideshowListController.slideshowFragment.getParentFragmentManager(), SlideshowEditUrlDialog.class.getSimpleName());
                    break;
                } else {
                    String str2 = slide.slideId;
                    Intent intent2 = new Intent();
                    intent2.putExtra("modified_slide_id", str2);
                    SlideshowEditFragment slideshowEditFragment = new SlideshowEditFragment();
                    slideshowEditFragment.setArguments(androidx.appcompat.app.a_2.h0(intent2));
                    SlideshowListController slideshowListController2 = (SlideshowListController) actionClickListener.payload;
                    slideshowEditFragment.adapter = slideshowListController2;
                    slideshowEditFragment.show(slideshowListController2.slideshowFragment.getParentFragmentManager(), SlideshowEditFragment.class.getSimpleName());
                    break;
                }
            // Any type other than 0 removes the slide.
            default:
                SlideshowListController slideshowListController3 = (SlideshowListController) actionClickListener.payload;
                ShelfDispatcher shelfDispatcher = slideshowListController3.manager;
                Slide slide2 = (Slide) actionClickListener.target;
                shelfDispatcher.getClass();
                String str3 = slide2.slideShowTitle;
                // A slide with a non-empty slideShowTitle is kept but flagged active, with the
                // current time in duration; the list filtering hides active slides. A slide
                // without one is deleted from storage outright.
                if (str3 != null && !str3.isEmpty()) {
                    slide2.duration = new Date().getTime();
                    slide2.active = true;
                    ShelfDispatcher.updateSlideshowTime(slide2);
                } else {
                    AppContainer.syncState.deleteSlide(slide2);
                }
                ((SlideshowListController) actionClickListener.payload).reloadSlides();
                break;
        }
        // Returning false leaves the click unconsumed, so other handling of the menu item can
        // still run.
        return false;
    }
}
