/*
 * Tracks part 2 of a BookDownloadTask2 while a FileMoveTask runs; ListingTask or FileStepTask
 * starts it with tempFile and outputFile. It reports 0% and RUNNING on start, a fixed 50% on any
 * progress event, and 100% with SUCCESS or FAILED depending on whether the result file exists.
 * When the parent's includeContent is false, it also reports parts 3, 4 and 5 as successful.
 */
package app.download;

import app.download2.FileMoveTask;
import app.model.Book;

import fr.pelnodex.pubreader.business.BookDownloadService;

import java.io.File;
import java.util.Objects;

public final class IndexFetchTask extends FileMoveTask {
    public final BookDownloadTask2 task;
    public final Book book;

    public IndexFetchTask(BookDownloadTask2 bookDownloadTask, BookDownloadService bookDownloadService, boolean deleteOnFailure, Book book) {
        super(bookDownloadService, deleteOnFailure);
        this.task = bookDownloadTask;
        this.book = book;
    }

    @Override
    public final void onPostExecute(File resultPath) {
        BookDownloadTask2 bookDownloadTask = task;
        super.onPostExecute(resultPath);
        Book currentBook = book;
        // A null result and a path that was never created both count as failure.
        if (resultPath == null || !resultPath.exists()) {
            BookDownloadService.updateProgress(bookDownloadTask.downloadService, currentBook.id, 2, 100.0f);
            BookDownloadService.updatePartStatus(bookDownloadTask.downloadService, currentBook.id, 2, TaskState.FAILED);
            // The whole download is marked failed only when deleteOnFailure is set and
            // a_2.c(appService) returns false.
            if (bookDownloadTask.deleteOnFailure && !androidx.appcompat.app.a_2.c(bookDownloadTask.appService)) {
                BookDownloadService.markDownloadFailed(bookDownloadTask.downloadService, currentBook.id);
            }
        } else {
            BookDownloadService.updateProgress(bookDownloadTask.downloadService, currentBook.id, 2, 100.0f);
            BookDownloadService.updatePartStatus(bookDownloadTask.downloadService, currentBook.id, 2, TaskState.SUCCESS);
        }
        // Parts 3 to 5 are closed here as successful whatever happened to part 2, so a failed part
        // 2 still leaves parts 3, 4 and 5 at 100% with SUCCESS.
        if (!bookDownloadTask.includeContent) {
            BookDownloadService.updateProgress(bookDownloadTask.downloadService, currentBook.id, 3, 100.0f);
            BookDownloadService.updatePartStatus(bookDownloadTask.downloadService, currentBook.id, 3, TaskState.SUCCESS);
            BookDownloadService.updateProgress(bookDownloadTask.downloadService, currentBook.id, 4, 100.0f);
            BookDownloadService.updatePartStatus(bookDownloadTask.downloadService, currentBook.id, 4, TaskState.SUCCESS);
            BookDownloadService.updateProgress(bookDownloadTask.downloadService, currentBook.id, 5, 100.0f);
            BookDownloadService.updatePartStatus(bookDownloadTask.downloadService, currentBook.id, 5, TaskState.SUCCESS);
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        BookDownloadTask2 bookDownloadTask = task;
        BookDownloadService.updateProgress(bookDownloadTask.downloadService, book.id, 2, 0.0f);
        BookDownloadService.updatePartStatus(bookDownloadTask.downloadService, book.id, 2, TaskState.RUNNING);
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        Void[] result = (Void[]) values;
        super.onProgressUpdate(result);
        Objects.toString(result[0]);
        // The value carried by the update is not used; progress jumps straight to 50%.
        BookDownloadService.updateProgress(task.downloadService, book.id, 2, 50.0f);
    }
}
