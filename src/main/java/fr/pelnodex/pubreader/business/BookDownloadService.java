/*
 * Runs book downloads requested by intents and tracks their state in static maps keyed by book id.
 * A start action resets that book's entries to six parts (0–5) at zero progress and PENDING, then
 * runs a BookDownloadTask2 on a four-thread pool. The static updateProgress, updatePartStatus and
 * markDownloadFailed move the book's state forward. Each change is written to every stored book
 * with the same ISBN and announced by an ordered broadcast limited to this app's package. A cancel
 * action stops the task and its DownloadManager entries and marks the book cancelled.
 */
package fr.pelnodex.pubreader.business;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.emoji2.text.n_2;

import app.annotation.AnnotationSyncTask;
import app.download.AppContainer;
import app.download.BookDownloadTask2;
import app.download.TaskState;
import app.model.Book;
import app.model.DownloadStatus;
import app.model.StorageType;
import app.model.SyncedBook;
import app.storage.ShelfDatabase;

import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.data.entity.mapper.data.BookEntityDataMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookDownloadService extends IntentService {
	/**
	 * DownloadManager ids queued for each book; cancelDownloads removes them.
	 */
	public static final HashMap<String, List<Long>> downloadIds = new HashMap<String, List<Long>>();
	/**
	 * Progress of each part, keyed by part number 0 to 5.
	 */
	public static final HashMap<String, SparseArray<Float>> progressByBook = new HashMap<String, SparseArray<Float>>();
	/**
	 * State of each part, keyed by part number; part 0's entry also acts as a failure flag in
	 * updateProgress.
	 */
	public static final HashMap<String, SparseArray<TaskState>> statusByBook = new HashMap<String, SparseArray<TaskState>>();
	/**
	 * Running task per book, kept so that cancelDownloads can stop it.
	 */
	public static final HashMap<String, AsyncTask<Book, Void, Boolean>> downloadTasks = new HashMap<String, AsyncTask<Book,Void,Boolean>>();
	/**
	 * Overall state per book; a missing entry reads as UNKNOWN through getStatus.
	 */
	public static final HashMap<String, TaskState> bookStatuses = new HashMap<String, TaskState>();
	
	/**
	 * Shared by all books, so at most four book tasks run at once and the rest queue.
	 */
	public final ExecutorService downloadExecutor;
	
	public BookDownloadService() {
		super("BookDownloadService");
		
		this.downloadExecutor = Executors.newFixedThreadPool(4);
	}
	
	/**
	 * Marks the book as running at 0% on the chosen storage, the SD card when isStorageSD is set.
	 * It then broadcasts the start with the book id and both flags.
	 */
	public static void startDownload(BookDownloadService service, String bookId, boolean isDownloadLocal, boolean isStorageSD) {
		Book book = AppContainer.library.findBookById(bookId);
		book.storageType = isStorageSD ? StorageType.SDCARD : StorageType.LOCAL;
		updateBookState(book, DownloadStatus.DOWNLOAD_STATUS_RUNNING, 0, new Date(0L));
		Intent broadcastIntent = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_START");
		broadcastIntent.setPackage(service.getPackageName());
		broadcastIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.extra.BROADCAST_EXTRA_BOOK_ID", bookId);
		broadcastIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.extra.BROADCAST_EXTRA_IS_DOWNLOAD_LOCAL", isDownloadLocal);
		broadcastIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.extra.BROADCAST_EXTRA_STORAGE_SD", isStorageSD);
		service.sendOrderedBroadcast(broadcastIntent, null);
	}
	
	public static void updateProgress(BookDownloadService service, String bookId, int partNumber, float value) {
		// Requires the start action to have created this book's map entries first.
		progressByBook.get(bookId).put(partNumber, value);
		// Part 0's status and the book status act as failure flags: once either is FAILED,
		// progress is no longer reported.
		if (!statusByBook.get(bookId).get(0).equals(TaskState.FAILED) && getStatus(bookId) != TaskState.FAILED) {
			// The weighted total is truncated to an int, so 99.9 is reported as 99.
			int totalProgress = (int)getProgress(bookId);
			updateBookState(AppContainer.library.findBookById(bookId), DownloadStatus.DOWNLOAD_STATUS_RUNNING,
					totalProgress, new Date(0L));
			Intent broadcastIntent = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_PROGRESS");
			broadcastIntent.setPackage(service.getPackageName());
			broadcastIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.extra.BROADCAST_EXTRA_BOOK_ID", bookId);
			broadcastIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.extra.BROADCAST_EXTRA_PROGRESS", totalProgress);
			service.sendOrderedBroadcast(broadcastIntent, null);
		}
	}
	
	/**
	 * Sets FAILED before cancelling, so progress updates that arrive later for this book are
	 * dropped. It then clears the storage type and broadcasts the failure.
	 */
	public static void markDownloadFailed(BookDownloadService service, String bookId) {
		setStatus(bookId, TaskState.FAILED);
		service.cancelDownloads(bookId);
		Book book = AppContainer.library.findBookById(bookId);
		book.storageType = StorageType.NONE;
		updateBookState(book, DownloadStatus.DOWNLOAD_STATUS_FAILED, 0, new Date(0L));
		Intent broadcastIntent = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_FAILURE_SD_REMOVED");
		broadcastIntent.setPackage(service.getPackageName());
		broadcastIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.extra.BROADCAST_EXTRA_BOOK_ID", bookId);
		service.sendOrderedBroadcast(broadcastIntent, null);
	}
	
	/**
	 * Any part that ends, whether SUCCESS or FAILED, triggers the completion check. The book only
	 * counts as done once the weighted progress reaches 100, so every part must be at 100.
	 * Example: all parts at 100 except part 5 at 0 gives 1300/14 ≈ 92.9, which is not done.
	 */
	public static void updatePartStatus(BookDownloadService service, String bookId, int partNumber, TaskState taskState) {
		SparseArray<TaskState> partStates = statusByBook.get(bookId);
		TaskState failed = TaskState.FAILED;
		partStates.put(partNumber, taskState);
		TaskState success = TaskState.SUCCESS;
		if (taskState == success || taskState == failed) {
			if (getProgress(bookId) >= 100.0F) {
				setStatus(bookId, success);
				updateBookState(AppContainer.library.findBookById(bookId), DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL,
						100, new Date());
				Intent broadcastIntent = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_SUCCESS");
				broadcastIntent.setPackage(service.getPackageName());
				broadcastIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.extra.BROADCAST_EXTRA_BOOK_ID", bookId);
				service.sendOrderedBroadcast(broadcastIntent, null);
			}
		}
	}
	
	public static TaskState getStatus(String bookId) {
		return bookStatuses.get(bookId) != null ? bookStatuses.get(bookId) : TaskState.UNKNOWN;
	}
	
	public static float getPartProgress(int partNumber, String bookId) {
		// A part with no entry counts as 0.
		return progressByBook.get(bookId).get(partNumber, 0f);
	}
	
	// Weighted average of the part progresses (weights sum to 14)
	public static float getProgress(String bookId) {
		// Example: part 0 at 100 and the rest at 0 gives 500/14 ≈ 35.7. An empty map returns 0.
		if (progressByBook.get(bookId).size() > 0) {
			return ((getPartProgress(0, bookId) * 5f) + (getPartProgress(1, bookId) * 3f)
					+ (getPartProgress(2, bookId) * 2f) + (getPartProgress(3, bookId) * 2f)
					+ (getPartProgress(4, bookId) * 1f) + (getPartProgress(5, bookId) * 1f)) / 14f;
		}
		else {
			return 0.0F;
		}
	}
	
	public static boolean isDownloading(String bookId) {
		TaskState status = getStatus(bookId);
		// Only RUNNING and PENDING count; UNKNOWN, which the start action sets, does not.
		return status == TaskState.RUNNING || status == TaskState.PENDING;
	}
	
	public static void setStatus(String bookId, TaskState taskState) {
		bookStatuses.put(bookId, taskState);
	}
	
	/**
	 * On success the download date becomes the passed date, the local update date catches up with
	 * the server's, and the format version becomes 1; otherwise both dates reset to epoch 0. The
	 * given book is only a source of values. What gets saved are fresh copies loaded from the
	 * database.
	 */
	public static void updateBookState(Book book, DownloadStatus downloadStatus, int progress, Date date) {
		book.setDownloadStatus(downloadStatus);
		book.setDownloadProgress(progress);
		if (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL) {
			book.downloadDate = date;
			book.lastLocalUpdateDate = book.lastServerUpdateDate;
			book.storageFormatVersion = 1;
		} else {
			book.downloadDate = new Date(0L);
			book.lastLocalUpdateDate = new Date(0L);
		}
		// Apply the same state to every stored book sharing this ISBN
		AnnotationSyncTask library = AppContainer.library;
		String[] selectionArgs = {book.isbn};
		ShelfDatabase bookDao = ((n_2) library.first).b();
		ArrayList<BookEntity> entities = new ArrayList<>();
		// Reads the books table directly by ISBN and attaches each row's metadata before the rows
		// are mapped to Book objects.
		Cursor cursor = bookDao.database.query("books", null, "book_isbn=?", selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			BookEntity entity = bookDao.bookMapper.fromCursor(cursor);
			entities.add(entity);
			for (BookEntity.Metadata metadata : bookDao.getBookMetadatas(entity.getBookId())) {
				entity.addMetadata(metadata.getKey(), metadata.getValue());
			}
		}
		cursor.close();
		// Each matching book takes the status, progress and storage type from the given book, plus
		// the dates and format version on success, and is then saved.
		for (Book currentBook : ((BookEntityDataMapper) library.second).transform(entities)) {
			currentBook.setDownloadStatus(downloadStatus);
			currentBook.setDownloadProgress(progress);
			currentBook.storageType = book.storageType;
			if (downloadStatus == DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL) {
				currentBook.downloadDate = date;
				currentBook.lastLocalUpdateDate = book.lastServerUpdateDate;
				currentBook.storageFormatVersion = book.storageFormatVersion;
			} else {
				currentBook.downloadDate = new Date(0L);
				currentBook.lastLocalUpdateDate = new Date(0L);
			}
			AppContainer.library.updateBook(currentBook);
		}
	}

	/**
	 * Cancels the book's task with interruption, then removes each queued DownloadManager entry.
	 */
	public final void cancelDownloads(String bookId) {
		HashMap<String, List<Long>> hashMap = downloadIds;
		hashMap.size();
		Objects.toString(hashMap.get(bookId));
		// "download" is the value of Context.DOWNLOAD_SERVICE.
		DownloadManager downloadManager = (DownloadManager)getSystemService("download");
		downloadTasks.get(bookId).cancel(true);
		if (hashMap.get(bookId) != null) {
			for (Long l : hashMap.get(bookId)) {
				downloadManager.remove(l);
			}
		}
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		Objects.toString(intent);
		if (intent != null) {
			String action = intent.getAction();
			Bundle extras = intent.getExtras();
			// A missing book id defaults to the empty string.
			String bookId = extras.getString("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_BOOK_ID", "");
			// The EXTRA_REMOTE_LINK flag is passed on as isDownloadLocal.
			boolean isDownloadLocal = extras.getBoolean("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_REMOTE_LINK", false);
			boolean isToSDCard = extras.getBoolean("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_STORAGE_SD", false);
			// Any action other than cancel or start is ignored.
			if (!action.equals("ean3133091123925.com.bordasnathan.bibliomanuels.action.ACTION_CANCEL_DOWNLOAD_BOOK")) {
				if (action.equals("ean3133091123925.com.bordasnathan.bibliomanuels.action.ACTION_START_DOWNLOAD_BOOK")) {
					// Resets all of this book's state before the task starts, so a restart does
					// not see the previous run's progress or FAILED flags.
					bookStatuses.put(bookId, TaskState.UNKNOWN);
					downloadIds.put(bookId, new ArrayList<Long>());
					progressByBook.put(bookId, new SparseArray<Float>());
					statusByBook.put(bookId, new SparseArray<TaskState>());
					progressByBook.get(bookId).put(0, Float.valueOf(0.0F));
					statusByBook.get(bookId).put(0, TaskState.PENDING);
					progressByBook.get(bookId).put(1, Float.valueOf(0.0F));
					statusByBook.get(bookId).put(1, TaskState.PENDING);
					progressByBook.get(bookId).put(2, Float.valueOf(0.0F));
					statusByBook.get(bookId).put(2, TaskState.PENDING);
					progressByBook.get(bookId).put(3, Float.valueOf(0.0F));
					statusByBook.get(bookId).put(3, TaskState.PENDING);
					// Parts are seeded in the order 0, 1, 2, 3, 5, 4. SparseArray keys by part
					// number, so the order has no effect.
					progressByBook.get(bookId).put(5, Float.valueOf(0.0F));
					statusByBook.get(bookId).put(5, TaskState.PENDING);
					progressByBook.get(bookId).put(4, Float.valueOf(0.0F));
					statusByBook.get(bookId).put(4, TaskState.PENDING);
					SyncedBook syncedBook = AppContainer.readerPrefs.loadUserBook(bookId, AppContainer.settings.getAuthenticatedAccountName());
					// Each download gets its own single-thread executor and its own three-thread
					// pool, which are passed to the task along with this service.
					ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
					ExecutorService partExecutor = Executors.newFixedThreadPool(3);
					BookDownloadTask2 downloadTask = new BookDownloadTask2(this, syncedBook, isToSDCard, isDownloadLocal, bookId, this, partExecutor, singleThreadExecutor);
					// Registered before execution so that a cancel arriving during the run can
					// find it.
					downloadTasks.put(bookId, downloadTask);
					downloadTask.executeOnExecutor(this.downloadExecutor, syncedBook);
				}
			} else {
				cancelDownloads(bookId);
				// Cancel also sets FAILED, which stops later progress updates, but the saved
				// download status is CANCELED rather than FAILED.
				setStatus(bookId, TaskState.FAILED);
				Book book = AppContainer.library.findBookById(bookId);
				book.storageType = StorageType.NONE;
				updateBookState(book, DownloadStatus.DOWNLOAD_STATUS_CANCELED, 0, new Date(0L));
				Intent broadcastIntent = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_BOOK_DOWNLOAD_CANCEL");
				broadcastIntent.setPackage(getPackageName());
				broadcastIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.extra.BROADCAST_EXTRA_BOOK_ID", bookId);
				sendOrderedBroadcast(broadcastIntent, null);
			}
		}
	}
}
