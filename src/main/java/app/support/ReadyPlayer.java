/*
 * A MediaPlayer with an extra ready flag that stays false until something sets it.
 */
package app.support;

import android.media.MediaPlayer;

public final class ReadyPlayer extends MediaPlayer {

    public boolean ready = false;
}
