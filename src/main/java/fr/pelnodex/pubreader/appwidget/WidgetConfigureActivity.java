/*
 * Configuration screen shown when a book widget is placed. It lists the signed-in user's books
 * that have local storage in a spinner and reads the widget id from the launching intent. It then
 * hands this activity and the spinner to the add button's listener. With no such books, it shows a
 * notice and hides the spinner and add button, leaving only cancel.
 */
package fr.pelnodex.pubreader.appwidget;

import app.di.ClickHandler;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.download.AppContainer;
import app.model.Book;
import app.model.StorageType;
import app.model.SyncedBook;
import app.reader2.ActionClickListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetConfigureActivity extends AppCompatActivity {
	public AppWidgetManager appWidgetManager;
	public RemoteViews remoteViews;
	/**
	 * Stays INVALID until read from the launching intent's extras.
	 */
	public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The result starts as cancelled so that backing out, or finishing early at the invalid id
		// check, tells the host the widget was not configured.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.activity_widget_configure);
		
		Spinner bookWidgetSpinner = findViewById(R.id.spinner_books);
		Button addWidgetButton = findViewById(R.id.btn_add_widget);
		Button cancelButton = (Button)findViewById(R.id.btn_cancel);
		TextView selectBookWidgetTextView = (TextView)findViewById(R.id.select_widget_no_book);
		
		List<SyncedBook> syncedBooks = AppContainer.readerPrefs.loadUserBooks(AppContainer.settings.getAuthenticatedAccountName());
		ArrayList<Book> downloadedBooks = new ArrayList<Book>();
		for (Book book : syncedBooks) {
			// Only books whose storage type is not NONE are offered.
			if (book.storageType != StorageType.NONE) {
				downloadedBooks.add(book);
			}
		}
		
		if (downloadedBooks.isEmpty()) {
			bookWidgetSpinner.setVisibility(View.INVISIBLE);
			selectBookWidgetTextView.setVisibility(View.VISIBLE);
			addWidgetButton.setVisibility(View.GONE);
		}
		else {
			BookSpinnerAdapter bookWidgetAdapter = new BookSpinnerAdapter();
			bookWidgetAdapter.books = downloadedBooks;
			// The blank entry is added after the adapter takes the list, but it is the same list
			// object, so the adapter sees it as the first item.
			downloadedBooks.add(0, new SyncedBook(""));
			
			bookWidgetSpinner.setAdapter(bookWidgetAdapter);
			bookWidgetSpinner.setOnItemSelectedListener(new BookSelectedListener(addWidgetButton));
			
			appWidgetManager = AppWidgetManager.getInstance(this);
			
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			}
			// Without a valid widget id there is nothing to configure, so the activity closes with
			// the cancelled result.
			if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				finish();
				return;
			}
			
			addWidgetButton.setOnClickListener(new ActionClickListener(this, 4, bookWidgetSpinner));
		}
		
		// The cancel button gets its listener in both branches, including when there are no books.
		cancelButton.setOnClickListener(new ClickHandler(24, this));
	}
}
