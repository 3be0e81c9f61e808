/*
 * MediaPlayer seek-complete callback that passes the event to one of two target types, chosen by
 * index. With index 0, the target is an AppComponent: the event is dropped once the component
 * reports it is released, and otherwise it goes to the callbackDispatcher of the player in its
 * seekCompleteListener field, if that field is set. Any other index treats the target as a
 * SinglePlayer and calls its callback's onSeekCompleted directly.
 */
package app.support;

import android.media.MediaPlayer;

import app.audio.player.MultiPlayerRef;
import app.audio.player.SinglePlayer;
import app.di.AppComponent;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    @Override
    public final void onSeekComplete(MediaPlayer mp) {

        // the index selects which kind of player the target is
        switch (index) {
            case 0:
                AppComponent singlePlayer = (AppComponent) target;
                {
                    boolean state = singlePlayer.isReleased();
                    // A released component gets no further seek events.
                    if(state)
                        return;
                    MultiPlayerRef multiplayerref;

                    multiplayerref = (MultiPlayerRef)singlePlayer.seekCompleteListener;
                    if(multiplayerref != null) {
                        multiplayerref.player.callbackDispatcher.onSeekCompleted();
                    }
                    return;
                }
            default:
                SinglePlayer client = (SinglePlayer) target;
                client.callback.onSeekCompleted();
                break;
        }

    }

    /**
     * index and target must match; a target of the wrong type throws ClassCastException when a
     * seek completes.
     */
    public SeekCompleteListener(int index, Object o) {
        super();
        this.index = index;

            this.target =o;

    }

    public final int index;
    public final Object target;
}
