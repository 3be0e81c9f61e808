/*
 * Handles OK in several confirmation dialogs, with data cast to a different type per mode. Mode 0
 * runs BookAsyncTask and sendDownloadCounts for the book of a ShelfActionClickListener, and mode 1
 * confirms a download. Mode 2 flags both syncs as cancelled and shows a blocking progress dialog.
 * Modes 3 and 4 delete the current selection in the reader or the drawing tool. Mode 5 saves a new
 * annotation, and any other mode starts an ImportTask on the dialog's epub files.
 */
package app.shelf;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.annotation.AnnotationRepository;
import app.annotation.ShelfDispatcher;
import app.dispatch.ImageLoader;
import app.epub.EpubFile;
import app.dialog.AnnotationDialog;
import app.download.AppContainer;
import app.download.BookAsyncTask;
import app.importing.dialog.ImportListDialogFragment;
import app.model.Book;
import app.reader2.DeleteClickListener;
import app.reader2.DeleteConfirmListener;
import app.shelf.view.BookRepository;
import app.sync.AnnotationSync;
import app.sync.SlideshowSync;
import app.sync.SyncCallback;

import fr.pelnodex.pubreader.presentation.view.activity.ImportActivity;

import java.util.Date;

/**
 * Callback qui gère le clic sur OK de plusieurs popups
 */
public final class ShelfDialogConfirmListener
        implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object data;

    public ShelfDialogConfirmListener(int mode, Object data) {
        super();
        this.mode = mode;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                ShelfActionClickListener clickListener = (ShelfActionClickListener)data;
                ShelfFragment fragment = ((ShelfAdapter)clickListener.owner).shelfFragment;
                Book book = (Book)clickListener.target;
                ShelfDispatcher controller = fragment.downloadController;
                new BookAsyncTask(controller, book).execute();
                // No callback goes into the ImageLoader here, unlike the download path that passes
                // an AuthSession.
                controller.sendDownloadCounts(book, new ImageLoader(controller, book, null, 7));
                break;
            case 1:
                AnnotationRepository repository = (AnnotationRepository)data;
                ((ShelfAdapter)repository.delegate).confirmDownload((BookViewHolder)repository.first, (Book)repository.second);
                break;
            case 2:
                SyncCallback callback = (SyncCallback)data;
                BookRepository backend = (BookRepository)callback.owner;
                ((AnnotationSync)backend.target).cancelled = true;
                ((SlideshowSync)backend.items).cancelled = true;
                BookRepository repository7 = (BookRepository)callback.owner;
                // repository7 is the same object as backend; the dialog is kept in its state field
                // so that other code can reach it.
                backend.state = new ProgressDialog((FragmentActivity)repository7.owner);
                ((ProgressDialog)repository7.state).setTitle(((FragmentActivity)repository7.owner).getString(R.string.synchronization_second_title));
                ((ProgressDialog)repository7.state).setMessage(((FragmentActivity)repository7.owner).getString(R.string.synchronization_second_message));
                ((ProgressDialog)repository7.state).setIndeterminate(true);
                ((ProgressDialog)repository7.state).setCancelable(false);
                ((ProgressDialog)repository7.state).setCanceledOnTouchOutside(false);
                ((ProgressDialog)repository7.state).show();
                break;
            case 3:
                DeleteClickListener listener = (DeleteClickListener)data;
                listener.owner.fragment.readerBridge.deleteSelection();
                break;
            case 4:
                DeleteConfirmListener confirmListener = (DeleteConfirmListener)data;
                confirmListener.host.drawingTool.deleteSelection();
                break;
            case 5:
                AnnotationDialog annotationDialog = (AnnotationDialog)data;
                // The annotation is flagged as new and stamped with the current time in
                // milliseconds before it is persisted.
                annotationDialog.isNewAnnotation = true;
                annotationDialog.annotation.modifiedAt = (new Date()).getTime();
                AppContainer.downloadQueue.settingsStore.persistAnnotation(annotationDialog.annotation);
                annotationDialog.dismiss();
                break;
            default:
                ImportListDialogFragment importFragment = (ImportListDialogFragment)data;
                EpubFile[] epubFiles = importFragment.items;
                ImportFragment listFragment = ((ImportActivity)importFragment.host).importFragment;
                (listFragment.task = new ImportTask(listFragment, listFragment.getActivity().getApplicationContext(), 0)).execute(epubFiles);
                break;
        }
    }
}
