/*
 * Keeps home-screen book widgets in step with the books linked to them. On each update it looks up
 * the book for every widget id, draws its cover and title into a RemoteViews, and attaches a tap
 * intent that opens that book. Deleting a widget clears the link on the stored book. Widget ids
 * with no linked book are left untouched.
 */
package fr.pelnodex.pubreader.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import app.download.AppContainer;
import app.model.Book;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.util2.AppUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BookWidgetProvider extends AppWidgetProvider {
	@Override
	public final void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		
		for (int appWidgetId : appWidgetIds) {
			Book book = AppContainer.library.findBookByWidgetId(appWidgetId);
			if (book != null) {
				// Unlink the book from the removed widget
				book.pagesRead = -1;
				AppContainer.library.updateBook(book);
			}
		}
	}
	
	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			Book book = AppContainer.library.findBookByWidgetId(appWidgetId);
			if (book == null) {
				continue;
			}
			
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_cover);

			// loadImageSync blocks until the cover bitmap is loaded, so each widget's update waits
			// on its image.
			remoteViews.setImageViewBitmap(R.id.book_cover, ImageLoader.getInstance().loadImageSync(book.coverUrl));
			remoteViews.setTextViewText(R.id.book_title, book.title);
			
			// FLAG_IMMUTABLE is only passed above API 23; older versions get no flags.
			int FLAG_IMMUTABLE = Build.VERSION.SDK_INT > 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, AppUtils.buildOpenBookIntent(context, book), FLAG_IMMUTABLE);
			remoteViews.setOnClickPendingIntent(R.id.book_widget, pendingIntent);

			// Pushes the built views to this widget id only; other ids in the array get their own
			// views.
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}
}
