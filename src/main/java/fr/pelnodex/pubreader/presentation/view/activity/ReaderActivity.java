/*
 * Runs the book reader screen. onCreate builds a ReaderSession, publishes it as
 * AppContainer.downloadQueue and opens the EPUB on a background thread while a progress dialog
 * shows. Callbacks from the reader page, the drawer and search arrive through the implemented
 * listener interfaces. They send taps on cross resources to another book, an external app, a
 * downloaded file, an audio player or an article pushed onto pageStack. Each stacked
 * ArticleFragment has one fragment back-stack entry. Back navigation, page selection and menu
 * preparation read that stack together with isFullScreen and the overlay state, and onStop and
 * onDestroy tidy the per-book cache, search index and local server.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.r_2;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.x_2;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util3.AccountPrefs;
import app.shelf2.AudioPlayerTask;
import app.shelf2.DrawerToggleListener;
import app.shelf2.MultiActionDialogListener;
import app.shelf2.ReaderCallbacks;
import app.shelf2.ReaderTask;
import app.reader.adapter.SearchAutocompleteAdapter;
import app.reader.adapter.SearchResultAdapter;
import app.annotation.AnnotationRepository;
import app.annotation.ReaderPrefs;
import app.annotation.ShelfDispatcher;
import app.reader.http.ReaderHolder;
import app.reader.BookCache;
import app.download.AppContainer;
import app.download.BookAsyncTask;
import app.dialog.CookiesDialog;
import app.dialog.SlideshowDialog;
import fts.search.ElementRequest;
import fts.search.FtsException;
import links.Preconditions;
import app.listener.ListListener;
import app.listener.SelectionListener;
import app.model.Annotation;
import app.model.Book;
import app.model.DownloadStatus;
import app.model.SlideType;
import app.model.User;
import app.audio.player.MultiTrackPlayer;
import app.reader2.AnnotationCallbacks;
import app.reader2.AnnotationChangeListener;
import app.reader2.ArticleFragment;
import app.reader2.BrowserCallback;
import app.reader2.MenuUpdateRunnable;
import app.reader2.NavigationDrawerFragment;
import app.reader2.NavigationTableFragment;
import app.reader2.ReaderFragment;
import app.reader2.ResourceTableFragment;
import app.reader2.NavigationHost;
import app.di.AuthSession;
import app.reader3.LocalServer;
import app.reader3.PageItem;
import reader.bridge.AnnotationController;
import reader.bridge.DeferredTask;
import reader.bridge.ReaderSession;
import app.shelf.LoadingListener;
import app.shelf.view.BookRepository;
import app.util.MediaUtils;
import app.support.DismissClickListener;
import app.util2.AppUtils;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.MultiTracksAudioPlayerView;
import fr.pelnodex.pubreader.presentation.view.component.search.SearchView;

import java.io.File;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Events;
import com.atinternet.tracker.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;

public class ReaderActivity extends BaseActivity implements LoadingListener, AnnotationCallbacks, BrowserCallback, NavigationHost,
        AnnotationChangeListener, ListListener, SelectionListener {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Assigned only in onPrepareOptionsMenu, and only when the session's search index was opened
     * in onCreate, so it stays null for books without one.
     */
    public SearchView searchView;
    /**
     * Several methods below dereference this without a null check, so the reader fragment must be
     * set before page, back or article callbacks arrive.
     */
    public ReaderFragment readerFragment;
    /**
     * When true, onPrepareOptionsMenu hides the content actions and the summary and resources
     * buttons, and onBackPressed leaves fullscreen before doing anything else; exitFullscreen
     * resets it.
     */
    public boolean isFullScreen = false;
    /**
     * Looked up in onCreate; every article push or pop and every page selection closes its
     * drawers, so a drawer never stays open over a newly shown page.
     */
    public DrawerLayout drawerLayout;
    /**
     * isOverlayShown treats the overlay as visible exactly when this container is attached to a
     * window; null means no overlay.
     */
    public FrameLayout overlayContainer;

    // Pile de ArticleFragment, une entrée par article ouvert
    public final Stack<ArticleFragment> pageStack = new Stack<>();

    /**
     * Receives the table-of-contents highlight and the folio label from onPageLoaded, onError and
     * onAnnotationsLoaded.
     */
    public NavigationDrawerFragment navigationDrawer;
    /**
     * The resources button is made visible only when setIncludeCrossBbm(true) on this fragment
     * returns true; a null fragment leaves the button as it was.
     */
    public ResourceTableFragment tableFragment;
    /**
     * Both come from the custom action bar view inflated in onCreate; onPrepareOptionsMenu shows,
     * hides and enables them on every menu rebuild.
     */
    public Button summaryButton, resourcesButton;
    /**
     * pendingView is removed from its parent and cleared when fullscreen ends.
     */
    public View overlayView, pendingView;
    /**
     * Inflated once and reattached as the custom action bar view on every onPrepareOptionsMenu;
     * its title view also supplies the slide title in the slideshow action.
     */
    public View actionBarView;
    /**
     * Created in onCreate so results survive the SearchView, which is fetched again and rewired on
     * every menu rebuild.
     */
    public SearchResultAdapter searchResultAdapter;

    /**
     * onItems appends tracks to this player rather than replacing them, so repeated deliveries
     * accumulate in its list.
     */
    public MultiTrackPlayer audioPlayer;
    public MultiTracksAudioPlayerView audioPlayerView;

    /**
     * Together with lastQuery and lastResults, restored into the search view on menu rebuild when
     * the query is non-empty and the results are not null.
     */
    public int lastResultCount;
    public String lastQuery;
    public List lastResults;

    /** The cross resources of the current page that the user can open. */
    public ArrayList<ResourceEntity> crossResources = new ArrayList<>();

    /**
     * Packs every argument as an extra under reader-specific keys; onCreate reads the user and
     * book ids, and onBackPressed reads the cross-resource flag to decide whether back returns
     * result 500.
     */
    public static Intent createIntent(Activity activity, String bookId, String userId, String epubFilePath, String idref,
                                      String cfi, String folio, String openModeValue, boolean openCrossResource) {
        Intent sendIntent = new Intent(activity, ReaderActivity.class);
        sendIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_BOOK_ID", bookId);
        sendIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_USER_ID", userId);
        sendIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_EPUB_PATH", epubFilePath);
        sendIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_IDREF", idref);
        sendIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_CFI", cfi);
        sendIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_FOLIO", folio);
        sendIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_OPEN_MODE", openModeValue);
        sendIntent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_CROSS_RESOURCE", openCrossResource);
        return sendIntent;
    }

    /**
     * Opens an external application resource. The title for tracking comes from the first entry of
     * flatList whose id equals ean13 and stays empty when none matches. The user's own list of
     * external books then decides whether the app URL gets the encrypted user id or the plain
     * externalResource link is opened.
     */
    @Override
    public void onAnnotationUpdated(String appUrl, String ean13, String externalResource, List resources, List states) {

        // The user is loaded for the signed-in account name; its externalBooks list decides which
        // branch runs below.
        User user = AppContainer.config.loadUserData(AppContainer.settings.getAuthenticatedAccountName());

        ResourceEntity resourceEntity = androidx.appcompat.app.a_2.d0(new ArrayList(), new ArrayList(), false, true, true);

        String title = "";
        ArrayList<NavigationElement> flatList = new ArrayList<>();
        androidx.appcompat.app.a_2.A(resourceEntity, flatList);
        ResourceEntity result = null;
        for (Iterator<NavigationElement> it = flatList.iterator(); it.hasNext(); ) {
            ResourceEntity item = (ResourceEntity) it.next();
            if (item.getId().equals(ean13)) {
                result = item;
                break;
            }
        }
        if (result != null) {
            title = result.getTitle();
        }

        // The display is recorded with type "external" before any intent is started, so it is
        // logged even when nothing can open the URL.
        MediaUtils.trackPageDisplay(this, AppContainer.downloadQueue.document, AppContainer.downloadQueue.book,
                "external", ean13, title, (AbstractList) resources, (AbstractList) states);

        // An app the user owns is launched through appUrl with the user id attached; for other
        // apps only the resource's own link is tried.
        if (user.externalBooks != null && user.externalBooks.contains(ean13)) {

            String userId = AppContainer.settings.getAuthenticatedAccountName();

            // the encrypted user id is passed to the external application
            final String key = AccountPrefs.buildBaseKey();
            Uri uri = null;
            // Without a key, or if encryption throws, uri stays null and no VIEW intent is
            // started.
            if (!TextUtils.isEmpty(key)) {
                try {
                    byte[] encrypted = AccountPrefs.encryptAes(key, userId.getBytes());
                    // NO_WRAP keeps the Base64 text on a single line, so it sits inside one query
                    // value instead of breaking the URL.
                    String params = Base64.encodeToString(encrypted, Base64.NO_WRAP);
                    // Exactly one separator precedes the new parameters: a URL without "?" gets
                    // "?", one with a query not ending in "&" gets "&", and one already ending in
                    // "&" gets nothing before ean13, u and ctxt are appended.
                    if (!appUrl.contains("?")) {
                        appUrl = appUrl.concat("?");
                    } else if (!appUrl.substring(appUrl.length() - 1).equals("&")) {
                        appUrl = appUrl.concat("&");
                    }
                    appUrl += "ean13=" + ean13;
                    appUrl += "&u=" + params;
                    appUrl += "&ctxt=tablet";
                    uri = Uri.parse(appUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (uri != null) {
                // A missing handler for the URI raises ActivityNotFoundException, which is
                // printed, so the reader stays open with nothing launched.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Without ownership, only a non-empty externalResource is opened, as a plain VIEW
            // intent carrying no user data.
            if (!TextUtils.isEmpty(externalResource)) {
                Uri uri = Uri.parse(externalResource);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        }
    }

    @Override
    public void onAnnotationRemoved(String s) {
        // The page sends the cross resources it shows (a JSON array of resources); the ones the
        // user can open are kept: books of the user, external apps the user has, or resources
        // with an external link.
        ArrayList<ResourceEntity> resources = new Gson().fromJson(s, new TypeToken<ArrayList<ResourceEntity>>() {
        }.getType());
        // Ownership checks below use this user: books through loadUserBook with its userId, apps
        // through its externalBooks list.
        User user = AppContainer.config.loadUserData(AppContainer.settings.getAuthenticatedAccountName());
        ArrayList<ResourceEntity> openable = new ArrayList<>();
        // When Gson yields null, as it does for empty input, no resource passes and crossResources
        // becomes an empty list rather than keeping older entries.
        if (resources != null) {
            for (ResourceEntity resource : resources) {
                // A book resource is kept only when loadUserBook finds that book for this user.
                if ("pelnodex-open-epub".equals(resource.getType())) {
                    if (AppContainer.readerPrefs.loadUserBook(resource.getId(), user.userId) != null) {
                        openable.add(resource);
                    }
                } else if ("pelnodex-open-app".equals(resource.getType())) {
                    if (user.externalBooks != null && user.externalBooks.contains(resource.getId())) {
                        openable.add(resource);
                    }
                } else if (!TextUtils.isEmpty(resource.getResExp())) {
                    openable.add(resource);
                }
            }
        }
        // Replaced as a whole, so the list always reflects the last set of resources the page
        // reported.
        crossResources = openable;
    }

    @Override
    public void onReady() {
        // The reader reports it is ready, so any overlay laid over it is taken away.
        hideOverlay();
    }

    @Override
    public void onDone() {
        // No more tracks are coming, so the player view is disabled.
        audioPlayerView.setEnabled(false);
    }

    @Override
    public void onItems(List items) {
        // Tracks are appended, the player refreshes its track list, and only then is the view
        // enabled, so the control never acts on a stale list.
        audioPlayer.tracks.addAll(items);
        audioPlayer.refreshTracks();
        audioPlayerView.setEnabled(true);
    }

    @Override
    public void onPageLoaded(String title) {
        // The drawer's contents fragment keeps the highlight; a null title is stored as an empty
        // string so the highlight fields are never null.
        NavigationTableFragment navigationTable = navigationDrawer.getTocFragment();
        if (title == null) {
            navigationTable.highlightFragment = "";
        } else {
            navigationTable.highlightFragment = title;
        }
        // Before the contents adapter exists nothing is redrawn or scrolled; the stored highlight
        // is used when the list is built.
        if (navigationTable.tocAdapter != null) {
            navigationTable.tocAdapter.notifyDataSetChanged();
            int currentPosition = navigationTable.tocAdapter.findPositionForHref(navigationTable.highlightHref,
                    navigationTable.highlightFragment);
            // findPositionForHref returns -1 when no row matches both highlightHref and
            // highlightFragment, and the list is then left where it is.
            if (currentPosition != -1) {
                navigationTable.tocListView.smoothScrollToPosition(currentPosition);
            }
        }
    }

    @Override
    public void onError(String s) {
        // The received string goes to the drawer folio via setFolio with true, whereas
        // onAnnotationsLoaded passes false.
        navigationDrawer.setFolio(s, true);
    }

    @Override
    public void onAnnotationsLoaded(ArrayList allResources) {

        Objects.toString(allResources);

        NavigationDrawerFragment drawer = navigationDrawer;
        // The first visible spine item anchors everything below; the list must hold at least one
        // item, since get(0) throws on an empty one.
        String href = ((SpineItem) allResources.get(0)).getHref();
        NavigationTableFragment navigationTable = drawer.getTocFragment();
        ArrayList<NavigationElement> elements = new ArrayList<>();
        // The whole table of contents is flattened into one list so nested entries are checked
        // too.
        NavigationTableFragment.collectNavigationElements(navigationTable.getTableOfContents2(), elements);
        ArrayList<String> anchors = new ArrayList<>();
        for (NavigationElement element : elements) {
            if (element instanceof NavigationPoint) {
                // A point "ch1.xhtml#s2" on page "ch1.xhtml" adds "s2"; "ch1.xhtml" alone splits
                // into one part and is skipped, and points in other files are skipped as well.
                String[] parts = ((NavigationPoint) element).getContent().split("#");
                if (parts.length == 2 && parts[0].equals(href)) {
                    anchors.add(parts[1]);
                }
            }
        }
        NavigationTableFragment tocFragment = navigationDrawer.getTocFragment();
        ArrayList<NavigationElement> allElements = new ArrayList<>();
        NavigationTableFragment.collectNavigationElements(tocFragment.getTableOfContents2(), allElements);
        // A set drops duplicates, so three points in the same file add one href; the order sent to
        // the page follows set iteration.
        HashSet<String> srcHrefs = new HashSet<>();
        for (NavigationElement element : allElements) {
            if (element instanceof NavigationPoint) {
                srcHrefs.add(((NavigationPoint) element).getContent().split("#")[0]);
            }
        }
        ArrayList<String> srcHrefList = new ArrayList<>();
        srcHrefList.addAll(srcHrefs);
        ReaderHolder webView = readerFragment.readerPresenter.webView;
        new JSONArray(srcHrefList).toString();
        // JSONArray's toString yields a JavaScript array literal of the hrefs, inlined into the
        // script; the answer comes back through window.LauncherUI.onNearestSrcHrefFound, not as a
        // return value here.
        webView.evaluate("window.LauncherUI.onNearestSrcHrefFound(ReadiumSDK.tocHighlighting.getClosestSrcHref("
                + new JSONArray(srcHrefList) + "));");
        ReaderHolder anchorWebView = readerFragment.readerPresenter.webView;
        new JSONArray(anchors).toString();
        // Same round trip for the anchors of the current file, answered through
        // onNearestAnchorFound.
        anchorWebView.evaluate("window.LauncherUI.onNearestAnchorFound(ReadiumSDK.tocHighlighting.getClosestAnchorId("
                + new JSONArray(anchors) + "));");
        navigationDrawer.setFolio(((SpineItem) allResources.get(0)).getHref(), false);

        // folio label of the visible page(s)
        NavigationDrawerFragment folioDrawer = navigationDrawer;
        String folio = "";
        String firstFolio;
        // Folio labels for up to two visible pages are looked up by spine idref; a missing page or
        // missing label gives an empty string.
        if (allResources.size() >= 1) {
            firstFolio = NavigationDrawerFragment.getTitleForSpineItem(((SpineItem) allResources.get(0)).getIdRef());
        } else {
            firstFolio = "";
        }
        String secondFolio;
        if (allResources.size() >= 2) {
            secondFolio = NavigationDrawerFragment.getTitleForSpineItem(((SpineItem) allResources.get(1)).getIdRef());
        } else {
            secondFolio = "";
        }
        // With labels "12" and "13" the text is "12 - 13" and the key "12"; with only one label,
        // that label is both key and text.
        if (!TextUtils.isEmpty(firstFolio) && !TextUtils.isEmpty(secondFolio)) {
            folioDrawer.folioKey = firstFolio;
            folio = firstFolio + " - " + secondFolio;
        } else if (!TextUtils.isEmpty(firstFolio)) {
            folioDrawer.folioKey = firstFolio;
            folio = firstFolio;
        } else if (!TextUtils.isEmpty(secondFolio)) {
            folioDrawer.folioKey = secondFolio;
            folio = secondFolio;
        }
        // When neither page has a label, the drawer keeps its previous folio key and text.
        if (!TextUtils.isEmpty(folio)) {
            folioDrawer.folioText = folio;
            folioDrawer.folioEdit.setText(folio);
        }
    }

    @Override
    public void onAnnotationChanged(Annotation annotation) {
        annotation.toString();
        // A changed annotation is selected in the reader fragment so the page shows it.
        readerFragment.selectAnnotation(annotation);
    }

    @Override
    public void onAnnotationsFetched(String index, ArrayList annotations, String articleType) {

        Objects.toString(annotations);

        // The index is passed to x_2.h, and the result is opened as an article with the fetched
        // annotations as its navigation list and no tracking lists.
        x_2 pageRequest = x_2.h(index);
        openArticle(pageRequest, annotations, articleType, null, null);
    }

    @Override
    public void onLoadingHidden() {
        // With an article on top, the swipe is handed to that article through MenuUpdateRunnable
        // with 0 on its activity's UI thread; otherwise the book itself turns to the left page.
        if (pageStack.size() > 0) {
            ArticleFragment topFragment = pageStack.peek();
            Activity activity = topFragment.getActivity();
            activity.runOnUiThread(new MenuUpdateRunnable(topFragment, 0));
        } else {

            readerFragment.readerPresenter.webView.evaluate("ReadiumSDK.reader.openPageLeft();");
        }
    }

    @Override
    public void onLoadingShown() {

        // Mirror of onLoadingHidden: the top article gets MenuUpdateRunnable with 1, or the book
        // turns to the right page.
        if (pageStack.size() > 0) {
            ArticleFragment topFragment = pageStack.peek();
            Activity activity = topFragment.getActivity();
            activity.runOnUiThread(new MenuUpdateRunnable(topFragment, 1));
        } else {

            readerFragment.readerPresenter.webView.evaluate("ReadiumSDK.reader.openPageRight();");
        }
    }

    @Override
    public void onTextAnnotationAdded(String s, String s2, List features, List states) {

        // s is made relative to the package base path and stripped of its parent prefix to give
        // the resource's path inside the book; s2 is stripped the same way and used to find the
        // spine item.
        String appUrl = AppUtils.stripParentPrefix(AppUtils.toRelativePath(s,
                ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getBasePath(), false));
        String ean13 = AppUtils.stripParentPrefix(s2);

        // Local storage directory
        final File dir = getExternalCacheDir();

        // Create local file object
        File pdfAnnotationFile = new File(dir + "/" + AppContainer.downloadQueue.document.isbn + "_"
                + Integer.toHexString(appUrl.hashCode()) + "_" + appUrl.substring(appUrl.lastIndexOf("/") + 1));

        SpineItem spineItem = AccountPrefs.findSpineItemByHref(ean13,
                ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItems());
        // A resource outside the spine gives a null idRef, and the display is still tracked with
        // it.
        String idRef = spineItem != null ? spineItem.getIdRef() : null;

        // The title is looked up by href in the map returned by a_2.T, and can be null when the
        // map has no entry.
        MediaUtils.trackPageDisplay(this, AppContainer.downloadQueue.document, AppContainer.downloadQueue.book, "file", idRef,
                (String) androidx.appcompat.app.a_2.T().get(ean13), (AbstractList) features, (AbstractList) states);

        // The file is cached in the external cache directory under a name built from the book, the
        // resource path and its last path segment, so each resource has its own cache entry.
        if (!pdfAnnotationFile.exists()) {
            // File is not cached: retrieve it from remote URL
            BookAsyncTask downloadFileTask = new BookAsyncTask(this, appUrl, pdfAnnotationFile, 3);
            // The download runs asynchronously and this method returns at once; nothing is opened
            // here on that path.
            downloadFileTask.execute();
        } else {
            // File is locally cached
            try {
                Intent communityIntent = ReaderResourceActivity.createFileViewIntent(this, pdfAnnotationFile);
                startActivity(communityIntent);
            } catch (ActivityNotFoundException e) {
                showOpenWithDialog(pdfAnnotationFile);
            } catch (IOException io) {
                // A failure building the view intent is only printed; the user sees nothing.
                io.printStackTrace();
            }
        }
    }

    /**
     * Opens a downloaded resource file with the application that handles its type, or offers to
     * find one.
     */
    public void openExternally(File file) {
        try {
            // Same intent and fallback as the cached branch of onTextAnnotationAdded, for a file
            // that is already on disk.
            startActivity(ReaderResourceActivity.createFileViewIntent(this, file));
        } catch (ActivityNotFoundException e) {
            showOpenWithDialog(file);
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    /**
     * Display a dialog to install an APK to open a particular file.
     *
     * @param pdfFile The file to open.
     */
    public void showOpenWithDialog(final File pdfFile) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://search?q=" + Uri.encode("test")));
        // an application is able to handle the market intent
        if (getPackageManager().queryIntentActivities(marketIntent, 0).size() > 0) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.reader_application_missing);
            alertDialogBuilder.setMessage(R.string.reader_application_install_app);
            // The positive button hands the file to MultiActionDialogListener with action 0; a
            // null negative listener just dismisses the dialog.
            alertDialogBuilder.setPositiveButton(R.string.reader_application_look_on_play_store, new MultiActionDialogListener(this, 0, pdfFile));
            alertDialogBuilder.setNegativeButton(R.string.later, null);

            AlertDialog alertDialog = alertDialogBuilder.create();
            // Showing Alert Message
            alertDialog.show();
        } else {
            // no store application was found
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.reader_application_missing);
            alertDialogBuilder.setMessage(R.string.reader_application_install_app);
            // Only an acknowledgement button is offered, since there is no store to send the user
            // to.
            alertDialogBuilder.setNeutralButton(R.string.ok, null);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onHighlightsAdded(String uri, List features, List states) {
        // The overlay is removed first so it is not still covering the reader when the user
        // returns from the resource screen.
        if (isOverlayShown()) {
            hideOverlay();
        }
        // The URI opens in the resource screen as a PDF, started for result with code 100, which
        // onActivityResult does not act on.
        Intent communityIntent = ReaderResourceActivity.createResourceIntent(this, uri, "pelnodex-open-pdf",
                (AbstractList) features, (AbstractList) states);
        startActivityForResult(communityIntent, 100);
    }

    @Override
    public void onNoteAdded(String uri, String type, List features, List states) {
        if (isOverlayShown()) {
            hideOverlay();
        }
        // Same as onHighlightsAdded but with the caller's type and started without waiting for a
        // result.
        Intent communityIntent = ReaderResourceActivity.createResourceIntent(this, uri, type,
                (AbstractList) features, (AbstractList) states);
        startActivity(communityIntent);
    }

    @Override
    public void onNavigate(String eanIsbn, String folio) {

        String userId = AppContainer.settings.getAuthenticatedAccountName();
        // Only books known for this user count; an unknown id ends the method without any message.
        Book book = AppContainer.readerPrefs.loadUserBook(eanIsbn, userId);

        // tap on a cross reference
        // if the book is downloaded, the result asks for opening it at the folio.
        // Otherwise, an alert is displayed.
        if (book != null && androidx.appcompat.app.a_2.L(this, book.isbn, book.isOnSdCard()).exists()) {
            Intent result = new Intent();
            result.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_BOOK_ID", eanIsbn);
            result.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_FOLIO", folio);
            // Result 400 with the book id and folio hands the jump to whichever activity started
            // this reader, which then finishes.
            setResult(400, result);
            finish();
        } else {

            if (book == null) {
                return;
            }

            // Book is not downloaded -> ALERT
            if (book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_RUNNING) {
                // the download is in progress
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_cross_in_download_title)
                        .setMessage(R.string.dialog_cross_in_download_message)
                        .setPositiveButton(R.string.ok, new DismissClickListener(4))
                        .create()
                        .show();
            } else {
                // the download is not in progress
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_cross_need_download_title)
                        .setMessage(getString(R.string.dialog_cross_need_download_message, book.title))
                        .setPositiveButton(R.string.ok, new DismissClickListener(5))
                        .create()
                        .show();
            }
        }
    }

    @Override
    public void onSelected(String ean13, ArrayList href, String idref, AbstractList annotations, AbstractList pdfPages) {

        // redirect to callback
        onSelectionAnnotationsChanged(ean13, false, href, idref, annotations, pdfPages);
    }

    @Override
    public void onSelectionAnnotationsChanged(String audioSample, boolean isAudioSelection, ArrayList href, String idref, List annotations,
                                              List pdfPages) {

        Objects.toString(href);

        List<SpineItem> spineItems = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItems();

        // The local server's origin with the current LocalServer.port is removed so the rest
        // matches spine hrefs; a reference from another origin is searched as it is.
        SpineItem spineItem = AccountPrefs.findSpineItemByHref(idref.replace("http://127.0.0.1:" + LocalServer.port + "/", ""), spineItems);
        String textRef = spineItem != null ? spineItem.getIdRef() : null;

        // The display is recorded as "audio" with the spine idref, or null when no spine item
        // matches.
        MediaUtils.trackPageDisplay(this, AppContainer.downloadQueue.document, AppContainer.downloadQueue.book,
                "audio", textRef, audioSample, (AbstractList) annotations, (AbstractList) pdfPages);

        // start audio playback
        this.runOnUiThread(new AudioPlayerTask(this, audioSample, isAudioSelection, href, idref));
    }

    @Override
    public void showResource(ResourceEntity resourceEntity, AbstractList annotations, AbstractList config) {

        String type = resourceEntity.getType();
        String title = resourceEntity.getTitle();

        // Dispatch by type: a book goes to onNavigate and an app to onAnnotationUpdated; every
        // other type needs a non-empty href, and with an empty href nothing happens.
        if (TextUtils.equals(resourceEntity.getType(), "pelnodex-open-epub")) {

            onNavigate(resourceEntity.getId(), resourceEntity.getFolio());

        } else if (TextUtils.equals(resourceEntity.getType(), "pelnodex-open-app")) {

            // get app
            String packageName = resourceEntity.getApp();

            String appId = resourceEntity.getId();

            resourceEntity.useApp();

            // The getApp value becomes the appUrl that onAnnotationUpdated extends with query
            // parameters, and getResExp is the fallback link for users who do not own the app.
            onAnnotationUpdated(packageName, appId, resourceEntity.getResExp(), annotations, config);

        } else if (!resourceEntity.getHref().equals("")) {

            // A non-empty PDF path wins over the declared type, so any resource with a PDF opens
            // as one.
            if (!resourceEntity.getPdf().equals("")) {
                onHighlightsAdded(resourceEntity.getPdf(), annotations, config);
            } else if (TextUtils.equals(resourceEntity.getType(), "pelnodex-open-article")) {
                x_2 pageRequest;
                pageRequest = x_2.g(resourceEntity.getHref(), resourceEntity.getSourceHref());
                // The article request built from the href and source href opens with no navigation
                // list but with the tracking lists.
                openArticle(pageRequest, null, resourceEntity.getArticleType(), annotations, config);

            } else if (TextUtils.equals(resourceEntity.getType(), "pelnodex-open-audio")) {
                BookAsyncTask downloadFileTask = new BookAsyncTask(this, annotations, config);
                // The audio href is fetched from the local server on the current port, and the
                // href itself is passed as the second argument.
                downloadFileTask.execute("http://127.0.0.1:" + LocalServer.port + "/" + resourceEntity.getHref(),
                        resourceEntity.getHref());

            } else if (TextUtils.equals(resourceEntity.getType(), "pelnodex-open-url")) {

                User user = AppContainer.config.loadUserData(AppContainer.settings.getAuthenticatedAccountName());
                String originalHref = resourceEntity.getHref();
                String actionType = "hyperlink";

                // URLs matching one of the user's patterns open as streaming for that user; all
                // others open as hyperlinks.
                if (AccountPrefs.matchesAnyPattern(originalHref, user) == true) {
                    Preconditions.openStreaming(this, originalHref, user);
                    actionType = "streaming";

                } else {

                    boolean backDoor = false;
                    final String key = user.syncKey;
                    // With a non-empty syncKey the link is rewritten by buildUrl for this user and
                    // book, and openHyperlink is told so through backDoor.
                    if (!TextUtils.isEmpty(key)) {
                        originalHref = AccountPrefs.buildUrl(originalHref, user, AppContainer.downloadQueue.document);
                        backDoor = true;
                    }

                    Preconditions.openHyperlink(this, originalHref, backDoor);
                }

                // Tracking uses the resource's original href, not the rewritten one, with
                // "streaming" or "hyperlink" as the action.
                MediaUtils.trackPageDisplay(this, AppContainer.downloadQueue.document, AppContainer.downloadQueue.book,
                        actionType, resourceEntity.getHref(), resourceEntity.getTitle(), annotations, config);

            } else if (TextUtils.equals(resourceEntity.getType(), "pelnodex-open-external")) {
                // The external resource address plays the role of s and the href of s2 in
                // onTextAnnotationAdded, which downloads or opens the cached file.
                onTextAnnotationAdded(resourceEntity.getExternalResource(), resourceEntity.getHref(), annotations, config);

            } else {
                // Any other type with an href opens in the resource screen with its own type.
                onNoteAdded(resourceEntity.getHref(), resourceEntity.getType(), annotations, config);
            }
        }
    }

    @Override
    public void onPageSelected(x_2 target) {
        // Clear all fragments from page stack
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A copy is iterated because pageStack is changed inside the loop; each removed article
        // also pops its own back-stack entry, pushed in pushArticleFragment.
        for (Fragment fragment : new ArrayList<>(pageStack)) {
            transaction.remove(fragment);
            manager.popBackStack();
            pageStack.remove(fragment);
        }
        // The stack is empty after the loop, so the reader becomes the visible fragment again.
        readerFragment.setUserVisibleHint(pageStack.isEmpty());
        transaction.commit();
        drawerLayout.closeDrawers();
        if (isOverlayShown()) {
            hideOverlay();
        }
        if (readerFragment != null) {
            // The book page opens only after every article is gone, the drawers are closed and the
            // overlay is hidden.
            readerFragment.readerPresenter.webView.openPage(target);
        }
    }

    // region Activity Life-cycle events
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The "keep_screen_on" preference defaults to false; when set, the window flag stops the
        // screen from sleeping while reading.
        boolean keepScreenOn = sharedPreferences.getBoolean("keep_screen_on", false);
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Both ids come from the extras written by createIntent.
        String userId = getIntent().getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_USER_ID");
        String eanIsbn = getIntent().getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_BOOK_ID");

        setContentView(R.layout.reader_activity);

        // Attach a Toolbar to the activity so that it can look like an ActionBar
        Toolbar toolbar = findViewById(R.id.reader_toolbar);
        setSupportActionBar(toolbar);

        // Custom action bar view from abc_summary.xml, holding the summary and resources buttons
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent so onPrepareOptionsMenu can later hand it to the action bar as
        // its custom view.
        actionBarView = inflater.inflate(R.layout.abc_summary, null);

        summaryButton = actionBarView.findViewById(R.id.action_bar_summary_btn);
        // One listener class serves both buttons, told apart by its second argument.
        summaryButton.setOnClickListener(new DrawerToggleListener(this, 1));

        resourcesButton = actionBarView.findViewById(R.id.action_bar_resources_btn);
        resourcesButton.setOnClickListener(new DrawerToggleListener(this, 2));

        // ask android to show the main icon in the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("");
        }

        // ... and saving it for later use
        this.drawerLayout = findViewById(R.id.drawer_layout);

        if (drawerLayout != null) {
            // a nice shadow is added to the drawer
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, 8388611);
        }

        // Restore title
        if (getIntent().hasExtra(Intent.EXTRA_TITLE)) {
            this.setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        }

        /*
         * searchView init to restore last search if necesary
         */
        searchResultAdapter = new SearchResultAdapter(this);

        // With a user id the user's copy of the book is loaded, otherwise the library copy; the
        // code after this uses book without a null check.
        Book book = !TextUtils.isEmpty(userId) ?
                AppContainer.readerPrefs.loadUserBook(eanIsbn, userId) :
                AppContainer.library.findBookById(eanIsbn);

        final ReaderSession queue = new ReaderSession(this);

        if (queue.document == null) {
            queue.document = book;
        }

        queue.navigator = new AuthSession(1);

        // The path returned by a_2.P for this book is kept in navigator.accountManager; when that
        // file exists a BookCache is opened on it and loading is set, which later makes the search
        // menu item visible.
        queue.navigator.accountManager = androidx.appcompat.app.a_2.P(this, book.isbn, book.isOnSdCard()).getPath();

        if (new File((String) queue.navigator.accountManager).exists()) {

            try {
                queue.navigator.target = new BookCache((String) queue.navigator.accountManager);
                queue.navigator.loading = true;
            } catch (FtsException e) {
                e.getLocalizedMessage();

                e.printStackTrace();
            }
        } else {
            // Without that file, loading is false so search stays hidden, and any cache already
            // held by the navigator is closed.
            queue.navigator.loading = false;
            queue.navigator.context = null;

            BookCache cache = (BookCache) queue.navigator.target;
            if (cache != null) {
                try {
                    cache.close();
                } catch (FtsException e) {
                    e.printStackTrace();
                }
            }
        }

        // Both stores carry the book id and the user id so later lookups are scoped to this book
        // and user.
        queue.settingsStore = new AnnotationRepository(9, false);
        queue.settingsStore.delegate = new ArrayList<>();
        queue.settingsStore.first = eanIsbn;
        queue.settingsStore.second = userId;
        ShelfDispatcher annotations = new ShelfDispatcher();
        new ArrayList<>();
        annotations.primary = eanIsbn;
        annotations.secondary = userId;
        queue.annotations = annotations;
        // From here on the rest of this class reads the session through
        // AppContainer.downloadQueue, including onStop and onDestroy.
        AppContainer.downloadQueue = queue;

        // An indeterminate, non-cancelable dialog stays up while the book opens; it is handed to
        // ReaderPrefs along with this activity.
        ProgressDialog progressDialog = ProgressDialog.show(this, book.title, getString(R.string.shelf_message_book_open_in_progress), true, false);

        ReaderSession session = AppContainer.downloadQueue;
        ReaderPrefs readerPrefs = new ReaderPrefs(this, progressDialog, 15, false);
        File epubFile = androidx.appcompat.app.a_2.M(session.activity, session.document);
        File extractDirectory = androidx.appcompat.app.a_2.O(session.activity, session.document.isbn, session.document.isOnSdCard());
        // The book is opened by DeferredTask on its own thread so the UI thread stays free; it
        // receives the session, the EPUB file, its extraction folder and the preferences object.
        if (epubFile.exists()) {
            // open the book in a background thread
            new Thread(new DeferredTask(session, epubFile, extractDirectory, readerPrefs, 0)).start();
        } else {
            epubFile.getPath();
            // A missing EPUB ends the reader at once with a message.
            Toast.makeText(this, R.string.reader_error_file_not_found, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu exists until the session reports the book is opened; returning false keeps the
        // menu hidden.
        if (AppContainer.downloadQueue.opened == false) {
            return false;
        }

        menu.clear();
        // inflate menu defined in menu_reader_activity
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_reader_activity, menu);

        // MenuBuilder is AppCompat's menu class, and setOptionalIconsVisible makes overflow items
        // show their icons.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }

        return true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {

        ReaderSession queue = AppContainer.downloadQueue;

        File f = null;

        // Each book has its own folder, named by its isbn, under the app's internal cache
        // directory.
        String folder = queue.document.isbn;

        final File cacheDir = getCacheDir();
        if (cacheDir != null) {
            f = new File(cacheDir, folder);
            // mkdirs creates the folder when missing, so whenever the cache directory exists the
            // check below passes and the folder goes to a_2.r.
            f.mkdirs();
        }
        if (f != null && f.exists()) {
            androidx.appcompat.app.a_2.r(f);
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {

        ReaderSession queue = AppContainer.downloadQueue;

        if (queue.navigator != null) {
            // Throwable is caught so a failure closing the search cache still lets the local
            // server be stopped below.
            try {
                BookCache cache = (BookCache) queue.navigator.target;
                if (cache != null) {
                    cache.close();
                }
                // The navigator is marked as having no loaded index, matching the state onCreate
                // sets when no index file exists.
                queue.navigator.loading = false;
                queue.navigator.context = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        LocalServer server = queue.config;
        if (server != null) {
            server.stop();
        }

        super.onDestroy();
    }

    // reload the pending graphical annotation on configuration changes
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Objects.toString(newConfig);

        // The pending graphical annotation is reloaded only when one is pending and the reader
        // fragment exists, before the superclass handles the change.
        if (readerFragment != null && readerFragment.graphicalAnnotationPending) {
            readerFragment.load();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Objects.toString(bundle.get(key));
                }
            }
        }

        // Code 300 matches the personal space and annotation list screens started from
        // onOptionsItemSelected; an annotation id in their result selects that annotation in the
        // reader.
        if (requestCode == 300) {
            if (data != null) {
                if (data.hasExtra("extra_annotation_id")) {
                    String id = data.getStringExtra("extra_annotation_id");
                    ReaderFragment reader = (ReaderFragment) readerFragment;
                    Annotation annotation = AppContainer.cacheIndex.findAnnotation(id);
                    reader.selectAnnotation(annotation);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Priority order: overlay first, then fullscreen, then the book itself, and only then the
        // top article.
        if (isOverlayShown()) {
            hideOverlay();
        } else if (isFullScreen) {
            exitFullscreen();
        } else if (pageStack.isEmpty()) {
            // A reader opened for a cross resource returns result 500 and finishes when the
            // presenter's handlerQueue.second is null; otherwise the default back behaviour runs.
            if (getIntent().getBooleanExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_CROSS_RESOURCE", false)
                    && readerFragment != null) {
                AnnotationController presenter = readerFragment.readerPresenter;
                if (presenter != null && presenter.handlerQueue != null && (x_2) presenter.handlerQueue.second == null) {
                    setResult(500);
                    finish();
                    return;
                }
            }
            super.onBackPressed();
        } else {
            // Remove top article fragment
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The top article is popped along with its back-stack entry, matching the one entry
            // pushArticleFragment added.
            transaction.remove(pageStack.pop());
            manager.popBackStack();
            readerFragment.setUserVisibleHint(pageStack.isEmpty());
            transaction.commit();
            drawerLayout.closeDrawers();
            if (isOverlayShown()) {
                hideOverlay();
            }
            // With no article left, the reader is shown again and ReaderTask with 4 runs;
            // otherwise the new top article's pendingValue is posted as the title, the same way
            // setTitle posts titles.
            if (pageStack.isEmpty()) {
                readerFragment.setUserVisibleHint(true);
                runOnUiThread(new ReaderTask(this, 4));
            } else {
                readerFragment.setUserVisibleHint(false);
                String folio = pageStack.get(pageStack.size() - 1).pendingValue;
                runOnUiThread(new r_2(this, 12, folio));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Same guard as onCreateOptionsMenu: nothing is prepared before the book is opened.
        if (AppContainer.downloadQueue.opened == false) {
            return false;
        }

        super.onPrepareOptionsMenu(menu);

        Objects.toString(menu);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setCustomView(this.actionBarView);
        actionBar.setDisplayOptions(22);
        actionBar.setDisplayShowCustomEnabled(true);

        // The shelf arrow appears only on the plain book page; inside an article or in fullscreen
        // the in-book arrow shows that back stays in the book.
        if (pageStack.isEmpty() && !isFullScreen) {
            // back navigation -> publication home
            actionBar.setHomeAsUpIndicator(R.drawable.bar_back_shelf);
        } else {
            // back navigation -> in book
            actionBar.setHomeAsUpIndicator(R.drawable.bar_back_book);
        }

        boolean isTeacherEdition = AppContainer.downloadQueue.isTeacherEditionOnly();
        // Hide all the content actions when immersive mode is on
        if (!isFullScreen) {
            // Personal space allowed
            if (AppContainer.downloadQueue.isTeacherEditionOnly()) {
                menu.findItem(R.id.action_show_personal_space).setVisible(true);
                menu.findItem(R.id.action_add_to_slideshow).setVisible(true);

                // once personal space has been set visible, the annotation list is hidden
                menu.findItem(R.id.action_show_annotation_list).setVisible(false);
            }
            // basic annotation list only displayed if personal space not allowed to be displayed
            else {
                menu.findItem(R.id.action_show_personal_space).setVisible(false);
                menu.findItem(R.id.action_add_to_slideshow).setVisible(false);

                menu.findItem(R.id.action_show_annotation_list).setVisible(true);
            }

            // The slideshow action is offered on tablets only.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                menu.findItem(R.id.action_add_to_slideshow).setVisible(false);
            }
        } else {
            menu.findItem(R.id.action_add_to_slideshow).setVisible(false);
            menu.findItem(R.id.action_show_personal_space).setVisible(false);
        }

        if (!isFullScreen) {
            summaryButton.setVisibility(View.VISIBLE);
            ResourceTableFragment contents = tableFragment;
            // The resources button is only ever made visible here; when the check fails it keeps
            // its current visibility.
            if (contents != null && contents.setIncludeCrossBbm(true)) {
                resourcesButton.setVisibility(View.VISIBLE);
            }
        } else {
            summaryButton.setVisibility(View.GONE);
            resourcesButton.setVisibility(View.GONE);
        }

        // Previous page and synchronize appear only on the plain book page, help is hidden in
        // fullscreen, and cookies are always offered.
        menu.findItem(R.id.action_open_previous_page).setVisible(!isFullScreen && pageStack.isEmpty());
        menu.findItem(R.id.action_synchronize).setVisible(!isFullScreen && pageStack.isEmpty());
        menu.findItem(R.id.action_help).setVisible(!isFullScreen);

        // cookies
        menu.findItem(R.id.action_cookies).setVisible(true);

        // search
        final MenuItem item = menu.findItem(R.id.action_search);
        // Search is offered only when onCreate opened the book's search index; its view and
        // listeners are set up again on each rebuild.
        if (AppContainer.downloadQueue.navigator.loading) {
            item.setVisible(true);
            this.searchView = (SearchView) item.getActionView();
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.RIGHT;
            this.searchView.setLayoutParams(layoutParams);
            // In fullscreen the search field starts expanded; otherwise it shows as an icon.
            this.searchView.setIconified(!isFullScreen);
            this.searchView.setSearchResultAdapter(searchResultAdapter);
            this.searchView.setAutoCompleteAdapter(new SearchAutocompleteAdapter(this));

            // force screen focus to be on the searchView instead of the WebView when opened
            this.searchView.setFocusableInTouchMode(true);

            // search callbacks
            searchView.setOnCloseListener(new ReaderCallbacks(this));
            searchView.setOnSearchClickListener(new ReaderCallbacks(this));
            searchView.setOnQueryTextListener(new ReaderHolder(this));
            searchView.setOnLoadMoreResultListener(new ReaderCallbacks(this));
            searchView.setOnResultClickedListener(new ReaderCallbacks(this));

            // restore last results if any
            if (!TextUtils.isEmpty(lastQuery) && lastResults != null) {
                searchView.setQuery(lastQuery, false);
                searchView.setResultList(lastQuery, lastResults, lastResultCount);
                searchView.a();
            }

        } else {
            item.setVisible(false);
        }

        // Once the reader fragment exists, both buttons are enabled and the drawer can be swiped
        // again.
        if (readerFragment != null) {
            // also have to enable previous item in drawer
            summaryButton.setEnabled(true);
            resourcesButton.setEnabled(true);

            // the drawer is made swipable again
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            // back to global view
            if (pageStack.isEmpty() && !isFullScreen) {

                readerFragment.setMenuVisibility(true);

                // The show or hide widget action appears only when the book's package sets its
                // flag and the menu has the item.
                if (((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getPelnodexShowHideWidgetSrc()) {
                    // show hide widget src visible
                    if (menu.findItem(R.id.action_show_hide_widget_src) != null) {
                        menu.findItem(R.id.action_show_hide_widget_src).setVisible(true);
                    }
                }

                summaryButton.setVisibility(View.VISIBLE);
                ResourceTableFragment contents = tableFragment;
                if (contents != null && contents.setIncludeCrossBbm(true)) {
                    resourcesButton.setVisibility(View.VISIBLE);
                }
            }
            // open article or search
            else {
                if (menu.findItem(R.id.action_show_hide_widget_src) != null) {
                    menu.findItem(R.id.action_show_hide_widget_src).setVisible(false);
                }

                menu.findItem(R.id.action_show_personal_space).setVisible(false);
                menu.findItem(R.id.action_show_annotation_list).setVisible(false);

                // With an article open, search is hidden too; in fullscreen alone it stays
                // available.
                if (pageStack.size() > 0) {
                    menu.findItem(R.id.action_search).setVisible(false);
                }

                summaryButton.setVisibility(View.GONE);
                resourcesButton.setVisibility(View.GONE);

                // The reader fragment's own menu items are hidden while an article or fullscreen
                // covers it.
                readerFragment.setMenuVisibility(false);
            }
        }

        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }

        return true;
    }

    public boolean isOverlayShown() {
        return overlayContainer != null && overlayContainer.isAttachedToWindow();
    }

    /**
     * Leaves fullscreen: the flag is cleared, any pending view is removed from its parent, and the
     * reader menu is shown again.
     */
    public void exitFullscreen() {
        isFullScreen = false;

        // Remove pending page if needed
        if (pendingView != null) {
            // The pending view must still have a parent ViewGroup, since getParent is cast and
            // used without a check.
            ViewGroup parent = (ViewGroup) pendingView.getParent();
            parent.removeView(pendingView);
            pendingView = null;
        }

        if (readerFragment != null) {
            readerFragment.setMenuVisibility(true);
        }
        // Rebuilding the menu runs onPrepareOptionsMenu, which puts back the actions and buttons
        // hidden in fullscreen.
        invalidateOptionsMenu();
    }

    public void hideOverlay() {
        // Posted through runOnUiThread so callers on other threads can hide the overlay.
        runOnUiThread(new ReaderTask(this, 0));
    }

    /** An overlay laid over the reader was taken away: the menu is rebuilt for the reader. */
    public void onOverlayRemoved() {
        invalidateOptionsMenu();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Besides the activity title, the title is posted through r_2 with 12 on the UI thread,
        // the same call onBackPressed uses with an article's pendingValue.
        runOnUiThread(new r_2(this, 12, title));
    }

    /**
     * Fills in whichever of idref and href is missing from the spine, records the display, then
     * pushes the article with its navigation list.
     */
    public void openArticle(final x_2 ref, ArrayList config, String type, AbstractList annotations, AbstractList pdfPages) {
        Objects.toString(ref);
        Objects.toString(config);

        String idref = (String) ref.h;
        String href = (String) ref.k;
        // When idref is null, href must match a spine item, since the found item is used without a
        // check.
        if (idref == null) {
            SpineItem item = AccountPrefs.findSpineItemByHref(href, ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItems());
            idref = item.getIdRef();
        }
        // When only idref is known, the href comes from the first spine item with that idref; with
        // idref "p5" and an item "p5" holding "p5.xhtml", href becomes "p5.xhtml".
        if (href == null && idref != null) {
            List<SpineItem> spineItems = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItems();
            SpineItem matchingItem = null;
            for (final SpineItem item : spineItems) {
                if (TextUtils.equals(idref, item.getIdRef())) {
                    matchingItem = item;
                    break;
                }
            }
            href = matchingItem.getHref();
        }

        // The article title is looked up by href in the map from a_2.T and can be null.
        String articleTitle = (String) androidx.appcompat.app.a_2.T().get(href);

        // tracking OpenArticle
        MediaUtils.trackPageDisplay(this, AppContainer.downloadQueue.document,
                AppContainer.downloadQueue.book, TextUtils.isEmpty(type) ? "article" : type, idref, articleTitle, annotations, pdfPages);

        // The list entries must be Strings, since they go into a String array; a null list gives
        // an empty navigation array.
        if (config != null) {
            pushArticleFragment(ref, (String[]) config.toArray(new String[config.size()]), type);
        } else {
            pushArticleFragment(ref, new String[0], type);
        }
    }

    public void pushArticleFragment(final x_2 ref, final String[] navigation, final String type) {

        // Add article fragment to the stack
        try {
            ref.y().toString();
            Arrays.toString(navigation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The intent is never started; it only carries the extras that intentToFragmentArguments
        // turns into the fragment's arguments.
        Intent intent = new Intent(this, ArticleFragment.class);

        try {
            ref.y().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException from ref.y skips all four extras, since the request is the first one
        // put, and the fragment is still pushed.
        try {
            intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.OPEN_PAGE_REQUEST", ref.y().toString());
            intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.NAVIGATION", navigation);
            // The spine item found from the request must exist, since its getIdRef is called
            // without a check.
            intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.IDREF",
                    AccountPrefs.findSpineItemByIdRef(ref, ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItems()).getIdRef());
            intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.ARTICLE_TYPE", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArticleFragment articleFragment = new ArticleFragment();
        articleFragment.setArguments(BaseActivity.intentToFragmentArguments(intent));
        Objects.toString(this);
        // Swipes on the article turn its pages through this activity (LoadingListener).
        articleFragment.loadingListener = this;
        // The stack is pushed before the transaction, so pageStack and the fragment back stack
        // grow together by one entry.
        pageStack.push(articleFragment);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.fragment_container, articleFragment);

        // The entry added to the back stack is later popped by onBackPressed and onPageSelected,
        // one per article.
        transaction.addToBackStack(null);
        transaction.commit();

        // A new article closes the drawers and the overlay so it is shown uncovered.
        drawerLayout.closeDrawers();
        if (isOverlayShown()) {
            hideOverlay();
        }

        // The stack is never empty here, so the reader fragment is marked as not visible while an
        // article is on top.
        readerFragment.setUserVisibleHint(pageStack.isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow behaves exactly like the back key, so it follows the same order
                // as onBackPressed.
                onBackPressed();
                result = true;
                break;
            case R.id.action_show_personal_space:
            case R.id.action_show_annotation_list: {
                Intent shareList = new Intent(this, PersonalSpaceActivity.class);
                // Both items open the same screen with code 300, which onActivityResult uses to
                // select the returned annotation.
                startActivityForResult(shareList, 300);
                result = true;
                break;
            }
            case R.id.action_add_to_slideshow: {
                String idref = null;
                boolean isArticle = false;
                String displayTitle = null;
                if (pageStack != null && !pageStack.isEmpty()) {
                    ArticleFragment currentArticle = pageStack.peek();
                    // An article without its own idRef is located by its open page request in the
                    // spine of its session's book.
                    if (TextUtils.isEmpty(currentArticle.idRef)) {

                        List<SpineItem> spineItems = ((Container) ((ReaderSession) currentArticle.readerModel.h).book.container)
                                .getDefaultPackage().getSpineItems();
                        SpineItem spineItem = AccountPrefs.findSpineItemByIdRef(currentArticle.openPageRequest, spineItems);
                        if (spineItem != null) {
                            idref = spineItem.getIdRef();
                        }
                    } else {
                        idref = currentArticle.idRef;
                    }
                    TextView titleView = actionBarView.findViewById(R.id.action_bar_custom_title);
                    // The slide title is the text currently shown in the custom action bar title.
                    displayTitle = titleView.getText().toString();

                    // Articles of type "zoom" or "zoom-corrected" become ZOOM slides with an
                    // editable title; other articles become ARTICLE slides.
                    if (!TextUtils.isEmpty(currentArticle.articleType)
                            && (currentArticle.articleType.equals("zoom") || currentArticle.articleType.equals("zoom-corrected"))) {
                        isArticle = true;
                    }

                } else {
                    // first pick idref
                    ReaderFragment readerFragment = (ReaderFragment) this.readerFragment;
                    // On the plain book page the first visible page item gives the idref; with no
                    // page items there is none.
                    if (readerFragment.annotationData != null && ((ArrayList) readerFragment.annotationData.target).size() > 0) {
                        idref = ((PageItem) ((ArrayList) readerFragment.annotationData.target).get(0)).idRef;
                    }
                }
                // Without an idref no dialog opens, yet the item still counts as handled.
                if (idref != null) {
                    DialogFragment dialog;

                    if (pageStack == null || pageStack.isEmpty()) {
                        Intent slideIntent = new Intent();
                        slideIntent.putExtra("current_idref", idref);
                        slideIntent.putExtra("current_type", SlideType.PAGE.toString());
                        dialog = SlideshowDialog.fromIntent(slideIntent);
                    } else {
                        Intent slideIntent = new Intent();
                        slideIntent.putExtra("current_idref", idref);
                        if (isArticle) {
                            slideIntent.putExtra("current_type", SlideType.ZOOM.toString());
                        } else {
                            slideIntent.putExtra("current_type", SlideType.ARTICLE.toString());
                        }
                        slideIntent.putExtra("current_title", displayTitle);
                        slideIntent.putExtra("can_edit_title", isArticle);
                        dialog = SlideshowDialog.fromIntent(slideIntent);
                    }
                    dialog.show(getSupportFragmentManager(), SlideshowDialog.class.getSimpleName());
                }
                result = true;
                break;
            }
            case R.id.action_help: {
                Book book = AppContainer.downloadQueue.document;

                // The help click is sent to the tracker only when the user allows cookies; the
                // help page opens in either case.
                if (MediaUtils.isCookiesAllowed(this) == true) {
                    Tracker tracker = ATInternet.getInstance().getDefaultTracker();

                    Events events = tracker.Events();
                    ElementRequest hashMap = new ElementRequest(1);
                    hashMap.put("click", "aide");
                    // The event's chapter label is the open book's title as cleaned by
                    // sanitizeName.
                    hashMap.put("click_chapter1", MediaUtils.sanitizeName(book.title));
                    events.add("click.exit", hashMap);

                    tracker.dispatch();
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.reader-help.example/guide.html"));
                startActivity(i);
                result = true;
                break;
            }
            case R.id.action_cookies:
                new CookiesDialog().show(getSupportFragmentManager(), CookiesDialog.class.getSimpleName());
                result = true;
                break;
            case R.id.action_synchronize:
                BookRepository storageProvider = new BookRepository(this);
                // Synchronizing goes through BookRepository with ReaderCallbacks for this activity
                // to receive the outcome.
                storageProvider.synchronize(new ReaderCallbacks(this));
                result = true;
                break;
            default:
                // Items not handled here fall back to the superclass.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
