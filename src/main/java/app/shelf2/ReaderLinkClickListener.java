/*
 * Click handler for a cross-book link in the reader; both kinds open the entity's URL through an
 * ACTION_VIEW intent. Kind 0 records an AT Internet click event when cookies are allowed and may
 * append the folio of the first shown page to the URL. Any other kind records an exit through
 * MediaUtils, choosing the call by the cross-app code, and opens the URL unchanged. The callback
 * is cast to SyncCallback for kind 0 and to CrossBookCallback otherwise, so the caller must supply
 * the matching type.
 */
package app.shelf2;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.download.AppContainer;
import app.reader3.PageItem;
import app.sync.CrossBookCallback;
import app.sync.SyncCallback;
import app.util.MediaUtils;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Events;
import com.atinternet.tracker.Tracker;

import fr.pelnodex.pubreader.data.entity.CrossBookEntity;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

import fts.search.ElementRequest;

import java.util.ArrayList;

import org.readium.sdk.android.Container;

import retrofit.Callback;

public final class ReaderLinkClickListener implements View.OnClickListener {
    public final int kind;

    public final Callback callback;
    public final CrossBookEntity crossBook;

    public ReaderLinkClickListener(Callback callback, CrossBookEntity crossBook, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.crossBook = crossBook;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                final SyncCallback owner = (SyncCallback) callback;
                final ReaderActivity activity = (ReaderActivity) owner.owner;
                // When cookies are refused, tracking is skipped but the link still opens.
                if (MediaUtils.isCookiesAllowed(activity)) {
                    Tracker defaultTracker = ATInternet.getInstance().getDefaultTracker();
                    Events e = defaultTracker.Events();
                    // The request gets one click entry and is added under the exit event name
                    // before dispatch() sends the queued events.
                    ElementRequest view = new ElementRequest(11);
                    view.put("click", "imanuel");
                    e.add("click.exit", view);
                    defaultTracker.dispatch();
                }
                String link = crossBook.getUrl();
                // Append the folio of the first displayed page when known
                if (activity.readerFragment.annotationData != null && ((ArrayList) activity.readerFragment.annotationData.target).size() > 0) {
                    String idref = ((ArrayList<PageItem>) activity.readerFragment.annotationData.target).get(0).idRef;
                    // The spine item for the first page's idref comes from the default package of
                    // the container held by the download queue's current book.
                    String folio = androidx.appcompat.app.a_2.S(((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItem(idref));
                    if (!TextUtils.isEmpty(folio)) {
                        // The parameter is appended with "&", so the entity URL is expected to
                        // carry a query string already; "…?id=4" with folio "12" becomes
                        // "…?id=4&folio=12".
                        link = link + "&folio=" + folio;
                    }
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(link));
                activity.startActivity(i);
                break;
            }
            default:
                final CrossBookCallback owner = (CrossBookCallback) callback;
                // Putting the literal first avoids a NullPointerException on a null cross-app
                // code; null, like any other value, takes trackBbeExit.
                if ("ENSG".equals(AppContainer.downloadQueue.getCrossAppCode())) {
                    MediaUtils.trackLabExit((ReaderActivity) owner.owner);
                } else {
                    MediaUtils.trackBbeExit((ReaderActivity) owner.owner);
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(crossBook.getUrl()));
                ((ReaderActivity) owner.owner).startActivity(i);
        }
    }
}
