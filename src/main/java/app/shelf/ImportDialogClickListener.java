/*
 * Handles OK in three different dialogs; the types of owner and data depend on mode. Mode 0
 * downloads a list of books through the shelf fragment's dispatcher. Then, if the public
 * import_jdp directory or the app's import directory has content, it asks whether to purge,
 * through PurgeDialogClickListener mode 2 (delete) or mode 1 (ignore). Mode 1 checks a slideshow
 * name and inserts a new Message2 for the current book. Any other mode downloads the books through
 * a ShelfActivity's presenter.
 */
package app.shelf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.EditText;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import androidx.appcompat.app.a_2;

import app.annotation.AnnotationRepository;
import app.annotation.ShelfDispatcher;
import app.download.AppContainer;
import app.util.MediaUtils;
import app.model.Book;
import app.model.Message2;
import app.reader.adapter.SlideshowListController;
import app.reader.http.ReaderHolder;

/**
 * Callback qui gère le clic sur OK d'une popup
 */
public final class ImportDialogClickListener
        implements DialogInterface.OnClickListener {

    public final int mode;
    /**
     * Untyped, like data: each branch casts them to the types its own dialog supplies.
     */
    public final Object owner;
    public final Object data;

    public ImportDialogClickListener(Object owner2, int mode, Object data) {
        super();
        this.mode = mode;
        this.owner = owner2;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                AnnotationRepository repository = (AnnotationRepository)owner;
                ((ShelfAdapter)repository.delegate).shelfFragment.downloadController.downloadAll((ArrayList<Book>)data);
                File sDir = Environment.getExternalStoragePublicDirectory("import_jdp");
                File importFiles[] = a_2.U(sDir);
                boolean importNonEmpty;
                // From API 29 only the directory's existence counts, not what is listed in it.
                if (Build.VERSION.SDK_INT >= 29) {
                    importNonEmpty = sDir.exists();
                }
                else {
                    // Below API 29, a null listing (missing or unreadable directory) or zero
                    // entries counts as empty.
                    importNonEmpty = (importFiles != null) && (importFiles.length > 0);
                }

                ShelfAdapter adapter = (ShelfAdapter)repository.delegate;
                // The app directory is checked only when the public one counted as empty. If both
                // are empty, break skips the purge dialog and only the downloads run.
                if (!importNonEmpty) {
                    // Sans import public, on regarde aussi le dossier d'import de l'application
                    File appDir = a_2.a0(adapter.shelfFragment.getActivity());
                    File appFiles[] = a_2.U(appDir);
                    boolean appImportEmpty;
                    if (Build.VERSION.SDK_INT >= 29) {
                        appImportEmpty = !appDir.exists();
                    }
                    else {
                        appImportEmpty = (appFiles == null) || (appFiles.length <= 0);
                    }
                    if (appImportEmpty) {
                        break;
                    }
                }

                // repository.first and repository.second carry the row holder and the book that
                // the purge listeners need.
                BookViewHolder holder = (BookViewHolder)repository.first;
                Book book = (Book)repository.second;
                AlertDialog.Builder purgeDialog = new AlertDialog.Builder(adapter.activity);
                // setCancelable(false) forces a choice. Delete (mode 2) starts a background task
                // before confirmDownload, while ignore (mode 1) calls confirmDownload at once.
                purgeDialog.setTitle(R.string.dialog_purge_title)
                        .setMessage(R.string.dialog_purge_import_jdp)
                        .setCancelable(false)
                        .setPositiveButton(R.string.delete, new PurgeDialogClickListener(adapter, holder, book, 2))
                        .setNegativeButton(R.string.ignore, new PurgeDialogClickListener(adapter, holder, book, 1))
                        .show();
                break;
            case 1:
                EditText slideName = (EditText)data;
                // An empty name only sets an error on the field, and nothing is inserted.
                if (TextUtils.isEmpty(slideName.getText())) {
                    SlideshowListFragment fragment4 = (SlideshowListFragment)owner;
                    slideName.setError(fragment4.getString(R.string.reader_slideshow_edit_empty_name_error));
                }
                else {
                    SlideshowListFragment fragment5 = (SlideshowListFragment)owner;
                    MediaUtils.trackAddCourse(fragment5.getActivity());
                    SlideshowListController listAdapter = fragment5.listAdapter;
                    // The entry is tied to the currently open book: sender takes the book's owner,
                    // recipient its id, and body the typed name.
                    Book currentBook = AppContainer.downloadQueue.document;
                    String bookOwner = currentBook.owner;
                    String id = currentBook.id;
                    String name = slideName.getText().toString();
                    Message2 slideshow = new Message2();
                    slideshow.body = name;
                    slideshow.sentAt = new Date();
                    slideshow.sender = bookOwner;
                    slideshow.recipient = id;
                    ShelfDispatcher.insertSlideshow(slideshow);
                    // The list is reloaded after the insert so that the new entry appears.
                    listAdapter.reloadSlides();
                }
                break;
            default:
                ReaderHolder holder3 = (ReaderHolder)owner;
                ((ShelfActivity)holder3.activity).shelfPresenter.downloadAll((ArrayList<Book>)data);
                break;
        }
    }
}
