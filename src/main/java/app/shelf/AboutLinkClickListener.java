/*
 * Opens one of the about screen's destinations when a link is tapped, with the action code fixed
 * at construction choosing which: 0 for support, 1 for website, anything else for the privacy
 * statement. Each URL is read from string resources at click time and passed to startActivity
 * through a_2.
 */
package app.shelf;

import android.app.Fragment;
import android.net.MailTo;
import android.view.View;

import androidx.appcompat.app.a_2;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public final class AboutLinkClickListener implements View.OnClickListener {
    public final int action;
    public final AboutFragment fragment;

    public AboutLinkClickListener(AboutFragment fragment, int i) {
        this.action = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                {
                    Fragment h = this.fragment;
                    String url = h.getResources().getString(R.string.support_url);
                    // A mailto: support address opens a mail composer, anything else a browser
                    if (MailTo.isMailTo(url)) {
                        MailTo to = MailTo.parse(url);
                        h.startActivity(a_2.x0(to.getTo(), to.getSubject(), to.getBody()));
                        return;
                    } else {
                        h.startActivity(a_2.o0(url));
                        return;
                    }
                }
            case 1:
                {
                    Fragment h = this.fragment;
                    h.startActivity(a_2.o0(h.getResources().getString(R.string.website_url)));
                    return;
                }
            // Any code other than 0 or 1 lands here, so AboutFragment's index 2 and any unexpected
            // value both open the privacy statement URL.
            default:
                {
                    Fragment h = this.fragment;
                    h.startActivity(a_2.o0(h.getResources().getString(R.string.privacy_statement_url)));
                    return;
                }
        }
    }
}
