/*
 * Switches a CustomViewPager between its two pages on click. Mode 0 selects page 0 and any other
 * mode selects page 1.
 */
package app.reader2;

import android.view.View;

import fr.pelnodex.pubreader.presentation.view.component.CustomViewPager;

public final class PagerTabClickListener implements View.OnClickListener {
    public final int size;
    public final CustomViewPager pager;

    public PagerTabClickListener(CustomViewPager pager, int size) {
        this.size = size;
        this.pager = pager;
    }

    @Override
    public final void onClick(View view) {
        CustomViewPager customViewPager = this.pager;

        switch(size)
        {
            case 0:
                // The false argument makes setCurrentItem jump straight to the page with no smooth
                // scroll.
                customViewPager.setCurrentItem(0, false);
                return;
            default:
                customViewPager.setCurrentItem(1, false);
                return;
        }
    }
}
