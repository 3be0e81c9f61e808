/*
 * Runs one of three download steps for a book, chosen by kind, and reports each step to
 * BookDownloadService under a fixed part number: 0 for kind 0, 3 for kind 1 and 4 for every other
 * kind. onPreExecute picks the destination files and stores them on the shared BookDownloadTask2.
 * onPostExecute moves the downloaded file there, then starts or cancels the follow-up task held by
 * that same object. Kind 0 hands off to the index task or the manifest task, and the default kind
 * hands off to the media task. Destination fields are written in onPreExecute and read in
 * onPostExecute, so the pre-execute hook must run first for the same kind.
 */
package app.download;

import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.a_2;

import app.download2.DownloadTask;
import app.epub.EpubFile;
import app.model.Book;
import app.model.DownloadStatus;
import app.model.StorageType;
import app.util3.AccountPrefs;

import fr.pelnodex.pubreader.business.BookDownloadService;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.Objects;

public final class BookDownloadTask extends DownloadTask {
    /**
     * Shared holder for the service, the flags and the follow-up tasks; onPreExecute writes
     * outputFile, tempFile, partFile, cacheFile and archiveFile into it for onPostExecute to read.
     */
    public final BookDownloadTask2 task;
    public final Book book;

    /**
     * Any kind other than 0 or 1 takes the default branches in onPreExecute, onPostExecute and
     * onProgressUpdate, but cleanup and onCancelled give special handling only to 0 and 2.
     */
    public BookDownloadTask(BookDownloadTask2 task, BookDownloadService downloadService, boolean retryOnConnect, Book book, int kind) {
        super(downloadService, retryOnConnect);
        this.kind = kind;
        this.task = task;
        this.book = book;
    }

    @Override
    public void cleanup(File result) {
        switch (this.kind) {
            case 0:
                // Uses the same test that onPostExecute uses to choose the follow-up, so the one
                // task that would have run is the one cancelled: the index task when
                // includeContent is set or the local EPUB URL is empty, otherwise the manifest
                // task.
                if (this.task.includeContent || TextUtils.isEmpty(this.book.epubLocalUrl)) {
                    this.task.indexTask.cancel(true);
                } else {
                    this.task.manifestTask.cancel(true);
                }
                super.cleanup(result);
                return;
            case 2:
                // Kind 1 has no follow-up task, so it falls to the default branch and only runs
                // the base cleanup.
                this.task.mediaTask.cancel(true);
                super.cleanup(result);
                return;
            default:
                super.cleanup(result);
                return;
        }
    }

    @Override
    public void onCancelled(File result) {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 2 go through cleanup, which cancels their follow-up and ends in
                // super.cleanup instead of super.onCancelled.
                cleanup(result);
                return;
            case 2:
                cleanup(result);
                return;
            default:
                super.onCancelled(result);
                return;
        }
    }

    @Override
    public final void onPostExecute(File result) {
        Book book = this.book;
        BookDownloadTask2 task = this.task;
        switch (this.kind) {
            case 0:
                File file = result;
                super.onPostExecute(file);
                SecurityManager securityManager = System.getSecurityManager();
                if (securityManager != null) {
                    securityManager.checkWrite(file.getPath());
                    securityManager.checkWrite(task.outputFile.getPath());
                }
                // Both flags are read once; deleteOnFailure also goes to EpubFile below and to the
                // path helpers in onPreExecute.
                boolean failOnFail = task.deleteOnFailure;
                boolean isEBook = task.includeContent;
                // A null or missing result counts as failure; progress is still pushed to 100 so
                // the part reads as finished before it is marked FAILED.
                if (file == null || !file.exists()) {
                    BookDownloadService.updateProgress(task.downloadService, book.id, 0, 100.0f);
                    BookDownloadService.updatePartStatus(task.downloadService, book.id, 0, TaskState.FAILED);
                    // The flag is cleared here so the same resourceTask does not report the
                    // condition again; the book's storage type becomes NONE and the broadcast is
                    // limited to this app's own package.
                    if (this.task.resourceTask.insufficientSpace) {
                        task.resourceTask.insufficientSpace = false;
                        BookDownloadService.setStatus(this.book.id, TaskState.FAILED);
                        Book b = AppContainer.library.findBookById(this.book.id);
                        b.storageType = StorageType.NONE;
                        BookDownloadService.updateBookState(b, DownloadStatus.DOWNLOAD_STATUS_FAILED, 0, new Date(0L));
                        Intent intent = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_INSUFFICIENT_STORAGE");
                        intent.setPackage(task.downloadService.getPackageName());
                        intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.extra.BROADCAST_EXTRA_BOOK_ID", this.book.id);
                        task.downloadService.sendOrderedBroadcast(intent, null);
                    } else if (failOnFail && !a_2.c(task.appService)) {
                        BookDownloadService.markDownloadFailed(this.task.downloadService, book.id);
                    } else {
                        // The generic failure path sends the resourceTask result code as the error
                        // extra, so receivers can tell failure causes apart.
                        int type = this.task.resourceTask.resultCode;
                        BookDownloadService.setStatus(this.book.id, TaskState.FAILED);
                        Book b = AppContainer.library.findBookById(this.book.id);
                        b.storageType = StorageType.NONE;
                        BookDownloadService.updateBookState(b, DownloadStatus.DOWNLOAD_STATUS_FAILED, 0, new Date(0L));
                        Intent intent = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_FAILURE");
                        intent.setPackage(task.downloadService.getPackageName());
                        intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.extra.BROADCAST_EXTRA_BOOK_ID", this.book.id);
                        intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.extra.BROADCAST_EXTRA_ERROR_CODE", type);
                        task.downloadService.sendOrderedBroadcast(intent, null);
                    }
                    // Whichever failure branch ran, the follow-up chosen by the same test as in
                    // cleanup is cancelled, because it has no output file to work on.
                    if (isEBook) {
                        task.indexTask.cancel(true);
                        return;
                    } else if (TextUtils.isEmpty(this.book.epubLocalUrl)) {
                        task.indexTask.cancel(true);
                        return;
                    } else {
                        task.manifestTask.cancel(true);
                        return;
                    }
                }
                // If renameTo fails, for example when the two paths are on different filesystems,
                // the file is copied and the downloaded original is then deleted.
                if (!file.renameTo(task.outputFile)) {
                    AccountPrefs.copyFile(file, task.outputFile);
                    file.delete();
                }
                BookDownloadService.updateProgress(task.downloadService, book.id, 0, 100.0f);
                BookDownloadService.updatePartStatus(task.downloadService, book.id, 0, TaskState.SUCCESS);
                // The index task receives two inputs, outputFile then tempFile, while the manifest
                // task receives outputFile wrapped in an EpubFile; both run on task.mainExecutor.
                if (isEBook) {
                    task.indexTask.executeOnExecutor(task.mainExecutor, new File[]{task.outputFile, task.tempFile});
                    return;
                } else if (TextUtils.isEmpty(this.book.epubLocalUrl)) {
                    task.indexTask.executeOnExecutor(task.mainExecutor, new File[]{task.outputFile, task.tempFile});
                    return;
                } else {
                    task.manifestTask.executeOnExecutor(task.mainExecutor, new EpubFile(task.outputFile, failOnFail));
                    return;
                }
            case 1:
                File partResult = result;
                super.onPostExecute(partResult);
                // The parent directory is created before the result is checked, so it exists even
                // when this step fails.
                task.partFile.getParentFile().mkdirs();
                if (partResult == null || !partResult.exists()) {
                    BookDownloadService.updateProgress(task.downloadService, book.id, 3, 100.0f);
                    BookDownloadService.updatePartStatus(task.downloadService, book.id, 3, TaskState.FAILED);
                    // On failure kind 1 cancels no other task; if deleteOnFailure is unset or
                    // a_2.c returns true, it only leaves part 3 marked FAILED.
                    if (task.deleteOnFailure && !a_2.c(task.appService)) {
                        BookDownloadService.markDownloadFailed(this.task.downloadService, book.id);
                        return;
                    }
                    return;
                }
                if (!partResult.renameTo(task.partFile)) {
                    AccountPrefs.copyFile(partResult, task.partFile);
                    partResult.delete();
                }
                BookDownloadService.updateProgress(task.downloadService, book.id, 3, 100.0f);
                BookDownloadService.updatePartStatus(task.downloadService, book.id, 3, TaskState.SUCCESS);
                return;
            default:
                File mediaResult = result;
                super.onPostExecute(mediaResult);
                // A cancelled media step makes no status updates here, since cancellation goes
                // through cleanup, which cancels the media task.
                if (!isCancelled()) {
                    task.cacheFile.getParentFile().mkdirs();
                    if (mediaResult != null && mediaResult.exists()) {
                        if (!mediaResult.renameTo(task.cacheFile)) {
                            AccountPrefs.copyFile(mediaResult, task.cacheFile);
                            mediaResult.delete();
                        }
                        BookDownloadService.updateProgress(task.downloadService, book.id, 4, 100.0f);
                        BookDownloadService.updatePartStatus(task.downloadService, book.id, 4, TaskState.SUCCESS);
                        // The media task receives the moved cache file and the archive path; it
                        // starts with execute, not on task.mainExecutor.
                        this.task.mediaTask.execute(new File[]{task.cacheFile, task.archiveFile});
                        return;
                    }
                    // With no file to hand over, part 5 is also marked FAILED and the media task
                    // is cancelled, so that step never starts.
                    BookDownloadService.updateProgress(task.downloadService, book.id, 4, 100.0f);
                    BookDownloadService.updatePartStatus(task.downloadService, book.id, 4, TaskState.FAILED);
                    BookDownloadService.updateProgress(task.downloadService, book.id, 5, 100.0f);
                    BookDownloadService.updatePartStatus(task.downloadService, book.id, 5, TaskState.FAILED);
                    this.task.mediaTask.cancel(true);
                    if (task.deleteOnFailure && !a_2.c(task.appService)) {
                        BookDownloadService.markDownloadFailed(this.task.downloadService, book.id);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onPreExecute() {
        Book book = this.book;
        BookDownloadTask2 task = this.task;
        switch (this.kind) {
            case 0:
                super.onPreExecute();
                // The overall status is keyed by task.bookPath here, while onPostExecute keys
                // setStatus by book.id.
                BookDownloadService.setStatus(task.bookPath, TaskState.RUNNING);
                BookDownloadService.updatePartStatus(task.downloadService, book.id, 0, TaskState.RUNNING);
                // This is the inverse of the follow-up test, so a manifest-bound download is named
                // after the ISBN: for ISBN 123 the file becomes the a_2.N directory followed by
                // "/123.jdp".
                if (!task.includeContent && !TextUtils.isEmpty(book.epubLocalUrl)) {
                    task.outputFile = new File(a_2.N(task.appService, book.isbn, task.deleteOnFailure).getAbsolutePath() + "/" + book.isbn + ".jdp");
                } else {
                    task.outputFile = a_2.L(task.appService, book.isbn, task.deleteOnFailure);
                }
                // When mkdirs returns false, the download still goes ahead.
                if (!task.outputFile.getParentFile().mkdirs()) {
                    Objects.toString(task.outputFile.getParentFile());
                }
                // tempFile is later handed to the index task as its second input.
                task.tempFile = a_2.O(task.appService, book.isbn, task.deleteOnFailure);
                new LinkedList();
                new LinkedList();
                System.currentTimeMillis();
                return;
            case 1:
                super.onPreExecute();
                // Kinds 1 and the default reset their progress to 0 when they start; kind 0 only
                // marks its part RUNNING.
                BookDownloadService.updateProgress(task.downloadService, book.id, 3, 0.0f);
                BookDownloadService.updatePartStatus(task.downloadService, book.id, 3, TaskState.RUNNING);
                // partFile is set here because onPostExecute for kind 1 creates its parent
                // directory and moves the result into it.
                task.partFile = a_2.P(task.appService, book.isbn, task.deleteOnFailure);
                return;
            default:
                super.onPreExecute();
                BookDownloadService.updateProgress(task.downloadService, book.id, 4, 0.0f);
                BookDownloadService.updatePartStatus(task.downloadService, book.id, 4, TaskState.RUNNING);
                // Both paths are set before the download starts, because onPostExecute moves the
                // result into cacheFile and passes archiveFile to the media task.
                task.cacheFile = a_2.R(task.appService, book.isbn, task.deleteOnFailure);
                task.archiveFile = a_2.Q(task.appService, book.isbn, task.deleteOnFailure);
                return;
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        Book book = this.book;
        BookDownloadTask2 task = this.task;
        switch (this.kind) {
            case 0:
                super.onProgressUpdate(values);
                // values[0] must be a Long or the cast throws; kind 0 narrows it to an int with
                // intValue, while the other kinds pass the full long.
                BookDownloadService.updateProgress(task.downloadService, book.id, 0, ((Long) values[0]).intValue());
                return;
            case 1:
                super.onProgressUpdate(values);
                BookDownloadService.updateProgress(task.downloadService, book.id, 3, ((Long) values[0]).longValue());
                return;
            default:
                super.onProgressUpdate(values);
                BookDownloadService.updateProgress(task.downloadService, book.id, 4, ((Long) values[0]).longValue());
                return;
        }
    }

    // Selects the download step: 0 for the book file, 1 for the extra part, otherwise the media archive.
    public final int kind;
}
