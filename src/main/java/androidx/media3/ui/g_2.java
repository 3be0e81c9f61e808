package androidx.media3.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * Click listeners of several screens (app code, not media3), told apart by kind. Kinds 5 and 6:
 * the cancel button of the resource table and of the navigation drawer, shown as dialogs,
 * closes the dialog. Kind 7: the validate button of the cookie consent dialog closes it (the
 * checkbox has already stored the choice).
 */
public final class g_2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public g_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Kinds 5 to 7 all hold a DialogFragment as target. Any other kind ignores the click.
        switch (kind) {
            case 5:
            case 6:
            case 7:
                ((DialogFragment) target).dismiss();
                break;
            default:
                break;
        }
    }
}
