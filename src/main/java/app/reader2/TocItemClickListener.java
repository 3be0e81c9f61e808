/*
 * Applies a subtitle choice from the popup list: it marks the matching row in the
 * SubtitleTrackAdapter, sets the player's preferred text language, and dismisses the popup.
 */
package app.reader2;

import android.view.View;
import android.widget.AdapterView;

import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;

import java.util.ArrayList;

import app.download.ReaderTask;
import app.reader.adapter.SubtitleTrackAdapter;

import app.support.SpineItem2;

public final class TocItemClickListener
  implements AdapterView.OnItemClickListener
{
  public final ReaderTask host;
  public final Player reader;
  
  public TocItemClickListener(ReaderTask paramReaderTask, Player paramPlayerHolder)
  {
    host = paramReaderTask;
    reader = paramPlayerHolder;
  }
  
  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    TocFragment2 localFragment = (TocFragment2)host.payload;
    SubtitleTrackAdapter localAdapter = localFragment.subtitleAdapter;
    String localNoLanguage = null;
    SpineItem2 localTrack;
    // position 0 is the entry without subtitles
    if (paramInt == 0) {
      localTrack = null;
    } else {
      localTrack = (SpineItem2)localAdapter.tracks.get(paramInt - 1);
    }
    SubtitleTrackAdapter localSubtitleAdapter = localFragment.subtitleAdapter;
    String localLanguage;
    if (localTrack != null) {
      localLanguage = localTrack.language;
    } else {
      localLanguage = null;
    }
    // selectedIndex becomes the row of the first track with the chosen language, plus 1 for the
    // no-subtitle row; with tracks [en, fr, fr] a click on position 3 gives selectedIndex 2, while
    // a null language matches nothing and leaves 0.
    int k = 0;
    localSubtitleAdapter.selectedIndex = 0;
    for (;;)
    {
      ArrayList localTracks = localSubtitleAdapter.tracks;
      if (k >= localTracks.size()) {
        break;
      }
      if (((SpineItem2)localTracks.get(k)).language.equals(localLanguage))
      {
        k++;
        localSubtitleAdapter.selectedIndex = k;
        break;
      }
      k++;
    }
    localSubtitleAdapter.notifyDataSetChanged();
    Player localPlayer = reader;
    TrackSelectionParameters localParameters = localPlayer.getTrackSelectionParameters();
    TrackSelectionParameters.Builder localBuilder = localParameters.buildUpon();
    // Position 0 passes null, other positions the clicked track's language; buildUpon keeps the
    // player's other selection settings when the new parameters replace the old ones.
    if (paramInt > 0) {
      localBuilder.setPreferredTextLanguage(localTrack.language);
    } else {
      localBuilder.setPreferredTextLanguage(localNoLanguage);
    }
    localPlayer.setTrackSelectionParameters(localBuilder.build());
    localFragment.subtitlesPopup.dismiss();
  }
}
