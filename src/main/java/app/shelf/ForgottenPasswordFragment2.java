/*
 * Dialog that shows the fragment_forgotten_password_ent layout without a title bar, with its
 * dismiss button wired to a ClickHandler.
 */
package app.shelf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import app.di.ClickHandler;
import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public class ForgottenPasswordFragment2 extends DialogFragment {

    public ForgottenPasswordFragment2() {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The no-title feature has to be requested before the dialog's window receives its
        // content, so it is done here before the view is returned.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = layoutInflater.inflate(R.layout.fragment_forgotten_password_ent, viewGroup, false);
        ((Button) view.findViewById(R.id.dismiss_button)).setOnClickListener(new ClickHandler(8, this));
        return view;
    }
}
