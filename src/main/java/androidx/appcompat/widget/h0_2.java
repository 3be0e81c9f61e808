package androidx.appcompat.widget;

import android.view.View;
import android.widget.AdapterView;

import app.reader2.ResourceTableFragment;
import app.support.ReadyPlayer;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.MultiTracksAudioPlayerView;

import org.readium.sdk.android.components.navigation.NavigationElement;

/**
 * List item click listeners, told apart by kind. Kind 2: a resource of the resource table opens
 * through the fragment's host, with the chapter and type filters in use; headings open nothing.
 * Kind 4: a row of the track selector of a MultiTracksAudioPlayerView switches that track on or
 * off (its player's ready flag, the row's check box); a track switched off plays muted.
 */
public final class h0_2 implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public h0_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (kind) {
            case 2: {
                ResourceTableFragment fragment = (ResourceTableFragment) target;
                // position indexes visibleItems.
                NavigationElement element = (NavigationElement) fragment.visibleItems.get(position);
                // Headings (parents) and elements that are not resources are ignored.
                if (element instanceof ResourceEntity && !((ResourceEntity) element).isParent()) {
                    fragment.host.showResource((ResourceEntity) element, fragment.selectedChapters, fragment.selectedTypes);
                }
                break;
            }
            case 4: {
                MultiTracksAudioPlayerView player = (MultiTracksAudioPlayerView) target;
                // Without a controller, clicks on the selector do nothing.
                if (player.controller == null) {
                    break;
                }
                // position is the track's index in the player list. A null entry changes nothing.
                ReadyPlayer track = (ReadyPlayer) player.controller.mediaPlayer.players.get(position);
                if (track != null) {
                    track.ready = !track.ready;
                    // Switching off only mutes the track with volume 0; the track is not paused.
                    float volume = track.ready ? 1f : 0f;
                    track.setVolume(volume, volume);
                    // The rows are redrawn so each check box follows its track's ready flag.
                    player.trackAdapter.notifyDataSetChanged();
                }
                break;
            }
            default:
                break;
        }
    }
}
