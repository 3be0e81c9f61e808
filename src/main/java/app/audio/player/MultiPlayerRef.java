/*
 * Wraps a MultiTrackPlayer so the media component's listeners reach it.
 */
package app.audio.player;

public final class MultiPlayerRef {

    public final MultiTrackPlayer player;

    public MultiPlayerRef(MultiTrackPlayer player) {
        this.player = player;
    }
}
