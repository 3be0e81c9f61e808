package app.reader2;

import android.widget.ProgressBar;

import androidx.appcompat.app.IntentUtils;
import androidx.media3.common.Metadata;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.List;

import app.download.ReaderTask;

import media.AdaptiveSourceOptions;
import media.CommandSet;
import media.MediaEntry;
import media.MediaEventListener;
import media.PlaybackPosition;
import media.PlaybackSettings;
import media.PlayerCommands;
import media.PlayerEvent;
import media.PlayerHolder;
import media.PlayerNotice;
import media.TrackInfo;
import media.VideoDimensions;
import player.ExoPlaybackException;
import player.ExoPlayerImpl;
import text.CueGroup;
import video.ReaderPublication;

/**
 * Listens to the video player and keeps the video fragment's controls in step with it. Most events
 * are ignored.
 */
public final class PlayerEventListener
  implements MediaEventListener
{
  public final ReaderPublication config;
  public final ReaderTask host;
  public final PlayerHolder player;
  
  public PlayerEventListener(ReaderTask paramReaderTask, ReaderPublication paramReaderPublication, PlayerHolder paramPlayerHolder)
  {
    host = paramReaderTask;
    config = paramReaderPublication;
    player = paramPlayerHolder;
  }
  
  @Override
  public final void onCuesChanged(CueGroup paramCueGroup) {}

  @Override
  public final void onFirstFrameRendered() {}

  @Override
  public final void onLoadingChanged(boolean paramBoolean) {}

  @Override
  public final void onPlayingChanged(boolean paramBoolean) {}

  @Override
  public final void onShuffleChanged(boolean paramBoolean) {}

  @Override
  public final void onSilenceSkippingChanged(boolean paramBoolean) {}

  @Override
  public final void onCommandsChanged(CommandSet paramCommandSet) {}

  @Override
  public final void onPlaybackSettingsChanged(PlaybackSettings paramPlaybackSettings) {}

  @Override
  public final void onSuppressionChanged(int paramInt) {}

  @Override
  public final void onAudioSessionChanged(int paramInt) {}

  @Override
  public final void onLoadError(ExoPlaybackException paramExoPlaybackException) {}

  @Override
  public final void onMetadata(Metadata paramMetadata) {}

  @Override
  public final void onPlayWhenReadyChanged(int paramInt, boolean paramBoolean) {}

  @Override
  public final void onDeviceVolumeChanged(int paramInt, boolean paramBoolean) {}

  @Override
  public final void onPlayerError(ExoPlaybackException paramExoPlaybackException)
  {
    // The error is read but nothing further happens; no UI reacts to a player error.
    int i = paramExoPlaybackException.errorCode;
    paramExoPlaybackException.getMessage();
  }

  @Override
  public final void onPlayerEvent(PlayerEvent paramPlayerEvent) {}

  @Override
  public final void onPlaybackStateChanged(int paramInt)
  {
    ReaderTask localReaderTask = host;
    // 3 is STATE_READY and 4 is STATE_ENDED; other states do nothing.
    if (paramInt != 3)
    {
      if (paramInt == 4) {
        // When looping, the end state only refreshes the playing controls.
        if (config.looping)
        {
          ((VideoReaderFragment)localReaderTask.payload).showPlayingState();
        }
        else
        {
          VideoReaderFragment localFragment = (VideoReaderFragment)localReaderTask.payload;
          localFragment.isPlaying = false;
          localFragment.playButton.setImageResource(R.drawable.bar_video_play);
          localFragment.scheduleHideControls();
          PlayerCommands localPlayerCommands = (PlayerCommands)player;
          // Rewinds to the start and pauses, then shows the overlay image again, so a finished
          // video looks unplayed.
          localPlayerCommands.seek(5, 0L);
          ((ExoPlayerImpl)localPlayerCommands).setPlayWhenReady(false);
          ((VideoReaderFragment)localReaderTask.payload).overlayImage.setVisibility(0);
        }
      }
    }
    else
    {
      VideoReaderFragment localFragment = (VideoReaderFragment)localReaderTask.payload;
      ProgressBar localProgressBar = localFragment.seekBar;
      long l = ((ExoPlayerImpl)localFragment.playerView.player).getDuration();
      // ProgressBar takes an int max, so a duration that does not fit in an int throws instead of
      // being truncated.
      int i = (int)l;
      if (l != i) {
        throw new ArithmeticException();
      }
      localProgressBar.setMax(i);
      VideoReaderFragment localFragment1 = (VideoReaderFragment)localReaderTask.payload;
      localFragment1.timeView.setText(IntentUtils.formatDuration(localFragment1.playerView.player));
      long l1 = localFragment1.seekTime;
      // A seekTime of 0 means there is no saved position, so nothing is restored and play state
      // stays as it is.
      if (l1 != 0L)
      {
        ((PlayerCommands)localFragment1.playerView.player).seek(5, l1);
        if (localFragment1.isPlaying)
        {
          localFragment1.showPlayingState();
          ((ExoPlayerImpl)localFragment1.playerView.player).setPlayWhenReady(true);
          // Starts periodic progress updates after 100 ms.
          localFragment1.seekHandler.postDelayed(localFragment1.seekRunnable, 100L);
        }
      }
    }
  }

  @Override
  public final void onPositionChanged(MediaEntry paramMediaEntry, int paramInt)
  {
    // Only a transition reason of 0 refreshes the playing controls.
    if (paramInt == 0) {
      ((VideoReaderFragment)host.payload).showPlayingState();
    }
  }

  @Override
  public final void onPositionDiscontinuity(int paramInt, PlaybackPosition paramPlaybackPosition1, PlaybackPosition paramPlaybackPosition2) {}

  @Override
  public final void onRepeatModeChanged(int paramInt) {}

  @Override
  public final void onSizeChanged(int paramInt1, int paramInt2) {}

  @Override
  public final void onSourceOptionsChanged(AdaptiveSourceOptions paramAdaptiveSourceOptions) {}

  @Override
  public final void onTracks(List paramList) {}

  @Override
  public final void onPlayerNotice(PlayerNotice paramPlayerNotice) {}

  @Override
  public final void onVideoDimensionsChanged(VideoDimensions paramVideoDimensions) {}

  @Override
  public final void onTrackInfoChanged(TrackInfo paramTrackInfo) {}
}
