/*
 * Checks and stores a name typed in SlideshowEditFragment, then refreshes the fragment's list and
 * closes it. When isNew is true, the name becomes the body of the fragment's slideshow message and
 * is stamped with the current time. That message is inserted when it has no id and updated
 * otherwise. When isNew is false, the name renames the fragment's slide, which is then saved
 * through updateSlideshowTime.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.annotation.ShelfDispatcher;
import app.download.AppContainer;
import app.model.Message2;
import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.Date;

public final class SlideshowNameClickListener implements View.OnClickListener {
    
    // -------------------------------------------------------------------------------------
    // FIELDS
    // -------------------------------------------------------------------------------------
    
    public final SlideshowEditFragment slideshowManager;
    public final EditText nameField;
    /**
     * Chooses between saving the slideshow and renaming the slide; it comes from the constructor's
     * isNewUser argument.
     */
    public final boolean isNew;
    
    // -------------------------------------------------------------------------------------
    // CONSTRUCTOR
    // -------------------------------------------------------------------------------------
    
    public SlideshowNameClickListener( SlideshowEditFragment slideshowManager, EditText nameField, boolean isNewUser ) {
        super();
        this.slideshowManager = slideshowManager;
        this.nameField = nameField;
        this.isNew = isNewUser;
    }
    
    // -------------------------------------------------------------------------------------
    // CALLBACK
    // -------------------------------------------------------------------------------------
    
    @Override
    public final void onClick( View v ) {
        String nameText = this.nameField.getText().toString();
        // An empty name sets an error on the field and leaves the fragment open, skipping any
        // save.
        if ( TextUtils.isEmpty( nameText ) ) {
            this.nameField.setError( this.slideshowManager.getString( R.string.reader_slideshow_edit_empty_name_error ) );
        }
        else {
            SlideshowEditFragment slideshowManager = this.slideshowManager;
            ShelfDispatcher manager;
            if ( this.isNew ) {
                slideshowManager.slideshow.sentAt = new Date();
                Message2 slideshow = slideshowManager.slideshow;
                slideshow.body = nameText;
                manager = AppContainer.downloadQueue.annotations;
                manager.getClass();
                // A null or empty id marks a slideshow not yet stored, so it is inserted;
                // TextUtils.isEmpty treats null as empty.
                if ( TextUtils.isEmpty( slideshow.id ) ) {
                    ShelfDispatcher.insertSlideshow( slideshow );
                }
                else {
                    AppContainer.syncState.updateSlideshow( slideshow );
                }
            }
            else {
                // Only the slide's name changes before updateSlideshowTime stores it.
                slideshowManager.slide.name = nameText;
                manager = AppContainer.downloadQueue.annotations;
                manager.getClass();
                ShelfDispatcher.updateSlideshowTime( slideshowManager.slide );
            }
            
            // The list is reloaded before the dialog is dismissed.
            slideshowManager.adapter.reloadSlides();
            slideshowManager.dismiss();
        }
    }
}
