/*
 * Ignores every audio focus change; the handler body is empty.
 */
package app.reader2;

import android.media.AudioManager;

public final class NoOpAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public final void onAudioFocusChange(int i) {
    }
}
