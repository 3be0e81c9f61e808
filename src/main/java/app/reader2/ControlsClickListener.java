/*
 * Handles the font-size buttons of an ArticleFragment. Mode 0 enlarges the text and any other mode
 * shrinks it. Either way, the pending reloadTask is pushed two seconds out.
 */
package app.reader2;

import android.view.View;

public final class ControlsClickListener implements View.OnClickListener {
    public final int size;
    public final ArticleFragment fragment;

    public ControlsClickListener(ArticleFragment fragment, int size) {
        this.size = size;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        var articleFragment = this.fragment;

        switch(size)
        {
            case 0:
                articleFragment.increaseFontSize();
                articleFragment.handler.removeCallbacks(articleFragment.reloadTask);
                break;
            
            default:
                articleFragment.decreaseFontSize();
                articleFragment.handler.removeCallbacks(articleFragment.reloadTask);
            
        }

        // This post follows the removal in either branch, so rapid taps leave a single pending
        // reloadTask, which runs 2000 ms after the last tap.
        articleFragment.handler.postDelayed(articleFragment.reloadTask, 2000L);
    }
}
