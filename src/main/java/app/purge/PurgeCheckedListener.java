package app.purge;

import android.widget.CompoundButton;

import app.model.Book;

/**
 * Adds the row's book to the purge dialog's picked books when its box is checked, and takes it
 * out when the box is cleared.
 */
public final class PurgeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final PurgeViewHolder holder;
    public final Book book;

    public PurgeCheckedListener(PurgeViewHolder holder, Book book) {
        this.holder = holder;
        this.book = book;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The adapter's owner must be a PurgeDialogFragment; any other owner throws
        // ClassCastException.
        PurgeDialogFragment dialog = (PurgeDialogFragment) holder.adapter.owner;
        if (checked) {
            // Keeps the book from being added twice when the box reports checked again.
            if (!dialog.selectedBooks.contains(book)) {
                dialog.selectedBooks.add(book);
            }
        } else {
            // Removing a book that is not in the list does nothing.
            dialog.selectedBooks.remove(book);
        }
    }
}
