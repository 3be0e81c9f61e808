package app.importing.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.epub.EpubFile;
import app.reader2.NavigationAdapter;
import app.shelf.ImportHost;
import app.shelf.ShelfDialogConfirmListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

/**
 * Lists the packages about to be imported, each with its size and a choice of storage (SD card
 * or device); OK starts the import of all of them in the import activity.
 */
public class ImportListDialogFragment extends DialogFragment {
    /**
     * A plain field, not an argument: it has to be set on this instance before the dialog is
     * created.
     */
    public EpubFile[] items;
    public NavigationAdapter adapter;
    public ImportHost host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an ImportActivity shows this dialog; it runs the import.
        this.host = (ImportHost) context;
    }

    @Override
    public void onDetach() {
        // Dropped on detach so the fragment keeps no reference to the activity once it is gone.
        this.host = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The adapter is built from items as it stands when the dialog is made.
        adapter = new NavigationAdapter(this, requireActivity(), items);
        ListView list = new ListView(requireContext());
        list.setAdapter(adapter);
        // There is no cancel or negative button, so OK is the only way out, and it starts the
        // import.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.import_all_epubs_storage_title)
                .setView(list)
                .setPositiveButton(R.string.ok, new ShelfDialogConfirmListener(6, this))
                .create();
    }
}
