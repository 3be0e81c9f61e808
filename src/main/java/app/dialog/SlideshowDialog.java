/*
 * Shows a dialog that adds the current reading position or resource to a slideshow, configured
 * through fragment arguments. onCreateView loads existing slideshows into the spinner, looks up
 * the spine item for current_idref in the open book's default package, and pre-fills the slide
 * name. It then wires the OK button to AddSlideClickListener. After a slide is stored,
 * addToSlideshow reports a tracking click with a type and idRef derived from the slide, falling
 * back to the dialog's spine item or a lookup by href.
 */
package app.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;

import java.util.List;

import app.download.AppContainer;
import app.di.ClickHandler;
import app.model.Message2;
import app.model.Slide;
import app.model.SlideType;
import app.util.MediaUtils;
import app.util3.AccountPrefs;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;

/**
 * Dialog allowing user to add a Slide to a Slideshow
 */
public class SlideshowDialog extends DialogFragment {
    /**
     * Fills current_href, current_title and current_type, the same keys onCreateView and
     * AddSlideClickListener read from the arguments, with the type fixed to RESOURCE.
     */
    public static Intent createResultIntent(String href, String title) {
        final Intent result = new Intent();
        result.putExtra("current_href", href);
        result.putExtra("current_title", title);
        result.putExtra("current_type", SlideType.RESOURCE.toString());

        return result;
    }

    public static SlideshowDialog fromIntent(Intent intent) {
        final SlideshowDialog ret = new SlideshowDialog();
        ret.setArguments(androidx.appcompat.app.a_2.h0(intent));
        return ret;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstance) {
        final View rootView = inflater.inflate(R.layout.slideshow_add_slide, container, false);
        // Missing keys give null. When the spine item lookup yields null, naming and tracking
        // later fall back to the href.
        final String idRef = this.requireArguments().getString("current_idref");
        final String href = this.requireArguments().getString("current_href");
        final String url = this.requireArguments().getString("current_url");
        final List<Message2> slideshows = AppContainer.downloadQueue.annotations.loadSlideshows();
        this.spineItem = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItem(idRef);

        final Spinner slideshowSpinner = (Spinner) rootView.findViewById(R.id.slideshow_add_spinner);

        final ArrayAdapter<Message2> adapter = new ArrayAdapter<Message2>(requireContext(), android.R.layout.simple_spinner_item, slideshows);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        slideshowSpinner.setAdapter(adapter);
        final EditText slideshowNameInput = (EditText) rootView.findViewById(R.id.slideshow_add_slideshow_name);
        final EditText slideNameInput = (EditText) rootView.findViewById(R.id.slideshow_add_slide_name);

        // Defaults to true, so the slide name field and its label are hidden only when
        // can_edit_title is explicitly false.
        if (!this.requireArguments().getBoolean("can_edit_title", true)) {
            slideNameInput.setVisibility(View.GONE);
            rootView.findViewById(R.id.slideshow_add_slide_name_title).setVisibility(View.GONE);
        }
        // A non-empty title argument is shown as is. Otherwise, with a spine item, the field gets
        // a page-label name built as in AddSlideClickListener.buildSlide, for example values 4 and
        // 9 give "<label> 4 - 9", though an empty non-null title stays empty.
        if (this.spineItem != null && TextUtils.isEmpty(this.requireArguments().getString("current_title"))) {
            final String startPageLabel = androidx.appcompat.app.a_2.S(this.spineItem);
            final String endPageLabel = androidx.appcompat.app.a_2.V(this.spineItem);

            final String title;
            if (this.requireArguments().getString("current_title") != null) {
                title = this.requireArguments().getString("current_title");
            } else if (!TextUtils.isEmpty(startPageLabel) && !TextUtils.isEmpty(endPageLabel)) {
                title = this.getString(R.string.slideshow_title_page_label) + " " + startPageLabel + " - " + endPageLabel;
            } else if (!TextUtils.isEmpty(startPageLabel)) {
                title = this.getString(R.string.slideshow_title_page_label) + " " + startPageLabel;
            } else if (!TextUtils.isEmpty(endPageLabel)) {
                title = this.getString(R.string.slideshow_title_page_label) + " - " + endPageLabel;
            } else {
                title = this.getString(R.string.slideshow_title_page_label);
            }

            slideNameInput.setText(title);
        } else {
            slideNameInput.setText(this.requireArguments().getString("current_title"));
        }
        // Tells the listener whether picking an existing slideshow is possible. With none, the
        // chooser section is hidden and a new slideshow name becomes mandatory.
        final boolean z = slideshows.size() > 0;
        if (slideshows.size() <= 0) {
            rootView.findViewById(R.id.slideshow_add_choose_slideshow_layout).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.slideshow_add_ok).setOnClickListener(new AddSlideClickListener(this, z, slideshowNameInput, slideshowSpinner, slideNameInput, idRef, url, href));

        // getDialog returns null when the fragment is not shown as a dialog, so the title is set
        // only when a dialog window exists.
        if (this.getDialog() != null) {
            this.getDialog().setTitle(R.string.reader_slideshow_select_slideshow_dialog_title);
        }

        rootView.findViewById(R.id.slideshow_add_cancel).setOnClickListener(new ClickHandler(17, this));
        return rootView;
    }

    /**
     * Used to create a Slide from a position in an ePub
     */
    public SpineItem spineItem;

    /**
     * Uses the subtype for resources, and for articles the article type of the entity found for
     * the href if there is one. Any other slide reports its own type name.
     */
    public static void addToSlideshow(SlideshowDialog dialog, Slide slide) {
        String resourceType = slide.type.toString();
        if (slide.type == SlideType.RESOURCE) {
            resourceType = slide.subType.toString();
        } else if (slide.type == SlideType.ARTICLE) {
            final ResourceEntity entity = androidx.appcompat.app.a_2.Y(slide.href);
            if (entity != null) {
                resourceType = entity.getArticleType();
            }
        }

        // The slide's own idRef takes precedence, then the dialog's spine item, then a spine item
        // of the open book matched by href. If none matches, the tracked idRef stays empty or
        // null.
        String trackedIDRef = slide.idRef;
        if (TextUtils.isEmpty(trackedIDRef)) {
            if (dialog.spineItem != null) {
                trackedIDRef = dialog.spineItem.getIdRef();
            } else {
                final SpineItem spineItemFromBook = AccountPrefs.findSpineItemByHref(slide.href, ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItems());
                if (spineItemFromBook != null) {
                    trackedIDRef = spineItemFromBook.getIdRef();
                }
            }
        }
        MediaUtils.trackClick(dialog.requireContext(), resourceType, trackedIDRef);
    }
}
