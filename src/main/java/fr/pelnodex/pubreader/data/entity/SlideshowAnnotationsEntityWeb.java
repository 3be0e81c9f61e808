package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The annotations of one slide of a slideshow, as the back office lists them.
 */
public class SlideshowAnnotationsEntityWeb {
    /**
     * Null, not empty, when a slide's object lacks "annotations".
     */
    @SerializedName("annotations")
    private List<AnnotationEntityWeb> annotationList;

    public List<AnnotationEntityWeb> getAnnotationList() {
        return annotationList;
    }
}
