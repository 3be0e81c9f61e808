/*
 * Acts on the confirmation dialog for importing a File array, following the mode fixed at
 * construction. Mode 0 opens a storage-choice dialog whose listener is an AnnotationSyncTask built
 * with the files. Any other mode wraps each file in an EpubFile and lists them in an
 * ImportListDialogFragment. Both dialogs are shown through the import activity's support fragment
 * manager, tagged with their class's simple name.
 */
package app.shelf2;

import android.content.DialogInterface;

import app.annotation.AnnotationSyncTask;
import app.dialog.StorageChoiceDialogFragment;
import app.epub.EpubFile;
import app.importing.dialog.ImportListDialogFragment;
import app.reader2.NavigationAdapter;

import fr.pelnodex.pubreader.presentation.view.activity.ImportActivity;

import java.io.File;

/**
 * Listener du dialogue de confirmation de l'importation de fichiers.
 */
public final class ImportFilesListener implements DialogInterface.OnClickListener {

    public final ImportActivity importActivity;
    public final File[] files;
    public final int mode;

    public ImportFilesListener(ImportActivity importActivity, File[] files, int mode) {
        this.mode = mode;
        this.importActivity = importActivity;
        this.files = files;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                StorageChoiceDialogFragment dialogFragment = StorageChoiceDialogFragment.newInstance();
                dialogFragment.listener = new AnnotationSyncTask(importActivity, files, 14, false);
                dialogFragment.show(importActivity.getSupportFragmentManager(), StorageChoiceDialogFragment.class.getSimpleName());
                return;
            }
            default: {
                EpubFile[] importItems = new EpubFile[files.length];
                // The array keeps the order of files, and an empty array shows an empty list.
                for (int index = 0; index < files.length; index++) {
                    importItems[index] = new EpubFile(files[index], false);
                }
                ImportListDialogFragment listFragment = new ImportListDialogFragment();
                listFragment.items = importItems;
                NavigationAdapter adapter = listFragment.adapter;
                // A fragment fresh from its constructor may have no adapter yet; then only the
                // items field carries the list. An adapter that already exists gets the same array
                // and is refreshed.
                if (adapter != null) {
                    adapter.items = importItems;
                    adapter.notifyDataSetChanged();
                }
                listFragment.show(importActivity.getSupportFragmentManager(), ImportListDialogFragment.class.getSimpleName());
                return;
            }
        }
    }
}
