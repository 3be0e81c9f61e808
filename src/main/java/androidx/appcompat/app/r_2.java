package androidx.appcompat.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.x_2;

import app.annotation.ReaderPrefs;
import app.model.SyncedBook;
import app.reader2.ArticleFragment;
import app.reader2.NavigationDrawerFragment;
import app.reader2.ReaderFragment;
import app.reader3.LocalServer;
import app.shelf2.ReaderTask;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Container;

import reader.bridge.ReaderSession;

/**
 * The reader's UI-thread steps, by kind:
 * 2 the book is open (first: ReaderSession, second: ReaderPrefs kind 15 holding the progress
 * dialog and the activity): starts the local server and shows the book;
 * 4 an article page has loaded (first: ArticleFragment, second: the page's JSON, with its title);
 * 6 an article page asks for a place in the book (first: ArticleFragment, second: an open-page
 * request as JSON);
 * 12 shows a title in the reader's action bar (first: ReaderActivity, second: the title).
 */
public final class r_2 implements Runnable {
    public final Object first;
    public final int kind;
    public final Object second;

    public r_2(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                ReaderSession session = (ReaderSession) first;
                ReaderActivity activity = session.activity;
                ((ProgressDialog) ((ReaderPrefs) second).primary).dismiss();
                Container container = (Container) session.book.container;
                // EPub3.openBook gives no container for a file it cannot read.
                if (container == null) {
                    Toast.makeText(activity, R.string.reader_error_open_failed, Toast.LENGTH_LONG).show();
                    // The activity closes, and nothing below runs without a container.
                    activity.finish();
                    return;
                }
                LocalServer server = new LocalServer(activity, container.getDefaultPackage(), session);
                // The session holds the server before it is started.
                session.config = server;
                try {
                    server.start();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

                // The page to open: the one the intent names, else where the reader last was.
                Intent intent = activity.getIntent();
                String idref = intent.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_IDREF");
                String cfi = intent.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_CFI");
                String folio = intent.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_FOLIO");
                x_2 openPageRequest = null;
                // An idref wins over a folio, and a folio wins over the synced token. A CFI is
                // used only together with an idref, and an empty extra counts as absent.
                if (!TextUtils.isEmpty(idref)) {
                    openPageRequest = new x_2(idref, null, TextUtils.isEmpty(cfi) ? null : cfi, null, null, null, 3);
                } else if (!TextUtils.isEmpty(folio)) {
                    openPageRequest = NavigationDrawerFragment.findNavigationPointByTitle(folio);
                } else if (session.document instanceof SyncedBook && !TextUtils.isEmpty(((SyncedBook) session.document).token)) {
                    try {
                        // A token that is not valid JSON is logged, and the book then opens with
                        // no request.
                        openPageRequest = x_2.l(((SyncedBook) session.document).token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ReaderFragment readerFragment = new ReaderFragment();
                readerFragment.setArguments(BaseActivity.intentToFragmentArguments(intent));
                // This is null when neither the intent nor the synced token names a page.
                readerFragment.launchData = openPageRequest;
                // Swipes on the page turn it through the activity (LoadingListener).
                readerFragment.loadingListener = activity;
                activity.readerFragment = readerFragment;
                activity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, readerFragment)
                        .commit();

                new ReaderTask(activity, 3).run();
                // The options menu is rebuilt once the book is shown.
                activity.invalidateOptionsMenu();
                return;
            }
            case 4: {
                ArticleFragment fragment = (ArticleFragment) first;
                String title = "";
                try {
                    // optString gives "" when the key is missing. Invalid JSON also leaves the
                    // title empty.
                    title = new JSONObject((String) second).optString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fragment.pendingValue = title;
                // Embedded or detached fragments leave the activity title alone. The title is
                // still kept in pendingValue.
                if (!fragment.isEmbedded && fragment.getActivity() != null) {
                    fragment.getActivity().setTitle(title);
                }
                return;
            }
            case 6: {
                ArticleFragment fragment = (ArticleFragment) first;
                try {
                    // A request that is not valid JSON is logged, and no page is selected.
                    fragment.callbacks.onPageSelected(x_2.l((String) second));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            case 12: {
                ReaderActivity activity = (ReaderActivity) first;
                // With no custom action bar view, the title is dropped. A null title shows as
                // empty.
                if (activity.actionBarView != null) {
                    ((TextView) activity.actionBarView.findViewById(R.id.action_bar_custom_title))
                            .setText(second == null ? "" : second.toString());
                }
                return;
            }
            default:
                return;
        }
    }
}
