/*
 * Handles the clicks of the multi-track player view, with index choosing the action: 0 opens a
 * slideshow dialog for the audio resource, 1 shows the track list popup, 2 toggles playback, and
 * any other value closes the player. Closing dismisses an open popup, pauses running playback,
 * releases the controller and hides the reader overlay through the view's close listener.
 */
package app.audio.player;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.y1_2;
import androidx.fragment.app.FragmentActivity;

import app.dialog.SlideshowDialog;
import app.model.ResourceType;
import app.reader2.NavigationAdapter;
import app.shelf2.ReaderCallbacks;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.MultiTracksAudioPlayerView;

public final class PlayerClickListener implements View.OnClickListener {

    public final int index;
    public final MultiTracksAudioPlayerView view;

    public PlayerClickListener(MultiTracksAudioPlayerView view, int index) {
        this.index = index;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        MultiTracksAudioPlayerView player = this.view;
        switch (index) {
            case 0:
                // Does nothing while tracks remain and the first track's state is still false.
                if (player.controller.tracks.size() > 0 && player.controller.getTrackStates().length > 0 && ! player.controller.getTrackStates()[0]) {
                    return;
                }
                if (!player.controller.tracks.isEmpty()) {
                    // The dialog gets the view's href and the controller's source name, marked as
                    // audio with a title that can't be edited.
                    Intent intent = SlideshowDialog.createResultIntent(player.href, player.controller.source);
                    intent.putExtra("current_subtype", ResourceType.AUDIO.toString());
                    intent.putExtra("can_edit_title", false);
                    SlideshowDialog.fromIntent(intent).show(((FragmentActivity) player.context).getSupportFragmentManager(), SlideshowDialog.class.getSimpleName());
                    return;
                }
                return;
            case 1:
                MultiTrackPlayer controller = player.controller;
                if (controller != null) {
                    NavigationAdapter trackAdapter = player.trackAdapter;
                    // The adapter is pointed at the controller and its live track list before the
                    // popup shows.
                    trackAdapter.owner = (controller);
                    trackAdapter.items = (controller.tracks);
                    player.trackPopup.showAsDropDown(player.showTracksButton);
                    // The button is deactivated while the popup is open; the dismiss listener set
                    // next receives the view.
                    player.showTracksButton.setActivated(false);
                    player.trackPopup.setOnDismissListener(new y1_2(3, player));
                    return;
                }
                return;
            case 2:
                int FLAG_INITIAL2 = MultiTracksAudioPlayerView.INITIAL_FLAG;
                player.togglePlayback();
                return;
            default:
                int FLAG_INITIAL3 = MultiTracksAudioPlayerView.INITIAL_FLAG;
                PopupWindow popup = player.trackPopup;
                if (popup != null && popup.isShowing()) {
                    player.trackPopup.dismiss();
                }
                if (player.controller != null) {
                    // Pausing first reports onPause to listeners before release2 clears prepared
                    // and releases every track player.
                    if (player.controller.isPlayerActive()) {
                        player.controller.pause2();
                    }
                    player.controller.release2();
                }
                ReaderCallbacks callbacks = ((ReaderCallbacks) player.closeListener);
                // getClass throws NullPointerException when no close listener is set, before
                // hideOverlay is reached.
                callbacks.getClass();
                int FLAG_INITIAL10 = ReaderActivity.DEFAULT_VALUE;
                callbacks.activity.hideOverlay();
        }
    }
}
