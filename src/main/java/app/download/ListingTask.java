/*
 * Tracks part 1 of a BookDownloadTask2's local-import path while a BookImportTask runs. Each
 * progress update stores the latest ImportTaskResult in task.listing and reports 50%. On
 * completion, that listing decides between failing part 1 and launching iconTask on mainExecutor
 * with tempFile and outputFile. Cancelling this task also cancels iconTask, so the parent's poll
 * loop can count iconTask as done.
 */
package app.download;

import app.download2.BookImportTask;
import app.download2.ImportTaskResult;
import app.model.Book;

import fr.pelnodex.pubreader.business.BookDownloadService;

import java.io.File;
import java.util.Objects;

public final class ListingTask extends BookImportTask {
    public final BookDownloadTask2 task;
    public final Book book;

    public ListingTask(BookDownloadTask2 bookDownloadTask, BookDownloadService bookDownloadService, Book book) {
        super(bookDownloadService);
        this.task = bookDownloadTask;
        this.book = book;
    }

    @Override
    public final void onCancelled(Void result) {
        task.iconTask.cancel(true);
        super.onCancelled(result);
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute2(result);
        // One or more failed entries fail part 1 and cancel the icon task; a null listing counts
        // as success.
        if (task.listing != null && task.listing.countFailures() > 0) {
            BookDownloadService.updateProgress(task.downloadService, book.id, 1, 100.0f);
            BookDownloadService.updatePartStatus(task.downloadService, book.id, 1, TaskState.FAILED);
            task.iconTask.cancel(true);
            // The whole download is marked failed only when deleteOnFailure is set and
            // a_2.c(appService) returns false.
            if (task.deleteOnFailure && !androidx.appcompat.app.a_2.c(task.appService)) {
                BookDownloadService.markDownloadFailed(task.downloadService, book.id);
                return;
            }
            return;
        }
        BookDownloadService.updateProgress(task.downloadService, book.id, 1, 100.0f);
        BookDownloadService.updatePartStatus(task.downloadService, book.id, 1, TaskState.SUCCESS);
        // With part 1 successful, part 2 starts with the two shared files as input.
        task.iconTask.executeOnExecutor(task.mainExecutor, new File[]{task.tempFile, task.outputFile});
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // Part 1 is reported at 0% and RUNNING as the import begins.
        BookDownloadService.updateProgress(task.downloadService, book.id, 1, 0.0f);
        BookDownloadService.updatePartStatus(task.downloadService, book.id, 1, TaskState.RUNNING);
    }

    @Override
    public final void onProgressUpdate(ImportTaskResult... values) {
        ImportTaskResult[] eventTypes = values;
        super.onProgressUpdate(eventTypes);
        // Only the most recent result is kept, and onPostExecute reads it.
        task.listing = eventTypes[0];
        Objects.toString(eventTypes[0]);
        task.listing.countFailures();
        task.listing.countSuccesses();
        int totalFilesToDownload = task.listing.total;
        task.listing.countSuccesses();
        task.listing.countFailures();
        // Progress is fixed at 50% for any update, whatever the success and failure counts are.
        BookDownloadService.updateProgress(task.downloadService, book.id, 1, 50.0f);
    }
}
