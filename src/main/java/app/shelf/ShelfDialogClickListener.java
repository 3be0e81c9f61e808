/*
 * Handles OK in a book dialog whose owner.target is a ShelfFragment. Mode 0 creates a widget for
 * the book, and any other mode starts its download with false as the third argument.
 */
package app.shelf;

import android.content.DialogInterface;

import app.util2.AppUtils;
import app.reader4.ImportExportDialogListener;
import app.model.Book;

/**
 * Callbacks qui gèrent le clic sur OK d'une popup pour ouvrir ou télécharger un livre
 */
public final class ShelfDialogClickListener
        implements DialogInterface.OnClickListener {

    public final int mode;
    public final ImportExportDialogListener owner;
    public final Book book;

    public ShelfDialogClickListener(ImportExportDialogListener owner2, Book bookModel, int mode) {
        super();
        this.mode = mode;
        this.owner = owner2;
        this.book = bookModel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                AppUtils.createWidget(((ShelfFragment) owner.target).getActivity(), book);
                break;
            default:
                ShelfFragment.startDownload((ShelfFragment) owner.target, book, false);
                break;
        }
    }
}
