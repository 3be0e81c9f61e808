/*
 * Holds one slide of a slideshow: its owning show, its kind and resource subtype, where its
 * content lives, and its position, activity and visibility flags.
 */
package app.model;

public final class Slide {

    public String slideId;
    public String slideShowId;
    public String slideShowTitle;
    public SlideType type;
    public ResourceType subType;
    public String name;
    public String idRef;
    public String href;
    public String url;
    /**
     * Gives the slide's order within its slideshow, which Message2 attachments follow.
     */
    public int position;
    public boolean active;
    public String sourcePath;
    public long duration;
    public boolean visible;

    /**
     * Prints the identifying and location fields only; slideShowTitle, active, sourcePath,
     * duration and visible are left out.
     */
    @Override
    public String toString() {
        return "Slide{" +
                "slideId='" + slideId + '\'' +
                ", slideShowId='" + slideShowId + '\'' +
                ", type=" + type +
                ", subType=" + subType +
                ", name='" + name + '\'' +
                ", idRef='" + idRef + '\'' +
                ", href='" + href + '\'' +
                ", url='" + url + '\'' +
                ", position=" + position +
                '}';
    }
}
