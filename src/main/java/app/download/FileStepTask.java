/*
 * Runs one file step of a BookDownloadTask2 and reports it to the download service, with behaviour
 * chosen by mode2. Mode 0 tracks part 1: it starts the parent's fileTask from onPreExecute and
 * reports 50% on progress. On completion it either marks part 1 successful and launches iconTask
 * with tempFile and outputFile, or fails parts 1 and 2 and cancels iconTask. Any other mode tracks
 * part 5 only, ending in success exactly when the result file exists. In mode 0, cancellation goes
 * through deleteQuietly, which also cancels fileTask and iconTask.
 */
package app.download;

import android.os.AsyncTask;

import app.model.Book;

import fr.pelnodex.pubreader.business.BookDownloadService;

import java.io.File;
import java.util.Objects;

public final class FileStepTask extends ReaderTask {
    public final int mode2;
    public final BookDownloadTask2 task;
    public final Book book;

    public FileStepTask(BookDownloadTask2 bookDownloadTask, Book book, int i) {
        this.mode2 = i;
        this.task = bookDownloadTask;
        this.book = book;
    }

    @Override
    public void deleteQuietly(File path) {
        switch (this.mode2) {
            case 0:
                // Cancelling the sibling tasks lets the parent's poll loop count them as done.
                ReaderTask mainSubTask = task.fileTask;
                mainSubTask.cancel(true);
                IndexFetchTask iconSubTask = task.iconTask;
                iconSubTask.cancel(true);
                super.deleteQuietly(path);
                return;
            default:
                super.deleteQuietly(path);
                return;
        }
    }

    @Override
    public void onCancelled(Object obj) {
        switch (this.mode2) {
            case 0:
                // The cancelled result is treated as the file to delete, which in this mode also
                // cancels fileTask and iconTask.
                deleteQuietly((File) obj);
                return;
            default:
                super.onCancelled(obj);
                return;
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        switch (this.mode2) {
            case 0:
                File resultPath = (File) obj;
                super.onPostExecute(resultPath);
                // fileTask is cancelled whatever the outcome, once this step has its result.
                task.fileTask.cancel(true);
                // The PENDING check matters because an AsyncTask can be executed only once; a
                // second executeOnExecutor call throws IllegalStateException.
                if (resultPath != null && resultPath.exists() && task.iconTask.getStatus().equals(AsyncTask.Status.PENDING)) {
                    BookDownloadService.updateProgress(task.downloadService, book.id, 1, 100.0f);
                    BookDownloadService.updatePartStatus(task.downloadService, book.id, 1, TaskState.SUCCESS);
                    task.iconTask.executeOnExecutor(task.mainExecutor, new File[]{task.tempFile, task.outputFile});
                    return;
                }
                // A null or missing file fails part 1 and part 2 together, because iconTask, which
                // reports part 2, is cancelled rather than run.
                BookDownloadService.updateProgress(task.downloadService, book.id, 1, 100.0f);
                BookDownloadService.updatePartStatus(task.downloadService, book.id, 1, TaskState.FAILED);
                BookDownloadService.updateProgress(task.downloadService, book.id, 2, 100.0f);
                BookDownloadService.updatePartStatus(task.downloadService, book.id, 2, TaskState.FAILED);
                task.iconTask.cancel(true);
                // The whole download is marked failed only when deleteOnFailure is set and
                // a_2.c(appService) returns false.
                if (task.deleteOnFailure && !androidx.appcompat.app.a_2.c(task.appService)) {
                    BookDownloadService.markDownloadFailed(task.downloadService, book.id);
                    return;
                }
                return;
            default:
                File iconFile = (File) obj;
                super.onPostExecute(iconFile);
                // Non-zero modes expect a non-null file here; success depends only on whether it
                // exists.
                if (iconFile.exists()) {
                    BookDownloadService.updateProgress(task.downloadService, book.id, 5, 100.0f);
                    BookDownloadService.updatePartStatus(task.downloadService, book.id, 5, TaskState.SUCCESS);
                    return;
                }
                BookDownloadService.updateProgress(task.downloadService, book.id, 5, 100.0f);
                BookDownloadService.updatePartStatus(task.downloadService, book.id, 5, TaskState.FAILED);
                if (task.deleteOnFailure && !androidx.appcompat.app.a_2.c(task.appService)) {
                    BookDownloadService.markDownloadFailed(task.downloadService, book.id);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onPreExecute() {
        switch (this.mode2) {
            case 0:
                super.onPreExecute();
                // Part 1 is reported at 0% and RUNNING before fileTask is started.
                BookDownloadService.updateProgress(task.downloadService, book.id, 1, 0.0f);
                BookDownloadService.updatePartStatus(task.downloadService, book.id, 1, TaskState.RUNNING);
                task.fileTask.execute();
                return;
            default:
                super.onPreExecute();
                BookDownloadService.updateProgress(task.downloadService, book.id, 5, 0.0f);
                BookDownloadService.updatePartStatus(task.downloadService, book.id, 5, TaskState.RUNNING);
                return;
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        switch (this.mode2) {
            case 0:
                Void[] result = (Void[]) values;
                super.onProgressUpdate(result);
                Objects.toString(result[0]);
                // Any progress event moves part 1 to a fixed 50%; the value it carries is not
                // used.
                BookDownloadService.updateProgress(task.downloadService, book.id, 1, 50.0f);
                return;
            default:
                Void[] mediaResult = (Void[]) values;
                super.onProgressUpdate(mediaResult);
                Objects.toString(mediaResult[0]);
                BookDownloadService.updateProgress(task.downloadService, book.id, 5, 50.0f);
                return;
        }
    }
}
