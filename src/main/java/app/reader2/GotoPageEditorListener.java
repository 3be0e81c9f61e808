/*
 * Handles the Go action of the drawer's page-number field. The trimmed text is looked up as a
 * navigation point title. A match is passed to the host's onPageSelected, and no match shows a
 * long error toast.
 */
package app.reader2;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.x_2;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public final class GotoPageEditorListener implements TextView.OnEditorActionListener {
    public final NavigationDrawerFragment host;

    public GotoPageEditorListener(NavigationDrawerFragment navigationDrawerFragment) {
        this.host = navigationDrawerFragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        NavigationDrawerFragment navigationDrawerFragment = this.host;
        // 2 is EditorInfo.IME_ACTION_GO. Other actions return false, so the editor's default
        // handling still runs.
        if (i != 2) {
            navigationDrawerFragment.getClass();
            return false;
        }
        boolean z = true;
        String trim = navigationDrawerFragment.folioEdit.getText().toString().trim();
        // Blank or whitespace-only input is ignored, yet the action is still reported as handled.
        if (!TextUtils.isEmpty(trim)) {
            // If the field still shows folioText unchanged, the title searched is folioKey rather
            // than the displayed text.
            x_2 pageRef = TextUtils.equals(trim, navigationDrawerFragment.folioText) ? NavigationDrawerFragment.findNavigationPointByTitle(navigationDrawerFragment.folioKey) : NavigationDrawerFragment.findNavigationPointByTitle(trim);
            if (pageRef != null) {
                navigationDrawerFragment.host.onPageSelected(pageRef);
            } else {
                Toast.makeText(navigationDrawerFragment.requireContext(), R.string.reader_toc_toolbar_gotopage_error, Toast.LENGTH_LONG).show();
            }
        }
        // z is always true, so the Go action is consumed whether or not a page was found.
        return z;
    }
}
