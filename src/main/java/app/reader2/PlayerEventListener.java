/*
 * Keeps the video controls of the TocFragment2 held in host.payload in step with the player: when
 * playback reaches state 3 it sizes the seek bar, shows the time and applies a pending seek, and
 * when it reaches state 4 it either calls showPlayingState when config.loop is set or rewinds and
 * pauses. A media-item transition with reason 0 also calls showPlayingState. Every other
 * Player.Listener callback is empty, and onPlayerError reads the error code and message without
 * acting on them.
 */
package app.reader2;

import android.widget.ProgressBar;

import androidx.appcompat.app.a_2;
import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.List;

import app.download.ReaderTask;

import app.support.ReaderPublication;

public final class PlayerEventListener
  implements Player.Listener
{
  public final ReaderPublication config;
  public final ReaderTask host;
  public final Player player;
  
  public PlayerEventListener(ReaderTask paramReaderTask, ReaderPublication paramReaderPublication, Player paramPlayerHolder)
  {
    host = paramReaderTask;
    config = paramReaderPublication;
    player = paramPlayerHolder;
  }
  
  @Override
  public final void onCues(CueGroup paramCueGroup) {}

  @Override
  public final void onRenderedFirstFrame() {}

  @Override
  public final void onIsLoadingChanged(boolean paramBoolean) {}

  @Override
  public final void onIsPlayingChanged(boolean paramBoolean) {}

  @Override
  public final void onShuffleModeEnabledChanged(boolean paramBoolean) {}

  @Override
  public final void onSkipSilenceEnabledChanged(boolean paramBoolean) {}

  @Override
  public final void onAvailableCommandsChanged(Player.Commands paramCommandSet) {}

  @Override
  public final void onPlaybackParametersChanged(PlaybackParameters paramPlaybackSettings) {}

  @Override
  public final void onPlaybackSuppressionReasonChanged(int paramInt) {}

  @Override
  public final void onAudioSessionIdChanged(int paramInt) {}

  @Override
  public final void onPlayerErrorChanged(PlaybackException paramExoPlaybackException) {}

  @Override
  public final void onMetadata(Metadata paramMetadata) {}

  @Override
  public final void onPlayWhenReadyChanged(boolean paramBoolean, int paramInt) {}

  @Override
  public final void onDeviceVolumeChanged(int paramInt, boolean paramBoolean) {}

  @Override
  public final void onPlayerError(PlaybackException paramExoPlaybackException)
  {
    int i = paramExoPlaybackException.errorCode;
    paramExoPlaybackException.getMessage();
  }

  @Override
  public final void onEvents(Player paramPlayer, Player.Events paramPlayerEvent) {}

  @Override
  public final void onPlaybackStateChanged(int paramInt)
  {
    ReaderTask localReaderTask = host;
    // States other than 3 and 4 are ignored.
    if (paramInt != 3)
    {
      if (paramInt == 4) {
        if (config.loop)
        {
          ((TocFragment2)localReaderTask.payload).showPlayingState();
        }
        else
        {
          // Without looping, the end resets the screen: isPlaying cleared, play icon restored,
          // hiding of the controls scheduled, position back to 0 with playWhenReady false so the
          // player stays paused, and the overlay image made visible.
          TocFragment2 localFragment = (TocFragment2)localReaderTask.payload;
          localFragment.isPlaying = false;
          localFragment.playButton.setImageResource(R.drawable.bar_video_play);
          localFragment.scheduleHideControls();
          Player localPlayerCommands = player;
          localPlayerCommands.seekTo(0L);
          localPlayerCommands.setPlayWhenReady(false);
          ((TocFragment2)localReaderTask.payload).overlayImage.setVisibility(0);
        }
      }
    }
    else
    {
      TocFragment2 localFragment = (TocFragment2)localReaderTask.payload;
      ProgressBar localProgressBar = localFragment.seekBar;
      // Duration is read from the player attached to playerView, not from the player field; with a
      // 90000 ms clip the bar max becomes 90000, so the bar counts milliseconds.
      long l = localFragment.playerView.getPlayer().getDuration();
      // ProgressBar takes an int max, so a duration that does not fit in an int throws instead of
      // being truncated.
      // An unknown duration leaves the max as it is.
      if (l != C.TIME_UNSET)
      {
        int i = (int)l;
        if (l != i) {
          throw new ArithmeticException();
        }
        localProgressBar.setMax(i);
      }
      TocFragment2 localFragment1 = (TocFragment2)localReaderTask.payload;
      // The label text comes from a_2.X applied to that same player.
      localFragment1.timeView.setText(a_2.X(localFragment1.playerView.getPlayer()));
      long l1 = localFragment1.seekTime;
      // A seekTime of 0 means no pending position; a non-zero value is applied each time state 3
      // is reached, since this method does not clear it.
      if (l1 != 0L)
      {
        localFragment1.playerView.getPlayer().seekTo(l1);
        // Playback only resumes if the fragment was playing; the seek runnable is then posted
        // after 100 ms on seekHandler.
        if (localFragment1.isPlaying)
        {
          localFragment1.showPlayingState();
          localFragment1.playerView.getPlayer().setPlayWhenReady(true);
          localFragment1.seekHandler.postDelayed(localFragment1.seekRunnable, 100L);
        }
      }
    }
  }

  @Override
  public final void onMediaItemTransition(MediaItem paramMediaEntry, int paramInt)
  {
    // Only transition reason 0 calls showPlayingState; other reasons change nothing.
    if (paramInt == 0) {
      ((TocFragment2)host.payload).showPlayingState();
    }
  }

  @Override
  public final void onPositionDiscontinuity(Player.PositionInfo paramPlaybackPosition1, Player.PositionInfo paramPlaybackPosition2, int paramInt) {}

  @Override
  public final void onRepeatModeChanged(int paramInt) {}

  @Override
  public final void onSurfaceSizeChanged(int paramInt1, int paramInt2) {}

  @Override
  public final void onMediaMetadataChanged(MediaMetadata paramAdaptiveSourceOptions) {}

  @Override
  public final void onCues(List paramList) {}

  @Override
  public final void onDeviceInfoChanged(DeviceInfo paramPlayerNotice) {}

  @Override
  public final void onVideoSizeChanged(VideoSize paramVideoDimensions) {}

  @Override
  public final void onTracksChanged(Tracks paramTrackInfo) {}
}
