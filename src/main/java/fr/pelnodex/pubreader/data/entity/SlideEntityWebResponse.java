package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Wrapper for the JSON object whose "slides" array holds the slides.
 */
public class SlideEntityWebResponse {
    /**
     * Null, not an empty list, when the JSON has no "slides" member.
     */
    @SerializedName("slides")
    private List<SlideEntityWeb> slideEntityWebList;

    public List<SlideEntityWeb> getSlideEntityWebList() {
        return slideEntityWebList;
    }
}
