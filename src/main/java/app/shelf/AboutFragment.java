/*
 * Builds the about screen from fragment_about: it fills the version line and labels the support
 * and website links with the application title. It then wires each of the three link views to a
 * TextColorTouchListener and an AboutLinkClickListener that share one index: 0 for support, 1 for
 * website and 2 for privacy. AboutLinkClickListener uses that index to choose the destination.
 */
package app.shelf;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.Objects;

public final class AboutFragment extends Fragment {
    public TextView supportLink;
    public TextView websiteLink;
    public TextView privacyLink;

    public AboutFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Objects.toString(bundle);
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ImageView appIcon = (ImageView) view.findViewById(R.id.about_app_icon);
        TextView appName = (TextView) view.findViewById(R.id.about_application_name);
        ((TextView) view.findViewById(R.id.about_version)).setText(getString(R.string.about_version, "3.12.1 (527)"));
        this.supportLink = (TextView) view.findViewById(R.id.about_support_link);
        this.supportLink.setText(getString(R.string.about_support_label, getString(R.string.application_title)));
        this.supportLink.setOnTouchListener(new TextColorTouchListener(this, 0));
        this.supportLink.setOnClickListener(new AboutLinkClickListener(this, 0));
        this.websiteLink = (TextView) view.findViewById(R.id.about_website_link);
        this.websiteLink.setText(getString(R.string.about_website_label, getString(R.string.application_title)));
        this.websiteLink.setOnTouchListener(new TextColorTouchListener(this, 1));
        this.websiteLink.setOnClickListener(new AboutLinkClickListener(this, 1));
        // Unlike the other two links, the privacy link gets no setText call, so it shows whatever
        // text the layout gives it.
        this.privacyLink = (TextView) view.findViewById(R.id.about_privacy_statement_link);
        this.privacyLink.setOnTouchListener(new TextColorTouchListener(this, 2));
        this.privacyLink.setOnClickListener(new AboutLinkClickListener(this, 2));
        return view;
    }

    public AboutFragment(int i) {
    }
}
