package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Wrapper for the JSON object whose "slides" array holds the annotations of each slide.
 */
public class SlideshowAnnotationsEntityWebResponse {
    /**
     * The same "slides" key as SlideEntityWebResponse, but each element holds annotations. The
     * list is null when the member is absent.
     */
    @SerializedName("slides")
    private List<SlideshowAnnotationsEntityWeb> slideshowAnnotationsEntityWebList;

    public List<SlideshowAnnotationsEntityWeb> getSlideshowAnnotationsEntityWebList() {
        return slideshowAnnotationsEntityWebList;
    }
}
