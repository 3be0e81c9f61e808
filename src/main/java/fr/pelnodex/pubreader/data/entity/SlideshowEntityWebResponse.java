package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Wrapper for the JSON object whose "slideshows" array holds the slideshows.
 */
public class SlideshowEntityWebResponse {
    /**
     * Gson fills the list by this name. It is null when the JSON has no "slideshows" member.
     */
    @SerializedName("slideshows")
    private List<SlideshowEntityWeb> slideshowEntityWebs;

    public List<SlideshowEntityWeb> getSlideshowEntityWebs() {
        return slideshowEntityWebs;
    }
}
