/*
 * Coordinates one book download as an AsyncTask. doInBackground builds all sub-tasks, each holding
 * a reference back to this object, starts some of them on mediaExecutor, and polls every 500 ms
 * until the relevant ones finish or are cancelled. Sub-tasks chain one another through the public
 * fields here: ListingTask or FileStepTask starts iconTask with tempFile and outputFile, and each
 * reports per-part progress to downloadService. A local EPUB import runs when includeContent is
 * false and a local URL is set; a full download runs otherwise.
 */
package app.download;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.download2.ImportSource;
import app.download2.ImportTaskResult;
import app.model.Book;
import app.model.StorageType;
import app.model.SyncedBook;

import fr.pelnodex.pubreader.business.BookDownloadService;

import java.io.File;
import java.util.concurrent.ExecutorService;

public final class BookDownloadTask2 extends AsyncTask<Book, Void, Boolean> {
    public final SyncedBook bookInfo;
    public final BookDownloadService downloadService;
    /**
     * Selects SDCARD storage in onPreExecute, and in the sub-tasks allows markDownloadFailed when
     * a part fails.
     */
    public final boolean deleteOnFailure;
    /**
     * When false and the book has a local EPUB URL, the import path runs instead of the full
     * download.
     */
    public final boolean includeContent;
    public BookDownloadTask contentTask;
    public BookDownloadTask coverTask;
    public BookDownloadTask resourceTask;
    public ReaderTask fileTask;
    public FileStepTask indexTask;
    public final String bookPath;
    public final BookDownloadService appService;
    public final ExecutorService mainExecutor;
    public final ExecutorService mediaExecutor;
    public FileStepTask mediaTask;
    public ListingTask manifestTask;
    /**
     * Latest import result, written by ListingTask.onProgressUpdate and read by its onPostExecute.
     */
    public ImportTaskResult listing;
    /**
     * tempFile and outputFile are handed to iconTask as its two input files.
     */
    public File tempFile;
    public File archiveFile;
    public File outputFile;
    public File partFile;
    public IndexFetchTask iconTask;
    public File cacheFile;

    public BookDownloadTask2(BookDownloadService bookDownloadService,
                             SyncedBook bookInfo,
                             boolean deleteOnFailure,
                             boolean includeContent,
                             String bookPath,
                             BookDownloadService appService,
                             ExecutorService mainExecutor,
                             ExecutorService mediaExecutor) {
        this.downloadService = bookDownloadService;
        this.bookInfo = bookInfo;
        this.deleteOnFailure = deleteOnFailure;
        this.includeContent = includeContent;
        this.bookPath = bookPath;
        this.appService = appService;
        this.mainExecutor = mainExecutor;
        this.mediaExecutor = mediaExecutor;
    }

    /**
     * Expects doInBackground to have created the sub-tasks, because the fields are used without
     * null checks.
     */
    public final void cancelAll() {
        resourceTask.cancel(true);
        contentTask.cancel(true);
        coverTask.cancel(true);
        resourceTask.cancel(true);
        mediaTask.cancel(true);
        // manifestTask belongs to the import path, so it is cancelled only under the same
        // condition that chose that path.
        if (!includeContent) {
            String epubUrl = this.bookInfo.epubLocalUrl;
            if (!TextUtils.isEmpty(epubUrl)) {
                manifestTask.cancel(true);
            }
        }
        iconTask.cancel(true);
    }

    @Override
    public final Boolean doInBackground(Book... params) {
        Book book = params[0];
        // Reports the whole book as pending before any part starts.
        BookDownloadService.setStatus(book.id, TaskState.PENDING);
        // Every sub-task is created before any of them is executed, because their callbacks read
        // sibling fields; for example, FileStepTask mode 0 uses fileTask and iconTask.
        this.resourceTask = new BookDownloadTask(this, this.appService, this.deleteOnFailure,
                book, 0);
        this.fileTask = new ReaderTask(this, 0, book);
        this.indexTask = new FileStepTask(this, book, 0);
        this.iconTask = new IndexFetchTask(this, this.appService, this.deleteOnFailure, book);
        this.contentTask = new BookDownloadTask(this, this.appService, this.deleteOnFailure,
                book, 1);
        this.coverTask = new BookDownloadTask(this, this.appService, this.deleteOnFailure,
                book, 2);
        this.mediaTask = new FileStepTask(this, book, 1);
        this.manifestTask = new ListingTask(this, this.appService, book);
        if (!this.includeContent && !TextUtils.isEmpty(book.epubLocalUrl)) {
            // The import path starts only resourceTask, with the local URI and the flag set to
            // true.
            this.resourceTask.executeOnExecutor(this.mediaExecutor, new ImportSource[]{new ImportSource(
                        Uri.parse(book.epubLocalUrl), true)});
            // Polls until every sub-task involved has finished or been cancelled.
            while (!isCancelled()) {
                AsyncTask.Status status = this.resourceTask.getStatus();
                AsyncTask.Status finished = AsyncTask.Status.FINISHED;
                Boolean resourceDone = Boolean.valueOf(status.equals(finished) || this.resourceTask.isCancelled());
                Boolean manifestDone = Boolean.valueOf((manifestTask.getStatus().equals(finished)) || manifestTask.isCancelled());
                Boolean iconDone = Boolean.valueOf(iconTask.getStatus().equals(finished) || this.iconTask.isCancelled());
                // A task still PENDING counts as unfinished, so manifestTask and iconTask must
                // also run to completion or be cancelled before the loop ends.
                if (resourceDone.booleanValue() && manifestDone.booleanValue() && iconDone.booleanValue()) {
                    break;
                }
                try {
                    // An interruption is only logged; the loop ends solely through completion of
                    // the sub-tasks or cancellation of this task.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The full path starts three downloads in parallel on mediaExecutor, reading their
            // URIs from book.publisher, book.language and book.epubUrl, each with the flag false.
            this.contentTask.executeOnExecutor(this.mediaExecutor, new ImportSource[]{new ImportSource(Uri.parse(book.publisher), false)});
            this.coverTask.executeOnExecutor(this.mediaExecutor, new ImportSource[]{new ImportSource(Uri.parse(book.language), false)});
            this.resourceTask.executeOnExecutor(this.mediaExecutor, new ImportSource[]{new ImportSource(Uri.parse(book.epubUrl), false)});
            // Polls until every sub-task involved has finished or been cancelled.
            while (!isCancelled()) {
                AsyncTask.Status status = this.resourceTask.getStatus();
                AsyncTask.Status finished = AsyncTask.Status.FINISHED;
                Boolean resourceDone = Boolean.valueOf(status.equals(finished) || this.resourceTask.isCancelled());
                Boolean contentDone = Boolean.valueOf(contentTask.getStatus().equals(finished) || this.contentTask.isCancelled());
                Boolean coverDone = Boolean.valueOf(coverTask.getStatus().equals(finished) || this.coverTask.isCancelled());
                Boolean indexDone = Boolean.valueOf(indexTask.getStatus().equals(finished) || this.indexTask.isCancelled());
                Boolean mediaDone = Boolean.valueOf(mediaTask.getStatus().equals(finished) || this.mediaTask.isCancelled());
                Boolean iconDone = Boolean.valueOf(iconTask.getStatus().equals(finished) || this.iconTask.isCancelled());
                // All six tasks must be finished or cancelled; indexTask, mediaTask and iconTask
                // are not started here but are counted the same way.
                if (resourceDone.booleanValue() && contentDone.booleanValue() && coverDone.booleanValue() && indexDone.booleanValue() && mediaDone.booleanValue() && iconDone.booleanValue()) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        isCancelled();
        // Passes the cancellation on so the sub-tasks stop instead of outliving this task.
        if (isCancelled()) {
            cancelAll();
        }
        return false;
    }

    @Override
    public final void onCancelled(Boolean bool) {
        // manifestTask is the last sub-task created, so a non-null value shows that all sub-tasks
        // exist and cancelAll can run; cancelling earlier skips this step.
        if (this.manifestTask != null) {
            cancelAll();
        }
    }

    @Override
    public final void onPostExecute(Boolean bool) {
        super.onPostExecute(bool);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // Saves the chosen storage on the book before the service starts the download.
        this.bookInfo.storageType = this.deleteOnFailure ? StorageType.SDCARD : StorageType.LOCAL;
        AppContainer.library.updateBook(this.bookInfo);
        String epubUrl = this.bookInfo.epubLocalUrl;
        // Same test as in doInBackground, but applied to bookInfo rather than to the Book passed
        // to execute; the third argument is true only for the import path.
        if (this.includeContent || TextUtils.isEmpty(epubUrl)) {
            BookDownloadService.startDownload(this.downloadService, this.bookPath, false, this.deleteOnFailure);
        } else {
            BookDownloadService.startDownload(this.downloadService, this.bookPath, true, this.deleteOnFailure);
        }
    }
}
