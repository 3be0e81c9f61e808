/*
 * Dialog offering a choice between SD and local storage, which reports the pick to its listener
 * field through StorageChoiceClickListener. onCreate reads isDownload from the arguments, and
 * onCreateView uses it to pick the download or the storage wording for both rows.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public class StorageChoiceDialogFragment extends DialogFragment {
    private static final String EXTRA_IS_DOWNLOAD = "StorageChoiceDialogFragment.EXTRA_IS_DOWNLOAD";

    public boolean isDownload;
    /**
     * Assigned by the caller after construction; when null, a choice only dismisses the dialog.
     */
    public StorageChoiceListener listener;

    /**
     * Always stores false, so a dialog made here shows the storage wording; the download wording
     * needs arguments holding true.
     */
    public static StorageChoiceDialogFragment newInstance() {
        final StorageChoiceDialogFragment fragment = new StorageChoiceDialogFragment();
        final Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_DOWNLOAD, false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws for a fragment built without arguments, e.g. by the bare
        // constructor instead of newInstance.
        isDownload = requireArguments().getBoolean(EXTRA_IS_DOWNLOAD, false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_storage_choice, container, false);
        // Unlike the annotation dialogs, this dialog can be dismissed by back or outside tap;
        // setCancelable also reaches the dialog when it exists (not when embedded).
        setCancelable(true);

        final LinearLayout sdLayout = rootView.findViewById(R.id.layout_store_sd);
        final LinearLayout localLayout = rootView.findViewById(R.id.layout_store_local);

        final TextView sdText = rootView.findViewById(R.id.store_sd_text);
        final TextView localText = rootView.findViewById(R.id.store_local_text);

        sdText.setText(isDownload ? R.string.shelf_download_choice_sd : R.string.shelf_storage_choice_sd);
        localText.setText(isDownload ? R.string.shelf_download_choice_local : R.string.shelf_storage_choice_local);

        // The SD row passes 0 and the local row 1, matching the branches in
        // StorageChoiceClickListener.
        sdLayout.setOnClickListener(new StorageChoiceClickListener(this, 0));
        localLayout.setOnClickListener(new StorageChoiceClickListener(this, 1));

        return rootView;
    }
}
