/*
 * Builds a two-button dialog whose title, message and confirm label come from two fragment
 * arguments. The tapped button is sent to ImportExportCallback through ImportExportClickListener.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public class ImportExportDialog extends DialogFragment {

    /**
     * Boolean argument that picks the import title and texts when true and the export ones
     * otherwise; a missing value reads as false.
     */
    static final String EXTRA_IS_IMPORT = "ImportExportDialog.EXTRA_IS_IMPORT";
    /**
     * Integer argument: 1 shows the import or export message and label, and 2 shows the sync
     * message and label. Any other value, including a missing one read as 0, keeps the texts from
     * the layout.
     */
    public static final String EXTRA_TYPE = "ImportExportDialog.EXTRA_TYPE";
    public ImportExportCallback callback;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int i;
        View v = inflater.inflate(R.layout.dialog_import_export, container, false);
        // requireArguments throws IllegalStateException when the dialog was created without
        // arguments.
        int type = this.requireArguments().getInt(EXTRA_TYPE);
        boolean isImport = this.requireArguments().getBoolean(EXTRA_IS_IMPORT);
        Button positiveButton = (Button) v.findViewById(R.id.dialog_valid);
        Button negativeButton = (Button) v.findViewById(R.id.dialog_later);
        TextView title = (TextView) v.findViewById(R.id.dialog_title);
        TextView message = (TextView) v.findViewById(R.id.dialog_message);
        if (isImport) {
            i = R.string.import_title;
        } else {
            i = R.string.export_title;
        }
        title.setText(i);
        switch (type) {
            case 1:
                int importExportId;
                if (isImport) {
                    i = R.string.import_message;
                } else {
                    i = R.string.export_message;
                }
                message.setText(i);
                if (isImport) {
                    importExportId = R.string.import_valid;
                } else {
                    importExportId = R.string.export_valid;
                }
                positiveButton.setText(importExportId);
                break;
            case 2:
                message.setText(R.string.import_export_sync_message);
                positiveButton.setText(R.string.import_export_sync_valid);
                break;
            default:
                break;
        }
        // The positive button is wired as type 0 and the negative as type 1, whichever type was
        // shown.
        positiveButton.setOnClickListener(new ImportExportClickListener(this, 0));
        negativeButton.setOnClickListener(new ImportExportClickListener(this, 1));
        return v;
    }
}
