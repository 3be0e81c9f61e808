/*
 * Runs one of three reader jobs, picked by taskType, against the ReaderFragment held by the
 * BackgroundLoader. Type 0 ends the fragment's action mode unless a graphical annotation is
 * pending. Type 1 asks the web view's reader to bookmark the current page for the launcher UI,
 * then hides the loading indicator. Any other type resolves the fragment's page list into spine
 * items, may send one page-display event per page to AT Internet, and passes the full list to the
 * fragment's hostListener.
 */
package app.reader2;

import android.view.ActionMode;

import androidx.fragment.app.FragmentActivity;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Events;
import com.atinternet.tracker.Tracker;

import java.util.AbstractMap;
import java.util.ArrayList;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;

import app.util.MediaUtils;
import reader.bridge.ReaderSession;
import app.reader3.PageItem;
import app.download.AppContainer;
import app.annotation.ReaderPrefs;
import app.model.Book;
import fts.search.ElementRequest;

public final class ReaderTaskRunnable implements Runnable {

    public final int taskType;
    public final BackgroundLoader owner;

    public ReaderTaskRunnable(BackgroundLoader owner, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
    }

    @Override
    public final void run() {
        BackgroundLoader wrapper;
        ReaderPrefs readerPrefs;
        SpineItem spineItem;
        Book book;
        FragmentActivity contextualActivity;
        ArrayList trackedIds;
        String itemIdRef;
        Tracker defaultTracker;
        Events trackerEvents;
        AbstractMap trackerTaskParam;

        switch (this.taskType) {
            case 0:
                wrapper = this.owner;

                ReaderFragment fragment = wrapper.owner;
                ActionMode actionMode = fragment.actionMode;

                // A pending graphical annotation keeps the action mode open; with no action mode
                // there is nothing to end.
                if (actionMode != null && !fragment.graphicalAnnotationPending) {
                    actionMode.finish();
                }

                break;
            case 1:
                wrapper = this.owner;
                fragment = wrapper.owner;

                // The script passes the reader's bookmark of the current page to
                // window.LauncherUI.onLastOpenPageBookmark; the indicator is then hidden, 8 being
                // View.GONE.
                fragment.readerPresenter.webView.evaluate("window.LauncherUI.onLastOpenPageBookmark(ReadiumSDK.reader.bookmarkCurrentPage());");
                fragment.loadingIndicator.setVisibility(8);
                break;
            default:
                wrapper = this.owner;

                ArrayList<SpineItem> spineItems = new ArrayList<SpineItem>();
                ReaderFragment readerFragment = wrapper.owner;

                for (PageItem spineEntry : (ArrayList<PageItem>) readerFragment.annotationData.target) {
                    readerPrefs = AppContainer.downloadQueue.book;
                    // Each idRef is looked up in the publication's default package, giving one
                    // spine item per page item in the same order.
                    spineItem = ((Container) readerPrefs.container).getDefaultPackage().getSpineItem(spineEntry.idRef);

                    spineItems.add(spineItem);

                    // Slideshow pages are never tracked, and tracking also requires cookie consent.
                    if (!readerFragment.readerPresenter.editable) {
                        contextualActivity = readerFragment.getActivity();

                        book = AppContainer.downloadQueue.document;
                        String folio = androidx.appcompat.app.a_2.S(spineItem);

                        if (MediaUtils.isCookiesAllowed(contextualActivity)) {
                            trackedIds = MediaUtils.sharedList;
                            itemIdRef = spineEntry.idRef;

                            // Each idref is recorded once per process, because MediaUtils.sharedList
                            // holds the ids already sent. Revisiting a page sends no new event.
                            if (!trackedIds.contains(itemIdRef)) {
                                MediaUtils.sharedList.add(itemIdRef);
                                defaultTracker = ATInternet.getInstance().getDefaultTracker();
                                trackerEvents = defaultTracker.Events();

                                // Every value except the fixed "ressource" tag goes through
                                // sanitizeName; the event is dispatched per page, so three new
                                // pages mean three dispatches.
                                trackerTaskParam = new ElementRequest(8);
                                trackerTaskParam.put("page", MediaUtils.sanitizeName(book.title));
                                trackerTaskParam.put("page_chapter1", MediaUtils.sanitizeName(ReaderSession.getPublisher()));
                                trackerTaskParam.put("folio", MediaUtils.sanitizeName(folio));
                                trackerTaskParam.put("ressource", "page");
                                trackerTaskParam.put("idref", MediaUtils.sanitizeName(itemIdRef));

                                trackerEvents.add("page.display", trackerTaskParam);
                                defaultTracker.dispatch();
                            }
                        }
                    }
                }

                // Called once after the loop with every resolved spine item, whether or not it was
                // tracked.
                readerFragment.hostListener.onAnnotationsLoaded(spineItems);

                break;
        }
    }
}
