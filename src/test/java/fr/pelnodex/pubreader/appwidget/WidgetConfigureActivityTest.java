package fr.pelnodex.pubreader.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import app.download.AppContainer;
import app.download2.DeviceContext;
import app.download2.ShelfFixture;
import app.model.Book;

import backoffice.SampleData;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** A book widget placed on the home screen, configured with a downloaded book, then removed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = DeviceContext.class)
public class WidgetConfigureActivityTest {
    private static final String BOOK = SampleData.BOOKS[0];

    @BeforeClass
    public static void startServer() throws Exception {
        ShelfFixture.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ShelfFixture.stopServer();
    }

    @Test
    public void addLinksTheDownloadedBookToTheWidgetAndRemovalUnlinksIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShelfFixture.signIn(app);
        // The book must be on the device before the configuration screen opens, since the spinner
        // only lists downloaded books.
        ShelfFixture.putDownloaded(app, BOOK);
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        // With this on, each update rebuilds the widget view from the latest RemoteViews, so later
        // checks see only what the newest update put there.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int widgetId = widgets.createWidget(BookWidgetProvider.class, R.layout.widget_cover);

        // The launcher starts the configuration screen for the new widget.
        WidgetConfigureActivity activity = Robolectric.buildActivity(WidgetConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
                .setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner_books);
        // A blank row, then the one downloaded book (the other book of the user is not on the device).
        assertEquals(2, spinner.getCount());
        assertEquals(BOOK, ((Book) spinner.getItemAtPosition(1)).id);
        spinner.setSelection(1);
        // With the looper paused, the selection is not handled at once; the add button is enabled
        // only after that, so this waits up to 1000 ms.
        ShelfFixture.waitFor(() -> activity.findViewById(R.id.btn_add_widget).isEnabled(), 1000);
        activity.findViewById(R.id.btn_add_widget).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The launcher keeps the widget only when the result is RESULT_OK and carries the same
        // widget id.
        assertEquals(widgetId, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(BOOK, AppContainer.library.findBookByWidgetId(widgetId).id);

        // The widget shows the book's title and opens the book on tap.
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Mathématiques 6e", ((TextView) widget.findViewById(R.id.book_title)).getText().toString());
        widget.findViewById(R.id.book_widget).performClick();
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("the widget opens the book", open);
        assertEquals(app.getString(R.string.flavor_application_scheme) + "://openBookFromWidget/" + BOOK, open.getDataString());

        // The home screen redraws its widgets (after a restart: the initial layout, then an update).
        AppWidgetManager.getInstance(app).updateAppWidget(widgetId, new RemoteViews(app.getPackageName(), R.layout.widget_cover));
        app.sendBroadcast(toProvider(app, AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        // The condition never holds, so this only gives the broadcast 100 ms to be handled.
        ShelfFixture.waitFor(() -> false, 100);
        widget = widgets.getViewFor(widgetId);
        assertEquals("Mathématiques 6e", ((TextView) widget.findViewById(R.id.book_title)).getText().toString());
        widget.findViewById(R.id.book_widget).performClick();
        assertEquals(open.getDataString(), Shadows.shadowOf(app).getNextStartedActivity().getDataString());

        // The widget is removed from the home screen: the book is no longer linked to it.
        app.sendBroadcast(toProvider(app, AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // As above, this only leaves 100 ms for the deletion broadcast.
        ShelfFixture.waitFor(() -> false, 100);
        assertNull(AppContainer.library.findBookByWidgetId(widgetId));
        // After the widget is removed, the test expects the book's pagesRead to be -1.
        assertEquals(-1, AppContainer.library.findBookById(BOOK).pagesRead);
    }

    /** The home screen sends its widget broadcasts to the widget's provider by name. */
    private static Intent toProvider(Application app, String action) {
        return new Intent(action).setComponent(new ComponentName(app, BookWidgetProvider.class));
    }
}
