/*
 * Shows the user's shelves and reacts to repository changes. Two RecyclerViews share one
 * ShelfAdapter2, and the options menu switches which one is visible. Between onResume and onPause
 * the fragment sits in the repository's extra list. Each ShelfListener callback posts a runnable
 * to the UI thread that notifies shelfAdapter or the per-shelf adapters kept in activeDownloads.
 * onCreate must run before onCreateView and onResume, because it builds the adapter, map and
 * receiver they use; static helpers start, cancel or relocate a book download on behalf of a given
 * fragment.
 */
package app.shelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Tracker;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;
import fr.pelnodex.pubreader.business.BookDownloadService;
import fr.pelnodex.pubreader.presentation.view.component.CustomSwipeToRefreshLayout;
import fr.pelnodex.pubreader.presentation.view.component.LoginView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import app.reader4.ImportExportDialogListener;
import callback.CounterListener;
import app.receiver.ReceiverRegistry;
import app.annotation.ShelfDispatcher;
import app.di.AppComponent;
import app.download.AppContainer;
import app.download.BookAsyncTask;
import app.model.Book;
import app.model.BookShelf;
import app.model.StorageType;
import app.shelf.view.BookRepository;
import app.util2.AppUtils;

public class ShelfFragment extends Fragment implements ShelfListener {
    /**
     * Shared default host used before onAttach and after onDetach, so the calls on host in this
     * class need no null check.
     */
    public static final NoOpListener EMPTY_LISTENER = new NoOpListener();
    public AppComponent session;
    public RecyclerView verticalCollectionList;
    public RecyclerView collectionList;
    public ShelfActions host;
    /**
     * Raw map from a shelf id to that shelf's ShelfAdapter; the runnables look entries up here,
     * and shelf removals, user changes and collection clears empty it.
     */
    public HashMap activeDownloads;
    public ShelfDispatcher downloadController;
    public ShelfAdapter2 shelfAdapter;
    public CustomSwipeToRefreshLayout swipeRefreshLayout;
    public LoginView loginView;
    /**
     * True shows verticalCollectionList and false shows collectionList; the view-as-list menu item
     * flips it.
     */
    public boolean gridMode;
    public boolean hasMenu;
    public MenuItem connectivityItem;
    public ConnectivityReceiver connectivityReceiver;

    public ShelfFragment() {
        this.host = EMPTY_LISTENER;
        this.gridMode = true;
    }

    /**
     * Starts the download only when AppUtils reports a network; otherwise it shows a toast and
     * does nothing else. mobileTransfer goes both to the dialog listener and to downloadBook.
     */
    public static void startDownload(final ShelfFragment fragment, final Book book, final boolean mobileTransfer) {
        if(AppUtils.isNetworkAvailable(fragment.getActivity())) {
            fragment.downloadController.downloadBook(book, new ImportExportDialogListener(fragment, mobileTransfer, 4), false, mobileTransfer, null);
        } else {
            AppUtils.showToastResource(fragment.getActivity(), R.string.shelf_error_start_download_no_network);
        }
    }

    /**
     * Copies the book to storageType behind a horizontal, non-cancelable progress dialog. SDCARD
     * picks the move-to-SD title and message, and every other type picks the move-to-local ones.
     */
    public static void moveToStorage(final ShelfFragment fragment, final Book book, final StorageType storageType) {
        final ProgressDialog progressDialog = new ProgressDialog(fragment.getContext());
        progressDialog.setTitle(storageType == StorageType.SDCARD ? R.string.shelf_dialog_move_to_sd_title : R.string.shelf_dialog_move_to_local_title);
        progressDialog.setMessage(fragment.getString(storageType == StorageType.SDCARD ? R.string.shelf_dialog_move_to_sd_message : R.string.shelf_dialog_move_to_local_message));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress runs on a 0 to 100 scale that MoveToSdTask passes straight through; the null
        // number format hides the count text, so only the bar shows.
        progressDialog.setMax(100);
        progressDialog.setProgressNumberFormat(null);
        // The ISBN is the task's single execute parameter.
        final String[] params = {book.isbn};
        (new MoveToSdTask(fragment, fragment.getContext(), storageType, progressDialog, book, storageType)).execute(params);
    }

    /**
     * Cancels in three steps: the service stops the transfer, BookAsyncTask deletes the partial
     * book and resets its state, and the server gives the download back to the counter.
     */
    public static void cancelDownload(final ShelfFragment fragment, final Book book) {
        final ShelfDispatcher controller = fragment.downloadController;
        final AppComponent component = AppComponent.getInstance();
        final String bookId = book.id;
        // The context comes from the AppComponent singleton, not from the fragment.
        final Context context = (Context) component.context;
        // Ask the download service to stop the running download of this book
        final Intent intent = new Intent(context, BookDownloadService.class);
        intent.setAction("ean3133091123925.com.bordasnathan.bibliomanuels.action.ACTION_CANCEL_DOWNLOAD_BOOK");
        intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_BOOK_ID", bookId);
        // startService only queues the request, so the next two steps start without waiting for
        // the service to stop the transfer.
        context.startService(intent);
        new BookAsyncTask(controller, book).execute(new Void[0]);
        AppContainer.imageLoader.requestCounter(book.id, new CounterListener(20, book));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        Objects.toString(activity);
        // Any activity that does not implement ShelfActions is rejected with a ClassCastException,
        // and session is set only on success.
        if(activity instanceof ShelfActions) {
            this.host = (ShelfActions) activity;
            this.session = AppComponent.getInstance();
            return;
        }
        throw new ClassCastException(activity.toString() + " must implement fragment's " + ShelfActions.class.getSimpleName() + ".");
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.hasMenu = true;
        // A retained fragment's onCreate runs once, so shelfAdapter, activeDownloads and
        // connectivityReceiver survive activity recreation.
        this.setRetainInstance(true);
        // Needed for onCreateOptionsMenu to be called.
        this.setHasOptionsMenu(true);
        this.shelfAdapter = new ShelfAdapter2(this, this.getActivity());
        this.activeDownloads = new HashMap();
        this.connectivityReceiver = new ConnectivityReceiver(this);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_shelf_fragment, menu);
        this.connectivityItem = menu.findItem(R.id.connectivity_indicator);
        // The connectivity icon starts from the network state at menu creation: bar_wifi when a
        // network is available, bar_wifi_no otherwise.
        this.connectivityItem.setIcon(AppUtils.isNetworkAvailable(this.getActivity())
                ? R.drawable.bar_wifi
                : R.drawable.bar_wifi_no);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_shelf, viewGroup, false);
        view.setTag("f0");
        this.loginView = (LoginView) view.findViewById(R.id.shelf_login_view);
        final boolean loggedIn = AppContainer.settings.isAuthenticated();
        final boolean loginRequired = AppContainer.settings.isDemoAccount();
        // The login view is hidden only for an authenticated, non-demo account; a demo account
        // sees it even when authenticated.
        if(loggedIn && !loginRequired) {
            this.loginView.setVisibility(View.GONE);
        }
        else {
            this.loginView.setVisibility(View.VISIBLE);
        }
        // Each list gets its own LinearLayoutManager because a layout manager can be attached to
        // only one RecyclerView. Both lists share shelfAdapter, so one notify reaches both.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.verticalCollectionList = (RecyclerView) view.findViewById(R.id.shelf_vertical_collection_listview);
        this.verticalCollectionList.setAdapter(this.shelfAdapter);
        this.verticalCollectionList.setLayoutManager(layoutManager);
        this.verticalCollectionList.setVerticalScrollBarEnabled(true);

        final LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext());
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        this.collectionList = (RecyclerView) view.findViewById(R.id.shelf_collection_listview);
        this.collectionList.setAdapter(this.shelfAdapter);
        this.collectionList.setLayoutManager(layoutManager1);
        this.collectionList.setVerticalScrollBarEnabled(true);
        this.swipeRefreshLayout = (CustomSwipeToRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pulling to refresh runs ShelfRefreshListener, which marks the host busy.
        this.swipeRefreshLayout.setOnRefreshListener(new ShelfRefreshListener(this));
        this.swipeRefreshLayout.setBackgroundColor(this.getResources().getColor(R.color.refresh_progress_background));
        this.swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_one, R.color.refresh_progress_two);
        this.swipeRefreshLayout.setSwipeableChildren(R.id.shelf_collection_listview, R.id.shelf_vertical_collection_listview, R.id.shelf_collection_listview_empty);
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // A refresh listener still held by the swipe layout now reaches the shared default host
        // instead of the detached activity.
        this.host = EMPTY_LISTENER;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Objects.toString(newConfig);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the view-as-list item is handled; returning false for other items lets the activity
        // or other fragments handle them.
        if(item.getItemId() == R.id.action_view_as_list) {
            Objects.toString(item.getTitle());
            // Example: gridMode starts true, so the first tap sets it false, shows collectionList
            // and sets the bar_list icon; a second tap restores the vertical list and bar_grid.
            gridMode = !gridMode;
            if(!gridMode) {
                item.setIcon(R.drawable.bar_list);
                verticalCollectionList.setVisibility(View.GONE);
                collectionList.setVisibility(View.VISIBLE);
                collectionList.requestLayout();
            } else {
                item.setIcon(R.drawable.bar_grid);
                collectionList.setVisibility(View.GONE);
                verticalCollectionList.setVisibility(View.VISIBLE);
                verticalCollectionList.requestLayout();
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        // Pause undoes everything onResume set up: the listener registration and the receiver. A
        // spinner left running is also stopped.
        super.onPause();
        this.swipeRefreshLayout.setRefreshing(false);
        this.host.onRefresh();
        ((ArrayList) ((BookRepository) this.downloadController.secondary).extra).remove(this);
        // unregisterReceiver throws if the receiver is not registered, so each onPause depends on
        // the matching registration in onResume.
        this.getActivity().unregisterReceiver(this.connectivityReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Removes six page properties from the ATInternet default tracker, so later hits no longer
        // carry them.
        final Tracker defaultTracker = ATInternet.getInstance().getDefaultTracker();
        defaultTracker.delProp("ean_2");
        defaultTracker.delProp("typologie");
        defaultTracker.delProp("type_de_consultation");
        defaultTracker.delProp("editeur");
        defaultTracker.delProp("matiere");
        defaultTracker.delProp("niveau");

        ((ArrayList) ((BookRepository) this.downloadController.secondary).extra).add(this);
        // The host receives a new ShelfRefreshListener on every resume.
        this.host.setRefreshListener(new ShelfRefreshListener(this));
        // The receiver listens for connectivity-change broadcasts through ReceiverRegistry;
        // onPause unregisters it directly on the activity.
        ReceiverRegistry.register(this.getActivity(), this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public final void onBooksCleared() {
        // runOnUiThread runs the runnable at once when already on the UI thread and posts it
        // otherwise; mode 0 is a plain full refresh.
        this.getActivity().runOnUiThread(new ShelfActionRunnable(this, 0));
    }

    @Override
    public final void onCollectionsCleared() {
        // Mode 4 falls to ShelfActionRunnable's default branch, which refreshes and also empties
        // activeDownloads.
        this.getActivity().runOnUiThread(new ShelfActionRunnable(this, 4));
    }

    @Override
    public final void onBookRemoved(BookShelf bookShelf, int position) {
        // Mode 1 makes BookStatusRunnable signal a one-book removal at position in that shelf's
        // adapter.
        this.getActivity().runOnUiThread(new BookStatusRunnable(this, bookShelf, position, 1));
    }

    @Override
    public final void onCollectionRemoved(int position) {
        // Mode 1 removes the shelf's row and empties activeDownloads.
        this.getActivity().runOnUiThread(new ShelfUpdateRunnable(this, position, 1));
    }

    @Override
    public final void onUserChanged(String s) {
        // Mode 3 refreshes everything and drops all per-shelf adapters; the user string is not
        // used.
        this.getActivity().runOnUiThread(new ShelfActionRunnable(this, 3));
    }

    @Override
    public final void onShelfAdded(int position) {
        // Mode 0 inserts a single shelf row at position.
        this.getActivity().runOnUiThread(new ShelfUpdateRunnable(this, position, 0));
    }

    @Override
    public final void onBookAdded() {
        this.getActivity().runOnUiThread(new ShelfActionRunnable(this, 1));
    }

    @Override
    public final void onBookChanged(Book book) {
        this.getActivity().runOnUiThread(new BookUpdateRunnable(this, 3, book));
    }

    @Override
    public final void onBookInserted(BookShelf bookShelf, int position) {
        // Mode 0 makes BookStatusRunnable signal a one-book insert at position in that shelf's
        // adapter.
        this.getActivity().runOnUiThread(new BookStatusRunnable(this, bookShelf, position, 0));
    }

    @Override
    public final void onBookRemoved() {
        // Unlike onBookRemoved(BookShelf, int), this no-argument overload only refreshes the whole
        // adapter through mode 2.
        this.getActivity().runOnUiThread(new ShelfActionRunnable(this, 2));
    }

}
