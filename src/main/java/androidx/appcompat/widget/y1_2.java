package androidx.appcompat.widget;

import android.widget.PopupWindow;

import fr.pelnodex.pubreader.presentation.view.component.audioplayer.MultiTracksAudioPlayerView;

/**
 * Popup dismiss listeners (app code), told apart by kind. Kind 3: when the track selector of a
 * MultiTracksAudioPlayerView closes, the player view is refreshed, so it shows the tracks as they
 * were left in the selector.
 */
public final class y1_2 implements PopupWindow.OnDismissListener {
    public final int kind;
    public final Object target;

    public y1_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDismiss() {
        switch (kind) {
            case 3:
                ((MultiTracksAudioPlayerView) target).refreshUi();
                break;
            // Dismissals of other kinds do nothing.
            default:
                break;
        }
    }
}
