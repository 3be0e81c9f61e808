/*
 * Acts on the confirmation dialog for importing a list of DocumentItem, following the mode fixed
 * at construction. Mode 0 shows a storage-choice dialog whose listener is a ShelfDispatcher built
 * with the activity and the items. Other modes convert each item into an EpubFile and list them in
 * an ImportListDialogFragment. Both dialogs go through the activity's support fragment manager,
 * tagged with their class's simple name.
 */
package app.shelf2;

import android.content.DialogInterface;

import app.annotation.ShelfDispatcher;
import app.dialog.StorageChoiceDialogFragment;
import app.document.DocumentItem;
import app.epub.EpubFile;
import app.importing.dialog.ImportListDialogFragment;
import app.reader2.NavigationAdapter;

import fr.pelnodex.pubreader.presentation.view.activity.ImportActivity;

import java.util.ArrayList;

/**
 * Listener du dialogue de confirmation de l'importation de documents.
 */
public final class ImportItemsListener implements DialogInterface.OnClickListener {

    public final ImportActivity importActivity;
    public final ArrayList<DocumentItem> items;
    public final int mode;

    public ImportItemsListener(ImportActivity importActivity, ArrayList<DocumentItem> items, int mode) {
        this.mode = mode;
        this.importActivity = importActivity;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                StorageChoiceDialogFragment dialogFragment = StorageChoiceDialogFragment.newInstance();
                dialogFragment.listener = new ShelfDispatcher(importActivity, items, 15, false);
                dialogFragment.show(importActivity.getSupportFragmentManager(), StorageChoiceDialogFragment.class.getSimpleName());
                return;
            }
            default: {
                EpubFile[] importItems = new EpubFile[items.size()];
                // size() is read again on each pass, so the list must not grow while the loop
                // runs, or the index passes the end of the array. The array keeps the list's
                // order.
                for (int index = 0; index < items.size(); index++) {
                    importItems[index] = new EpubFile(items.get(index), false);
                }
                ImportListDialogFragment listFragment = new ImportListDialogFragment();
                listFragment.items = importItems;
                NavigationAdapter adapter = listFragment.adapter;
                // A freshly built fragment may lack an adapter, so the items field alone carries
                // the array until one exists; an existing adapter is updated and refreshed.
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
