/*
 * One track: a display label and the audio file handed to the player.
 */
package app.audio.player;

import java.io.File;

public final class TrackInfo {
    public String label;
    public File file;
}
