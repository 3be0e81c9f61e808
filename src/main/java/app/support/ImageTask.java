/*
 * Image-loading listener that calls AppUtils.addShortcut with its stored context and book once an
 * image load ends, whatever the outcome. A completed load passes the loaded bitmap, while
 * cancellation and failure pass null, so the call happens even when no image was obtained.
 */
package app.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.model.Book;
import app.util2.AppUtils;

public final class ImageTask extends SimpleImageLoadingListener {
    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
        AppUtils.addShortcut(context, book, null);
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        AppUtils.addShortcut(context, book, bitmap);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        AppUtils.addShortcut(context, book, null);
    }

    public ImageTask(Context context1, Book book1) {
        super();
        context = context1;
        book = book1;
    }

    public final Context context;
    public final Book book;
}
