/*
 * Holds a ViewPager as a PagerCallback implementation.
 */
package app.pager;

import androidx.viewpager.widget.ViewPager;

public final class PagerWrapper implements PagerCallback {
    public final ViewPager pager;



    public PagerWrapper(ViewPager pager) {
        this.pager = pager;
    }
}
