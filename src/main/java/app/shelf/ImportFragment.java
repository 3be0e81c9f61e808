package app.shelf;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.u_2;

import app.download2.BookImportTask;

/**
 * Holds the import task. The host reference is set on attach and cleared on detach.
 */
public class ImportFragment extends u_2 {
    public static final int INITIAL_STATE = 0;
    public BookImportTask task;
    public ImportHost host;

    @Override
    public final void U(FragmentActivity activity) {
        super.U(activity);
        // The activity must implement ImportHost, or this cast throws.
        this.host = (ImportHost) activity;
    }

    @Override
    public final void V(Bundle savedInstanceState) {
        super.V(savedInstanceState);
        w0();
    }

    @Override
    public final void b0() {
        this.host = null;
        super.b0();
    }

}
