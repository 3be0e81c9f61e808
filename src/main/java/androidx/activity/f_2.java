package androidx.activity;

import androidx.media3.common.Player;

import app.reader2.TocFragment2;

/**
 * Runs one of several small app tasks, selected by kind. Kind 13 refreshes the video seek bar and
 * time from the player, and polls again every 100 ms while the video plays.
 */
public final class f_2 implements Runnable {
    public final int kind;
    public final Object target;

    public f_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 13: {
                TocFragment2 fragment = (TocFragment2) this.target;
                Player player = fragment.playerView != null ? fragment.playerView.getPlayer() : null;
                if (player == null) {
                    // Without a player the task returns before reposting itself, so the polling
                    // stops until something posts it again.
                    return;
                }
                long duration = player.getDuration();
                // The duration is unknown (negative) until the media is ready.
                if (duration > 0) {
                    // The seek bar counts milliseconds as an int, which holds durations up to
                    // about 24.8 days.
                    fragment.seekBar.setMax((int) duration);
                }
                fragment.seekBar.setProgress((int) player.getCurrentPosition());
                fragment.timeView.setText(androidx.appcompat.app.a_2.X(player));
                if (fragment.isPlaying) {
                    // Reposting this same Runnable makes a loop; it ends on the first run after
                    // isPlaying turns false.
                    fragment.seekHandler.postDelayed(this, 100);
                }
                break;
            }
            default:
                break;
        }
    }
}
