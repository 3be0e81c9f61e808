/*
 * Handles the confirm button of SlideshowDialog. It either appends a new slide to an existing
 * slideshow or creates a new slideshow holding the slide. The slide is built from the dialog's
 * arguments, the idRef, url and href captured at construction, and the dialog's spine item. Its
 * name comes from the input field, the title argument or page labels. Both paths store through
 * ShelfDispatcher, and only on success do they record tracking through
 * SlideshowDialog.addToSlideshow and show a toast.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.Date;

import app.download.AppContainer;
import app.annotation.ShelfDispatcher;
import app.model.Book;
import app.model.Message2;
import app.model.ResourceType;
import app.model.Slide;
import app.model.SlideType;
import app.util.MediaUtils;

public final class AddSlideClickListener implements View.OnClickListener {
    public final         SlideshowDialog dialog;
    /**
     * True when SlideshowDialog found at least one existing slideshow; only then is the spinner
     * selection usable.
     */
    public final         boolean         chooseSlideshow;
    public final         EditText        slideshowNameInput;
    public final         Spinner         slideshowSpinner;
    public final         EditText        slideNameInput;
    public final         String          idRef;
    public final         String          url;
    public final         String          href;

    public AddSlideClickListener(SlideshowDialog slideshowDialog, boolean z, EditText editText, Spinner spinner,
                                 EditText editText2, String idRef, String url, String href) {
        this.dialog             = slideshowDialog;
        this.chooseSlideshow    = z;
        this.slideshowNameInput = editText;
        this.slideshowSpinner   = spinner;
        this.slideNameInput     = editText2;
        this.idRef              = idRef;
        this.url                = url;
        this.href               = href;
    }

    /**
     * Every slide starts at position 0, and onClick overwrites that when appending to an existing
     * slideshow.
     */
    public final Slide buildSlide() {
        Slide newSlide = new Slide();
        // The type comes from the current_type argument. The subtype is read only for RESOURCE
        // slides and stays unset otherwise.
        newSlide.type = SlideType.fromName(this.dialog.requireArguments().getString("current_type"));
        newSlide.idRef = this.idRef;
        newSlide.url = this.url;
        newSlide.position = 0;
        if (newSlide.type == SlideType.RESOURCE) {
            newSlide.subType = ResourceType.fromName(this.dialog.requireArguments().getString("current_subtype"));
        }
        // A spine item found by SlideshowDialog takes precedence over the href passed in.
        if (this.dialog.spineItem != null) {
            newSlide.href = this.dialog.spineItem.getHref();
        } else {
            newSlide.href = this.href;
        }
        if (TextUtils.isEmpty(this.slideNameInput.getText())) {
            // Without a spine item, or when a title argument exists, the title argument becomes
            // the name even if it is null.
            if (this.dialog.spineItem == null || this.dialog.requireArguments().getString("current_title") != null) {
                newSlide.name = this.dialog.requireArguments().getString("current_title");
            } else {
                // With a spine item and no title, the name joins the page label string with the
                // two values read from the spine item. For example, values 12 and 15 give "<label>
                // 12 - 15", only 15 gives "<label> - 15", and neither gives the bare label.
                String startPageLabel = androidx.appcompat.app.a_2.S(this.dialog.spineItem);
                String endPageLabel = androidx.appcompat.app.a_2.V(this.dialog.spineItem);
                if (this.dialog.requireArguments().getString("current_title") != null) {
                    newSlide.name = this.dialog.requireArguments().getString("current_title");
                } else if (!TextUtils.isEmpty(startPageLabel) && !TextUtils.isEmpty(endPageLabel)) {
                    newSlide.name = this.dialog.getString(R.string.slideshow_title_page_label) + " " + startPageLabel + " - " + endPageLabel;
                } else if (!TextUtils.isEmpty(startPageLabel)) {
                    newSlide.name = this.dialog.getString(R.string.slideshow_title_page_label) + " " + startPageLabel;
                } else if (!TextUtils.isEmpty(endPageLabel)) {
                    newSlide.name = this.dialog.getString(R.string.slideshow_title_page_label) + " - " + endPageLabel;
                } else {
                    newSlide.name = this.dialog.getString(R.string.slideshow_title_page_label);
                }
            }
        } else {
            newSlide.name = this.slideNameInput.getText().toString();
        }
        return newSlide;
    }

    @Override
    public final void onClick(View view) {
        boolean z = false;
        // An empty new-slideshow name while existing slideshows are offered means the user picked
        // one from the spinner.
        if (this.chooseSlideshow && TextUtils.isEmpty(this.slideshowNameInput.getText())) {
            Message2 selectedSlideShow = (Message2) this.slideshowSpinner.getSelectedItem();
            Slide buildSlide = buildSlide();
            // Appends after the existing attachments: a slideshow holding 3 slides gets the new
            // one at position 3.
            buildSlide.position = selectedSlideShow.attachments.size();
            if (ShelfDispatcher.addSlideshowItem(buildSlide, selectedSlideShow)) {
                SlideshowDialog.addToSlideshow(this.dialog, buildSlide);
                Toast.makeText(this.dialog.requireContext(), this.dialog.getString(R.string.reader_slideshow_add_success), Toast.LENGTH_LONG).show();
            }
            // The dialog closes even when the insert fails; only the toast and the tracking depend
            // on success.
            this.dialog.dismiss();
        } else {
            // Both fields are checked, so each empty one gets its own error at once. Passing null
            // clears an error left from an earlier attempt.
            if (TextUtils.isEmpty(this.slideshowNameInput.getText())) {
                this.slideshowNameInput.setError(this.dialog.getString(R.string.reader_slideshow_edit_empty_name_error));
                z = true;
            } else {
                this.slideshowNameInput.setError(null);
            }
            if (TextUtils.isEmpty(this.slideNameInput.getText())) {
                this.slideNameInput.setError(this.dialog.getString(R.string.reader_slideshow_edit_empty_name_error));
                z = true;
            } else {
                this.slideNameInput.setError(null);
            }
            // On any error nothing is saved and the dialog stays open for correction.
            if (!z) {
                MediaUtils.trackAddCourse(this.dialog.requireActivity());
                Message2 newSlideshowMessage = new Message2();
                newSlideshowMessage.body = this.slideshowNameInput.getText().toString();
                newSlideshowMessage.sentAt = new Date();
                // The new slideshow is tied to the book held by the download queue, with the
                // book's owner as sender and its id as recipient.
                Book currentBook = AppContainer.downloadQueue.document;
                newSlideshowMessage.sender = currentBook.owner;
                newSlideshowMessage.recipient = currentBook.id;
                // The first slide of a new slideshow keeps position 0 from buildSlide.
                Slide newSlide = buildSlide();
                newSlideshowMessage.attachments.add(newSlide);
                if (ShelfDispatcher.insertSlideshow(newSlideshowMessage)) {
                    SlideshowDialog.addToSlideshow(this.dialog, newSlide);
                    Toast.makeText(this.dialog.requireContext(), this.dialog.getString(R.string.reader_slideshow_add_success), Toast.LENGTH_LONG).show();
                }
                this.dialog.dismiss();
            }
        }
    }
}
