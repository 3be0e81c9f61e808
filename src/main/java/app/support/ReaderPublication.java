package app.support;

import java.util.ArrayList;

/**
 * A plain holder in which children starts null and selected and enabled start false.
 * As a video resource (see a_2.f0): title, url of the video, poster image, autoPlay, loop and
 * subtitles.
 */
public final class ReaderPublication {

    public ReaderPublication() {
    }

    public ArrayList children;
    public String title;
    public String subtitle;
    public String url;
    public boolean selected;
    public boolean enabled;
    public String poster;
    public boolean autoPlay;
    public boolean loop;
    public ArrayList<SpineItem2> subtitles;
}
