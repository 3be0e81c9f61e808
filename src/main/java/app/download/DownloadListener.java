/*
 * Callbacks for one book's download lifecycle, keyed by book id; ListenerDispatcher fans them out
 * and DownloadStatusListener persists them.
 */
package app.download;

public interface DownloadListener {
    void onCancelled(String bookId);

    void onError(String bookId);

    void onErrorCode(int errorCode, String bookId);

    void onFailed(String bookId);

    void onPending(String bookId, boolean hidden, boolean onSdCard);

    void onProgress(int progress, long length, String bookId);

    void onSuccess(String bookId);
}
