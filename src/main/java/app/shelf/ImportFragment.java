/*
 * Retained, view-less fragment that keeps a BookImportTask alive across activity recreation. It
 * exposes the current activity as host, which is null while detached, so the task reports only
 * when an activity is attached.
 */
package app.shelf;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.download2.BookImportTask;

public class ImportFragment extends Fragment {
    public static final int INITIAL_STATE = 0;
    public BookImportTask task;
    public ImportHost host;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement ImportHost.
        this.host = (ImportHost) activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public final void onDetach() {
        this.host = null;
        super.onDetach();
    }

}
