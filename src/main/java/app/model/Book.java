/*
 * Models a downloadable book: identity and catalogue fields, server and local timestamps, download
 * state, storage location and a list of metadata properties. The setters for download status and
 * progress store the value and then push it to every registered listener in list order.
 * isDownloaded combines the timestamps, the storage type and the download status, checking a
 * folder on disk when the book is on the SD card.
 */
package app.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.a_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/*
 * The entity-service that represents a book
 */
public class Book {

	public final String id;
	public String owner;
	public String isbn;
	public String title;
	
	/**
	 * new Date(0) marks a date that was never set; isDownloaded tests for exactly this value.
	 */
	public Date creationDate = new Date(0);
	public Date lastServerUpdateDate = new Date(0);
	public Date lastLocalUpdateDate = new Date(0);
	public Date lastServerIndexDate = new Date(0);
	public Date lastLocalIndexDate = new Date(0);
	public Date downloadDate = new Date(0);
	
	public String epubUrl;
	public String epubLocalUrl;
	public String coverUrl;
	public int downloadId;
	public DownloadStatus downloadStatus;
	public float downloadProgress;
	
	public boolean isPublic = false;
	public StorageType storageType = StorageType.NONE;
	
	public String publisher;
	public String language;

	public int pagesRead;
	public int pageCount;
	
	public int storageFormatVersion;
	
	/**
	 * Several entries may share one key, which is why findMetadataByKey returns a list.
	 */
	public final ArrayList<ConfigProperty> metadatas = new ArrayList<ConfigProperty>();
		
	/**
	 * The listener list is created here, so it is empty but never null, and the status starts as
	 * DOWNLOAD_STATUS_UNKNOWN.
	 */
	public Book(String id) {
		downloadStatus = DownloadStatus.DOWNLOAD_STATUS_UNKNOWN;
		listeners = new ArrayList<BookListener>();
		this.id = id;
	}
	
	/**
	 * Scans every entry in order and returns a new list of matches, empty when none match; a null
	 * key matches only entries whose key is null.
	 */
	public final ArrayList<ConfigProperty> findMetadataByKey(String key) {
	    ArrayList<ConfigProperty> results = new ArrayList<ConfigProperty>();
		for (ConfigProperty prop : metadatas) {
			if (TextUtils.equals(prop.key, key)) results.add(prop);
		}
		return results;
	}
	
	/*
	 * Listener for book related events
	 */
	public final ArrayList<BookListener> listeners;
	public interface BookListener {
		public void onDownloadStatusChange(Book book, DownloadStatus status);
		public void onDownloadProgressChange(Book book, float progress);
	}

	public final boolean isOnSdCard() {
		return storageType == StorageType.SDCARD;
	}

	public final boolean isDownloaded(Context context) {
		Date lastLocalUpdate = lastLocalUpdateDate;
		if (isOnSdCard()) {
			// The SD-card flag passed here is always true on this branch, and the returned File is
			// only checked for existence and its modification time.
			File file = a_2.L(context, isbn, isOnSdCard());
			if (!file.exists()) return false;
			// When the stored local date is still the epoch sentinel, the folder's lastModified
			// time stands in for it.
			if (lastLocalUpdate.equals(new Date(0))) { // Folder exists but its update date has not been written
				lastLocalUpdate = new Date(file.lastModified());
			}
		}
		// Both parts must hold: for example a server update on the 10th, a local update on the 5th
		// and status DOWNLOAD_STATUS_SUCCESSFUL give true, while equal dates or any other status
		// give false.
		return lastServerUpdateDate.after(lastLocalUpdate) &&
				downloadStatus.equals(DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL) ? true : false;
	}
	
	/**
	 * The field is set before listeners run, so a listener reading downloadProgress sees the new
	 * value; listeners must not change the list during the call, or the ArrayList iterator throws
	 * ConcurrentModificationException.
	 */
	public final void setDownloadProgress(float progress) {
		downloadProgress = progress;
		Iterator<BookListener> it = listeners.iterator();
		while (it.hasNext()) {
			it.next().onDownloadProgressChange(this, progress);
		}
	}
	
	/**
	 * Same order and rule as setDownloadProgress: store first, then notify each listener
	 * synchronously with the new status.
	 */
	public final void setDownloadStatus(DownloadStatus status) {
		downloadStatus = status; 
		Iterator<BookListener> it = listeners.iterator();
		while (it.hasNext()) {
			it.next().onDownloadStatusChange(this, status);
		}
	}
	
	@Override
	public final String toString() {
		String props = "";
		props += "id=" + id + "\n";
		props += "owner=" + owner + "\n";
		props += "isbn=" + isbn + "\n";
		props += "title=" + title + "\n";
		props += "creation_date=" + creationDate + "\n";
		props += "last_server_update_date=" + lastServerUpdateDate + "\n";
		props += "last_local_update_date=" + lastLocalUpdateDate + "\n";
		props += "last_server_index_date=" + lastServerIndexDate + "\n";
		props += "last_local_index_date=" + lastLocalIndexDate + "\n";
		props += "download_date=" + downloadDate + "\n";
		props += "epub_url=" + epubUrl + "\n";
		props += "epub_local_url=" + epubLocalUrl + "\n";
		props += "cover_url=" + coverUrl + "\n";
		props += "download_id=" + downloadId + "\n";
		props += "download_status=" + downloadStatus + "\n";
		props += "download_progress=" + downloadProgress + "\n";
		props += "is_public=" + isPublic + "\n";
		props += "storage_format_version=" + storageFormatVersion + "\n";
		props += "metadatas=" + metadatas + "\n";
		props = "***** Book Details *****\n" + props + "*******************************";
		return props;
	}
	
}
