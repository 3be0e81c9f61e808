/*
 * Shows the soft keyboard through AppUtils when the drawer's field gains focus. Losing focus
 * triggers no action.
 */
package app.reader2;

import android.view.View;

import app.util2.AppUtils;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final NavigationDrawerFragment host;

    public SearchFocusListener(NavigationDrawerFragment navigationDrawerFragment) {
        this.host = navigationDrawerFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        androidx.fragment.app.Fragment navigationDrawerFragment = this.host;
        if (z) {
            AppUtils.showKeyboard(navigationDrawerFragment.getActivity());
        } else {
            navigationDrawerFragment.getClass();
        }
    }
}
