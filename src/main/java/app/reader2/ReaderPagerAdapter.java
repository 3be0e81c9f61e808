package app.reader2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The two pages of the navigation drawer: 0 the table of contents, 1 the page thumbnails. Both
 * fragments are the drawer's own, made on first use with the drawer's intent extras.
 */
public final class ReaderPagerAdapter extends FragmentPagerAdapter {
    public final NavigationDrawerFragment drawer;

    public ReaderPagerAdapter(NavigationDrawerFragment drawer, FragmentManager fragmentManager) {
        // Only the page on screen is resumed; the other one stays started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.drawer = drawer;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return drawer.getTocFragment();
        }
        // Made once and kept on the drawer, so every call returns the same thumbnails fragment.
        if (drawer.pageListFragment == null) {
            ThumbnailsFragment fragment = new ThumbnailsFragment();
            fragment.setArguments(androidx.appcompat.app.a_2.h0(drawer.intent));
            drawer.pageListFragment = fragment;
        }
        return drawer.pageListFragment;
    }

    @Override
    public int getCount() {
        // Fixed at two; any position other than 0 gets the thumbnails.
        return 2;
    }
}
