package app.support;

import android.content.Context;
import android.graphics.Bitmap;

import app.loader.ColorSelectedHandler;
import app.model.Book;
import app.util2.AppUtils;

/**
 * Adds a shortcut for book whatever the image outcome. Only onBitmapReady supplies an icon, while
 * cleared and failed pass null.
 */
public final class ImageTask extends ColorSelectedHandler {
    @Override
    public final void onCleared() {
        AppUtils.addShortcut(context, book, null);
    }

    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        AppUtils.addShortcut(context, book, bitmap);
    }

    @Override
    public final void onFailed() {
        AppUtils.addShortcut(context, book, null);
    }

    public ImageTask(Context context1, Book book1) {
        super(6);
        context = context1;
        book = book1;
    }

    public final Context context;
    public final Book book;
}
