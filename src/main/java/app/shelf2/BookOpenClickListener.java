/*
 * Handles the "later" button of the book-update dialog by opening the book without updating it,
 * through the presenter of the callback's activity. Fields are filled by position:
 * BookOpenCallback and BookSyncReceiver pass the content tag, label and ref first. So source, link
 * and bookId hold those three, while contentTag holds the open tag, contentLabel the book id and
 * contentRef the user id.
 */
package app.shelf2;

import android.content.DialogInterface;
import android.text.TextUtils;

import app.model.SyncedBook;

public final class BookOpenClickListener implements DialogInterface.OnClickListener {
    public final BookOpenCallback callback;
    public final String source;
    public final String link;
    public final String bookId;
    public final SyncedBook book;
    public final String contentTag;
    public final String contentLabel;
    public final String contentRef;

    public BookOpenClickListener(BookOpenCallback callback, String source, String link, String bookId, SyncedBook book, String contentTag, String contentLabel, String contentRef){
        this.callback=callback;
        this.source=source;
        this.link=link;
        this.bookId = bookId;
        this.book = book;
        this.contentTag = contentTag;
        this.contentLabel = contentLabel;
        this.contentRef = contentRef;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BookOpenCallback callback = this.callback;
        String source = this.source;
        String link = this.link;
        String bookId = this.bookId;
        SyncedBook book = this.book;
        String contentTag = this.contentTag;
        String contentLabel = this.contentLabel;
        String contentRef = this.contentRef;
        // Three empty content fields mean a plain open through openBookOrShowLimit with the tag;
        // otherwise openReader gets book id, user id, the three content fields, the activity and
        // the tag, the order BookOpenCallback uses.
        if (TextUtils.isEmpty(source) && TextUtils.isEmpty(link) && TextUtils.isEmpty(bookId)) {
            ((BookOpenCallback) callback).activity.shelfPresenter.openBookOrShowLimit(book, ((BookOpenCallback) callback).activity, contentTag);
        } else {
            ((BookOpenCallback) callback).activity.shelfPresenter.openReader(contentLabel, contentRef, source, link, bookId, ((BookOpenCallback) callback).activity, contentTag);
        }
    }
}
