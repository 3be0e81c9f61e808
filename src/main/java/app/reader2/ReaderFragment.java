/*
 * Hosts an EPUB reader in a WebView and keeps the page's JavaScript in step with the annotations
 * stored for the current book or slide. onCreate builds the AnnotationController and must run
 * before onCreateView, which wires that controller into the web view through the "LauncherUI"
 * JavaScript interface, sets up gestures, font settings, the annotation toolbar and the canvas
 * handler. onResume needs the views from onCreateView: it attaches the loaders, sets the screen
 * orientation and replays stored annotations for each spine item. Text, audio, highlight and
 * bookmark annotations are edited through dialogs. The menu starts a drawing mode that locks the
 * orientation, and dismiss() leaves that mode and asks the page for the graphical data. The
 * controller, the web view and the shared session in AppContainer.downloadQueue are the state most
 * methods share.
 */
package app.reader2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.a_2;
import androidx.appcompat.widget.x_2;
import androidx.emoji2.text.n_2;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.annotation.AnnotationRepository;
import app.annotation.ReaderPrefs;
import app.annotation.ShelfDispatcher;
import reader.bridge.AnnotationController;
import reader.bridge.AnnotationControls;
import reader.bridge.ForwardingListener;
import reader.bridge.ReaderSession;
import reader.bridge.ReaderWebClient;
import reader.bridge.ViewListener;
import reader.bridge.WebViewHolder;
import app.dialog.AnnotationDialog;
import app.dialog.AnnotationDialogFragment;
import app.dialog.AudioAnnotationDialog;
import app.dialog.BookmarkAnnotationDialog;
import app.dialog.TextAnnotationDialogFragment;
import app.download.AppContainer;
import app.canvas.ReaderJsBridge;
import app.model.Annotation;
import app.model.AnnotationType;
import app.model.ItemGroup;
import app.dispatch.ImageLoader;
import app.reader3.PageItem;
import app.reader3.ScrollMode;
import app.reader3.SpreadMode;
import app.reader.http.ReaderHolder;
import settings.SessionStore;
import app.shelf.LoadingFragment;
import app.storage.ShelfDatabase;
import app.shelf.view.BookRepository;
import app.reader4.ImportExportDialogListener;
import app.video.VideoWebChromeClient;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.AnnotationEntity;
import fr.pelnodex.pubreader.data.entity.AnnotationEntity.Origin;
import fr.pelnodex.pubreader.data.entity.AnnotationEntity.Type;
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper;
import fr.pelnodex.pubreader.presentation.view.activity.ComparatorActivity;
import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.readium.sdk.android.Container;

/**
 * Reader screen for a book or a slideshow slide; it takes repository change events and answers
 * ComparatorItem and Dismissible calls from the host.
 */
public class ReaderFragment extends LoadingFragment implements ViewListener, Dismissible, ComparatorItem
{
    public static final int DEFAULT_FLAG = 0;
    /**
     * Set from the drawing callback's action mode when drawing mode starts;
     * onRequestPermissionsResult finishes it when the audio permission is refused.
     */
    public ActionMode actionMode;
    public EpubWebView webView;
    /**
     * Built in onCreateView; getUuid, getSubtitles and attachActivity read or write its fields, so
     * those calls are valid only after the view exists.
     */
    public AnnotationToolbar readerState;
    public AnnotationController readerPresenter;
    /**
     * Built in onCreateView, scoped to the slide when a "slide_id" argument is present; gets
     * onCanvasCreated once per spine item on resume and reload.
     */
    public x_2 canvasHandler;
    /**
     * Copied into the controller as its openPageRequest in onCreate, so it has effect only if set
     * before onCreate runs.
     */
    public x_2 launchData;
    public MenuItem graphicalToggleItem;
    public AnnotationCallbacks hostListener;
    /**
     * Its target is the list of spine PageItems iterated on resume, reload and load(); its locked
     * flag picks between the text-size menu and the graphical annotation menu.
     */
    public ImportExportDialogListener annotationData;
    public ItemGroup searchResult;
    /**
     * Chooses the icon and title of the widget-source menu item when the menu is built.
     */
    public boolean showWidgetSrc;
    /**
     * Tracks whether the drawing canvas is shown; it is flipped every time toggleCanvasVisibility
     * is called from this class.
     */
    public boolean graphicalAnnotationEnabled;
    public String currentAnnotationId;
    public ProgressBar loadingIndicator;
    /**
     * True from the moment drawing mode is requested until dismiss() runs.
     */
    public boolean graphicalAnnotationPending;
    public GestureDetector gestureDetector;
    /**
     * Action mode callback used only while drawing; its dismissTarget points back to this
     * fragment.
     */
    public DrawingActionCallback annotationCallback;
    /**
     * Default selection callback: installed in onCreateView, put back by dismiss(), and used to
     * add an audio annotation once the permission is granted.
     */
    public final TextSelectionCallback actionModeCallback = new TextSelectionCallback(this);
    /**
     * Requested orientation saved on entering drawing mode and restored by dismiss().
     */
    public int savedOrientation;
    /**
     * Default shared preferences; only the "font_size" key is read and written here.
     */
    public SharedPreferences preferences;

    /**
     * Read from the "is_slideshow" argument; it switches the annotation queries to the
     * slide-scoped ones and is passed to the controller.
     */
    public boolean isSlideshow;

    public ReaderFragment()
    {
        // Starting at unspecified means a dismiss() without a prior drawing mode leaves the
        // orientation free instead of locking it.
        savedOrientation =    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    // Re-applies the current search result to the spine item it belongs to
    public static void addSearchResults(final ReaderFragment readerFragment) {
        // Nothing happens until both a search result and the spine data exist.
        if ((readerFragment.searchResult != null) && (readerFragment.annotationData != null)) {
            final ArrayList<PageItem> items = (ArrayList<PageItem>) readerFragment.annotationData.target;
            if (items != null) {
                for (final PageItem m : items) {
                    if (TextUtils.equals((CharSequence)m.idRef, (CharSequence)readerFragment.searchResult.name)) {
                        final ReaderHolder webView2 = readerFragment.readerPresenter.webView;
                        final ItemGroup searchResult = readerFragment.searchResult;
                        Objects.toString(searchResult);
                        // The result name is put in double quotes and its items serialized as a
                        // JSON array, so name "chap2" with items ["a","b"] sends
                        // ReadiumSDK.search.addSearchResult("chap2", ["a","b"]); once per spine
                        // item whose idRef equals that name.
                        webView2.evaluate("ReadiumSDK.search.addSearchResult(\"" + searchResult.name + "\", " + new JSONArray(searchResult.items) + ");");
                    }
                }
            }
        }
    }

    /**
     * Clears every annotation in the page, then adds back the stored ones: the whole book, or only
     * those of the "slide_id" argument in slideshow mode.
     */
    public final void resetAnnotations() {
        this.readerPresenter.webView.evaluate("ReadiumSDK.annotations.removeAllAnnotations();");
        final List<Annotation> list;
        if (!this.isSlideshow) {
            list = AppContainer.downloadQueue.settingsStore.listAllAnnotations();
        }
        else {
            list = AppContainer.downloadQueue.settingsStore.listSlideAnnotations(this.getArguments().getString("slide_id"));
        }
        for (final Annotation o : list) {
            // Deleted annotations are dropped and widgets are skipped here because loadAnnotations
            // adds them through addWidget.
            if (!o.deleted && o.type != AnnotationType.WIDGET) {
                this.readerPresenter.webView.addAnnotation(o);
            }
        }
    }

    /**
     * Reads widget annotations straight from the annotations table, newest first, maps each row to
     * an entity, turns the entities into Annotation objects and adds the non-deleted ones to the
     * page as widgets.
     */
    public final void loadAnnotations() {
        List<Annotation> list2;
        if (!this.isSlideshow) {
            final AnnotationRepository i = AppContainer.downloadQueue.settingsStore;
            final ShelfDispatcher cacheIndex = AppContainer.cacheIndex;
            final ShelfDatabase b = ((n_2)cacheIndex.primary).b();
            final ArrayList<AnnotationEntity> list3 = new ArrayList<AnnotationEntity>();
            // Selection arguments bind in order: the repository's first value as book id, its
            // second as user id (compared without case through COLLATE NOCASE), the WIDGET type
            // name and the READER origin.
            final Cursor query = b.database.query("annotations", (String[])null, "book_id=? AND user_id=? COLLATE NOCASE AND annotation_type=?  AND origin=?", new String[] { (String)i.first, (String)i.second, AnnotationEntity.Type.WIDGET.name(), AnnotationEntity.Origin.READER.name() }, (String)null, (String)null, "created_at DESC");
            while (query.moveToNext()) {
                list3.add(b.annotationMapper.fromCursor(query));
            }
            // The cursor is closed only after every row has been mapped.
            query.close();
            list2 = ((AnnotationEntityDataMapper)cacheIndex.secondary).transform(list3);
        }
        else {
            // Slideshow variant: same query plus a slide_id match, with SLIDESHOW as the origin.
            final AnnotationRepository j = AppContainer.downloadQueue.settingsStore;
            final String string = this.getArguments().getString("slide_id");
            final ShelfDispatcher cacheIndex2 = AppContainer.cacheIndex;
            final ShelfDatabase b2 = ((n_2)cacheIndex2.primary).b();
            final ArrayList<AnnotationEntity> list4 = new ArrayList<AnnotationEntity>();
            final Cursor query2 = b2.database.query("annotations", (String[])null, "book_id=? AND user_id=? COLLATE NOCASE AND annotation_type=?  AND slide_id=? AND origin=?", new String[] { (String)j.first, (String)j.second, AnnotationEntity.Type.WIDGET.name(), string, AnnotationEntity.Origin.SLIDESHOW.name() }, (String)null, (String)null, "created_at DESC");
            while (query2.moveToNext()) {
                list4.add(b2.annotationMapper.fromCursor(query2));
            }
            query2.close();
            list2 = ((AnnotationEntityDataMapper)cacheIndex2.secondary).transform(list4);
        }
        for (final Annotation o : list2) {
            if (!o.deleted) {
                this.readerPresenter.webView.addWidget(o);
            }
        }
    }

    /**
     * Records the annotation id as current, then opens its page.
     */
    public final void selectAnnotation(final Annotation annotation) {
        annotation.toString();
        this.currentAnnotationId = annotation.id;
        // With no CFI the page is opened from the spine idRef alone; otherwise the idRef and CFI
        // are both passed so the reader can go to the exact location.
        if (TextUtils.isEmpty((CharSequence)annotation.cfi)) {
            this.readerPresenter.webView.openPage(x_2.h(annotation.idRef));
        }
        else {
            final String idRef = annotation.idRef;
            final String cfi = annotation.cfi;
            this.readerPresenter.webView.openPage(new x_2(idRef, null, cfi, null, null, null, 3));
        }
    }

    // Asks the page to report the graphical annotations of every spine item
    @Override
    public final void load() {
        // Each script sends its JSON back through window.LauncherUI, the interface registered in
        // onCreateView. Unlike reloadAll this loop expects annotationData and its target to be
        // non-null.
        for (final PageItem item : (ArrayList<PageItem>) this.annotationData.target) {
            final String idref = item.idRef;
            this.readerPresenter.webView.evaluate("window.LauncherUI.onGraphicalData(ReadiumSDK.graphicalAnnotations.saveToJSONForAndroid('" + idref + "'));");
        }
    }

    /**
     * For each non-null spine item, clears the controller's annotations, tells the canvas handler
     * the item's idRef and replays stored annotations; widgets are then loaded once at the end.
     */
    public final void reloadAll() {
        if ((this.annotationData != null) && (this.annotationData.target != null)) {
            for (final PageItem m : (ArrayList<PageItem>) this.annotationData.target) {
                if (m != null) {
                    this.readerPresenter.deleteAll();
                    this.canvasHandler.onCanvasCreated(m.idRef);
                    this.resetAnnotations();
                }
            }
        }
        this.loadAnnotations();
    }

    /**
     * An annotation with an empty id is inserted into the repository first and the dialog is told
     * it is new; types other than text, audio, highlight and bookmark are inserted but get no
     * dialog.
     */
    public final void showEditDialog(final Annotation annotation) {
        boolean isNew;
        if (TextUtils.isEmpty((CharSequence)annotation.id)) {
            AppContainer.downloadQueue.settingsStore.insertAnnotation(annotation);
            isNew = true;
        }
        else {
            isNew = false;
        }
        final FragmentManager fragmentManager = this.getParentFragmentManager();
        final AnnotationType type = annotation.type;
        AnnotationDialogFragment dialog;
        // Every branch builds the same result intent and differs only in the dialog class used.
        if (type == AnnotationType.TEXT) {
            final Intent intent = AnnotationDialogFragment.createResultIntent(annotation, isNew);
            dialog = new TextAnnotationDialogFragment();
            dialog.setArguments(a_2.h0(intent));
        }
        else if (type == AnnotationType.AUDIO) {
            final Intent intent = AnnotationDialogFragment.createResultIntent(annotation, isNew);
            dialog = new AudioAnnotationDialog();
            dialog.setArguments(a_2.h0(intent));
        }
        else if (type == AnnotationType.HIGHLIGHT) {
            final Intent intent = AnnotationDialogFragment.createResultIntent(annotation, isNew);
            dialog = new AnnotationDialog();
            dialog.setArguments(a_2.h0(intent));
        }
        else if (type == AnnotationType.BOOKMARK) {
            final Intent intent = AnnotationDialogFragment.createResultIntent(annotation, isNew);
            dialog = new BookmarkAnnotationDialog();
            dialog.setArguments(a_2.h0(intent));
        }
        else {
            dialog = null;
        }
        // The dismiss listener is set after show(), with this fragment and the annotation as its
        // inputs.
        if (dialog != null) {
            dialog.show(fragmentManager, "fragment_edit_name");
            dialog.setDismissListener(new ShelfDispatcher(this, annotation, 8, false));
        }
    }

    @Override
    public final void attachActivity(final ComparatorActivity comparatorActivity) {
        // Stores the comparator activity on the toolbar, so this needs onCreateView to have run.
        this.readerState.comparator = comparatorActivity;
    }

    @Override
    public final void attachToolbar(final View.OnTouchListener onTouchListener) {
        // Replaces the web view's touch listener; release() removes it again.
        this.webView.setOnTouchListener(onTouchListener);
    }

    @Override
    public final AnnotationControls getMetadata() {
        // The controller itself is handed out as the metadata controls.
        return this.readerPresenter;
    }

    @Override
    public final List getSubtitles() {
        return this.readerState.selectedTools;
    }

    @Override
    public final UUID getUuid() {
        return this.readerState.ownerId;
    }

    /**
     * The host activity should implement AnnotationCallbacks; if it does not, a NoOpEventListener
     * takes its place so hostListener is never null after attach.
     */
    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        Objects.toString(activity);
        try {
            this.hostListener = (AnnotationCallbacks)activity;
        }
        catch (ClassCastException ex) {
            this.hostListener = new NoOpEventListener();
        }
    }

    /**
     * Rebuilds the session settings for the new orientation, keeping font size and line height,
     * and applies them after clearing web view focus.
     */
    @Override
    public final void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        SessionStore sessionStore = this.readerPresenter.getSettings();
        final String renditionSpread = ((Container)AppContainer.downloadQueue.book.container).getDefaultPackage().getRenditionSpread();
        ((Container)AppContainer.downloadQueue.book.container).getDefaultPackage().getRenditionOrientation();
        // 2 is landscape and always uses AUTO spread. 1 is portrait: AUTO when the package
        // declares a spread other than "none", else SINGLE. For example, portrait with spread
        // "none" gives SINGLE. Any other value keeps the current settings.
        if (configuration.orientation == 2) {
            sessionStore = new SessionStore(SpreadMode.AUTO, ScrollMode.AUTO, sessionStore.fontSize, sessionStore.lineHeight);
        }
        else if (configuration.orientation == 1) {
            if (!TextUtils.isEmpty((CharSequence)renditionSpread) && !TextUtils.equals((CharSequence)renditionSpread, (CharSequence)"none")) {
                sessionStore = new SessionStore(SpreadMode.AUTO, ScrollMode.AUTO, sessionStore.fontSize, sessionStore.lineHeight);
            }
            else {
                sessionStore = new SessionStore(SpreadMode.SINGLE, ScrollMode.AUTO, sessionStore.fontSize, sessionStore.lineHeight);
            }
        }
        this.webView.clearFocus();
        this.readerPresenter.applySettings(sessionStore);
    }

    /**
     * Order matters: isSlideshow must be read before the controller is built, since the controller
     * takes it as an argument.
     */
    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Bundle m = this.getArguments();
        if (m != null) {
            this.isSlideshow = m.getBoolean("is_slideshow", false);
        }
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        final ReaderSession session = AppContainer.downloadQueue;
        if (session != null) {
            final AnnotationRepository repository = session.settingsStore;
            if (repository != null) {
                ((ArrayList) repository.delegate).add(this);
            }
        }
        else {
            // Without a session the host activity is finished.
            this.getActivity().finish();
        }
        (this.readerPresenter = new AnnotationController(AppContainer.downloadQueue, this.isSlideshow)).openPageRequest = this.launchData;
    }

    /**
     * Inflates the menus and sets item visibility from the spine data, the session and the book
     * package.
     */
    @Override
    public final void onCreateOptionsMenu(final Menu aMenu, final MenuInflater menuInflater) {
        // Text size controls appear only when spine data exists and is not locked.
        if (this.annotationData != null && !this.annotationData.locked) {
            menuInflater.inflate(R.menu.menu_reader_fragment_text_size, aMenu);
        }
        menuInflater.inflate(R.menu.menu_reader_fragment_annotations, aMenu);
        // The bookmark action is hidden for teacher-edition-only sessions.
        if (AppContainer.downloadQueue.isTeacherEditionOnly()) {
            aMenu.findItem(R.id.action_add_bookmark).setVisible(false);
        }
        else {
            aMenu.findItem(R.id.action_add_bookmark).setVisible(true);
        }
        ((Container)AppContainer.downloadQueue.book.container).getDefaultPackage().getPelnodexShowHideWidgetSrc();
        // The widget-source toggle is added only when the package enables it, and it stays hidden
        // in slideshow mode.
        if (((Container)AppContainer.downloadQueue.book.container).getDefaultPackage().getPelnodexShowHideWidgetSrc()) {
            menuInflater.inflate(R.menu.menu_reader_fragment_show_hide_widget_src, aMenu);
            final MenuItem showHideWidgetSrcMenuItem = aMenu.findItem(R.id.action_show_hide_widget_src);
            if (!this.isSlideshow) {
                showHideWidgetSrcMenuItem.setVisible(true);
                if (this.showWidgetSrc) {
                    showHideWidgetSrcMenuItem.setIcon(R.drawable.bar_toggle_selected);
                    showHideWidgetSrcMenuItem.setTitle(R.string.reader_toolbar_action_hide_widget_src);
                }
                else {
                    showHideWidgetSrcMenuItem.setIcon(R.drawable.bar_toggle);
                    showHideWidgetSrcMenuItem.setTitle(R.string.reader_toolbar_action_show_widget_src);
                }
            }
            else {
                showHideWidgetSrcMenuItem.setVisible(false);
            }
        }
        final ReaderSession session = AppContainer.downloadQueue;
        Boolean.parseBoolean(((Container)session.book.container).getDefaultPackage().getProperty("pelnodex", "teacherEdition"));
        // The graphical annotation items are usable only on tablets with locked spine data; in
        // every other case both are hidden.
        if (session.activity.getResources().getBoolean(R.bool.isTablet)) {
            if (this.annotationData != null && this.annotationData.locked) {
                aMenu.findItem(R.id.action_graphical_annotation).setEnabled(true);
                this.graphicalToggleItem = aMenu.findItem(R.id.action_toggle_graphical_annotation);
                this.graphicalToggleItem.setEnabled(true);
                if (this.graphicalAnnotationEnabled) {
                    this.graphicalToggleItem.setIcon(R.drawable.bar_toggle_graphical_annot_icon);
                }
                else {
                    this.graphicalToggleItem.setIcon(R.drawable.drawing_hide_drawing_pressed);
                }
            }
            else {
                aMenu.findItem(R.id.action_graphical_annotation).setVisible(false);
                aMenu.findItem(R.id.action_toggle_graphical_annotation).setVisible(false);
            }
        }
        else {
            aMenu.findItem(R.id.action_graphical_annotation).setVisible(false);
            aMenu.findItem(R.id.action_toggle_graphical_annotation).setVisible(false);
        }
    }

    /**
     * Inflates the layout and wires the web view. The controller built in onCreate must already
     * exist, because its bridge, client and holder are set here.
     */
    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.fragment_reader, viewGroup, false);
        this.setHasOptionsMenu(true);
        this.loadingIndicator = (ProgressBar) inflate.findViewById(R.id.content_loading_indicator);
        this.loadingOverlay = (RelativeLayout) inflate.findViewById(R.id.noAnnotationMessage);
        this.webView = (EpubWebView)inflate.findViewById(R.id.webview);
        final View mainContent = inflate.findViewById(R.id.main_content);
        final ViewGroup videoLayout = (ViewGroup)inflate.findViewById(R.id.video_layout);
        final View inflate2 = layoutInflater.inflate(R.layout.video_loading, (ViewGroup)null);
        final EpubWebView webView = this.webView;
        // The chrome client gets the main content, the video container and a loading view, which
        // it needs in order to show video.
        final VideoWebChromeClient webChromeClient = new VideoChromeClient(mainContent, videoLayout, inflate2, webView, 1);
        webChromeClient.listener = new BackgroundLoader(this);
        this.webView.setWebChromeClient(webChromeClient);
        // Wires the controller's JavaScript bridge and page client into the web view
        final AnnotationController readerPresenter = this.readerPresenter;
        final FragmentActivity activity = this.getActivity();
        final ReaderJsBridge launcher = new ReaderJsBridge();
        readerPresenter.annotationModule = launcher;
        launcher.contentHandler = new ForwardingListener(readerPresenter);
        launcher.pageHandler = new ForwardingListener(readerPresenter);
        launcher.mediaHandler = new ForwardingListener(readerPresenter);
        launcher.crossResourceHandler = new ForwardingListener(readerPresenter);
        // The slideshow reader gets only the content, page, media and cross-resource callbacks.
        // Callbacks that create or edit annotations are left unset.
        if (!readerPresenter.editable) {
            launcher.annotationHandler = new ForwardingListener(readerPresenter);
            launcher.bookmarkHandler = new ForwardingListener(readerPresenter);
            launcher.widgetToggleHandler = new ForwardingListener(readerPresenter);
            launcher.widgetFormHandler = new ForwardingListener(readerPresenter);
            launcher.graphicalHandler = new ForwardingListener(readerPresenter);
            launcher.pdfHandler = new ForwardingListener(readerPresenter);
            launcher.clipboardHandler = new ForwardingListener(readerPresenter);
        }
        final ReaderPrefs book = readerPresenter.reader.book;
        webView.setWebViewClient(new ReaderWebClient(readerPresenter, activity, webView, book));
        // The interface name "LauncherUI" must match the window.LauncherUI calls in the scripts
        // this class evaluates.
        webView.addJavascriptInterface(readerPresenter.annotationModule, "LauncherUI");
        // Every evaluate, openPage, addAnnotation and addWidget call in this class goes through
        // this holder, so none can run before this line.
        readerPresenter.webView = new ReaderHolder(new WebViewHolder(webView, 0));
        webView.loadUrl(ReaderSession.readerUrl);
        // Cache mode 1 is WebSettings.LOAD_CACHE_ELSE_NETWORK.
        webView.getSettings().setCacheMode(1);
        webView.setCustomActionModeCallback(this.actionModeCallback);
        this.gestureDetector = new GestureDetector(this.getActivity(), new SwipeGestureListener(this, webView, 1));
        webView.setOnLongClickListener(new SlideLongClickListener(this));
        webView.setOnTouchListener(new TouchForwardListener(this, 0));
        final int int1 = this.preferences.getInt("font_size", 100);
        // Line height is 20 × (fontSize/100 + 1); the default size of 100 gives 40.
        this.readerPresenter.settings = new SessionStore((SpreadMode)this.readerPresenter.getSettings().spread, (ScrollMode)this.readerPresenter.getSettings().scrollMode, int1, (int)(20.0f * (int1 / 100.0f + 1.0f)));
        this.readerState = new AnnotationToolbar(this.getActivity(), (RelativeLayout)inflate.findViewById(R.id.main_content), this.readerPresenter);
        // This reads getArguments() without a null check, so the fragment must be created with
        // arguments.
        if (this.getArguments().getString("slide_id") != null) {
            this.canvasHandler = new x_2(this.getActivity(), this.readerPresenter, this.readerState, this.getArguments().getString("slide_id"));
        }
        else {
            this.canvasHandler = new x_2(this.getActivity(), this.readerPresenter, this.readerState);
        }
        final FragmentActivity c = this.getActivity();
        final AnnotationToolbar readerState = this.readerState;
        (this.annotationCallback = new DrawingActionCallback(c, this.readerPresenter, readerState)).dismissTarget = this;
        return inflate;
    }

    /**
     * Unregisters from the repository before the web view is torn down, so no repository event
     * reaches a destroyed view.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        ((ArrayList) AppContainer.downloadQueue.settingsStore.delegate).remove(this);
        this.webView.removeAllViews();
        this.webView.clearCache(true);
        this.webView.clearHistory();
        this.webView.destroy();
    }

    /**
     * Returns true for each handled item and false for any other id, so the host can handle it.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                return false;
            }
            case R.id.action_add_bookmark: {
                // The bookmark data comes back to the app through LauncherUI.onBookmarkData.
                this.readerPresenter.webView.evaluate("window.LauncherUI.onBookmarkData(ReadiumSDK.reader.bookmarkCurrentPage());");
                return true;
            }
            case R.id.action_font_size_up: {
                final AnnotationController readerPresenter = this.readerPresenter;
                // The font size steps by 25 and stays within 20 and 380: 100 becomes 125 with line
                // height 20 × 2.25 = 45, and 370 becomes 380, not 395. The new size is applied and
                // stored in preferences.
                final int fontSize = (int)Math.max(20.0f, Math.min(380.0f, readerPresenter.settings.fontSize + 25));
                final SessionStore settings = readerPresenter.settings;
                readerPresenter.applySettings(new SessionStore((SpreadMode)settings.spread, (ScrollMode)settings.scrollMode, fontSize, (int)(20.0f * (fontSize / 100.0f + 1.0f))));
                this.preferences.edit().putInt("font_size", fontSize).apply();
                return true;
            }
            case R.id.action_font_size_down: {
                final AnnotationController readerPresenter2 = this.readerPresenter;
                // Same rule going down: 30 becomes 20, not 5, with line height 24.
                final int fontSize2 = (int)Math.max(20.0f, Math.min(380.0f, readerPresenter2.settings.fontSize - 25));
                final SessionStore settings2 = readerPresenter2.settings;
                readerPresenter2.applySettings(new SessionStore((SpreadMode)settings2.spread, (ScrollMode)settings2.scrollMode, fontSize2, (int)(20.0f * (fontSize2 / 100.0f + 1.0f))));
                this.preferences.edit().putInt("font_size", fontSize2).apply();
                return true;
            }
            case R.id.action_synchronize: {
                new BookRepository(this.getActivity()).synchronize(new BackgroundLoader(this));
                return true;
            }
            case R.id.action_open_previous_page: {
                final AnnotationController readerPresenter3 = this.readerPresenter;
                final ImageLoader handlerQueue = readerPresenter3.handlerQueue;
                // A stored previous page request is reopened after the page's graphical
                // annotations are disposed. With none, a reader opened as a cross resource
                // finishes with result 500; otherwise nothing happens.
                if (handlerQueue.second != null) {
                    if (handlerQueue.second != null) {
                        readerPresenter3.webView.evaluate("ReadiumSDK.graphicalAnnotations.dispose();");
                        readerPresenter3.webView.openPage((x_2)handlerQueue.second);
                    }
                }
                else if (this.getActivity().getIntent().getBooleanExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_CROSS_RESOURCE", false)) {
                    this.getActivity().setResult(500);
                    this.getActivity().finish();
                }
                return true;
            }
            case R.id.action_show_hide_widget_src: {
                this.readerPresenter.webView.evaluate("ReadiumSDK.widget.toggleWidgetSrc();");
                return true;
            }
            // Flips canvas visibility and updates the item's icon to match the new state.
            case R.id.action_toggle_graphical_annotation: {
                this.readerPresenter.toggleCanvasVisibility();
                this.graphicalAnnotationEnabled = !this.graphicalAnnotationEnabled;
                if (this.graphicalAnnotationEnabled) {
                    menuItem.setIcon(R.drawable.bar_toggle_graphical_annot_icon);
                    return true;
                }
                menuItem.setIcon(R.drawable.drawing_hide_drawing_pressed);
                return true;
            }
            // Enters drawing mode. A visible canvas is toggled off first, then the drawing
            // callback, the toolbar's touch handler and edition mode are put in place.
            case R.id.action_graphical_annotation: {
                this.graphicalAnnotationPending = true;
                if (this.graphicalAnnotationEnabled && this.graphicalToggleItem != null) {
                    this.readerPresenter.toggleCanvasVisibility();
                    this.graphicalAnnotationEnabled = !this.graphicalAnnotationEnabled;
                    if (this.graphicalAnnotationEnabled) {
                        this.graphicalToggleItem.setIcon(R.drawable.bar_toggle_graphical_annot_icon);
                    }
                    else {
                        this.graphicalToggleItem.setIcon(R.drawable.drawing_hide_drawing_pressed);
                    }
                }
                this.webView.setCustomActionModeCallback(this.annotationCallback);
                this.webView.startActionMode((ActionMode.Callback)this.annotationCallback);
                this.actionMode = this.annotationCallback.actionMode;
                this.webView.setOnTouchListener((View.OnTouchListener)this.readerState.cleanupTask);
                this.readerPresenter.setEditionMode(true);
                this.readerState.show();
                // The current orientation is saved so dismiss() can restore it; 14 is
                // ActivityInfo.SCREEN_ORIENTATION_LOCKED, which holds the screen in place while
                // drawing.
                this.savedOrientation = this.getActivity().getRequestedOrientation();
                this.getActivity().setRequestedOrientation(14);
                return true;
            }
        }
    }

    /**
     * Any annotation change makes the page rebuild all its annotations from the repository.
     */
    @Override
    public final void onPageLoaded(final Annotation annotation) {
        final String id = annotation.id;
        this.resetAnnotations();
    }

    @Override
    public final void onPageRemoved(final Annotation annotation) {
        final String id = annotation.id;
        this.resetAnnotations();
    }

    @Override
    public final void onPageUpdated(final Annotation annotation) {
        final String id = annotation.id;
        this.resetAnnotations();
    }

    /**
     * Drops the loaders that onResume attached and sets the orientation back to -1 (unspecified),
     * the value onResume checks before applying the book's orientation.
     */
    @Override
    public final void onPause() {
        super.onPause();
        final AnnotationController readerPresenter = this.readerPresenter;
        readerPresenter.highlights = null;
        readerPresenter.arrows = null;
        readerPresenter.shapes = null;
        readerPresenter.underlines = null;
        readerPresenter.notes = null;
        readerPresenter.strokes = null;
        readerPresenter.rectangles = null;
        readerPresenter.circles = null;
        readerPresenter.freehand = null;
        readerPresenter.text = null;
        this.getActivity().setRequestedOrientation(-1);
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] array, final int[] array2) {
        // Request code 1 is the audio permission: 0 (granted) adds the pending audio annotation,
        // and a refusal or empty result ends the action mode.
        if (requestCode == 1) {
            if (array2.length > 0 && array2[0] == 0) {
                if (this.actionModeCallback != null) {
                    this.actionModeCallback.addAudioAnnotation();
                }
            }
            else if (this.actionMode != null) {
                this.actionMode.finish();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
    }

    /**
     * Attaches a fresh loader for each annotation kind and for the controller's handler queue,
     * then replays stored annotations for each spine item.
     */
    @Override
    public final void onResume() {
        super.onResume();
        this.readerPresenter.highlights = new BackgroundLoader(this);
        this.readerPresenter.arrows = new BackgroundLoader(this);
        this.readerPresenter.shapes = new BackgroundLoader(this);
        this.readerPresenter.underlines = new BackgroundLoader(this);
        this.readerPresenter.notes = new BackgroundLoader(this);
        this.readerPresenter.canvasListener = this.canvasHandler;
        this.readerPresenter.strokes = new BackgroundLoader(this);
        this.readerPresenter.rectangles = new BackgroundLoader(this);
        this.readerPresenter.circles = new BackgroundLoader(this);
        this.readerPresenter.freehand = new BackgroundLoader(this);
        this.readerPresenter.text = new BackgroundLoader(this);
        this.readerPresenter.handlerQueue.third = new BackgroundLoader(this);
        // The book orientation is applied only when nothing is requested, which is the state
        // onPause leaves.
        if (this.getActivity().getRequestedOrientation() == -1) {
            final String renditionOrientation = ((Container)AppContainer.downloadQueue.book.container).getDefaultPackage().getRenditionOrientation();
            ((Container)AppContainer.downloadQueue.book.container).getDefaultPackage().getRenditionOrientation();
            ((Container)AppContainer.downloadQueue.book.container).getDefaultPackage().getRenditionSpread();
            ((Container)AppContainer.downloadQueue.book.container).getDefaultPackage().getRenditionFlow();
            ((Container)AppContainer.downloadQueue.book.container).getDefaultPackage().getRenditionLayout();
            // Follows the book's rendition orientation: sensor portrait, sensor landscape or free sensor
            if (!renditionOrientation.equals("portrait")) {
                if (!renditionOrientation.equals("landscape")) {
                    // 4 is sensor, 6 sensor landscape and 7 sensor portrait in ActivityInfo terms.
                    this.getActivity().setRequestedOrientation(4);
                }
                else {
                    this.getActivity().setRequestedOrientation(6);
                }
            }
            else {
                this.getActivity().setRequestedOrientation(7);
            }
        }
        // 8 is View.GONE; the indicator is hidden once the fragment is resumed.
        this.loadingIndicator.setVisibility(8);
        if (this.annotationData != null && this.annotationData.target != null) {
            for (final PageItem m : (ArrayList<PageItem>) this.annotationData.target) {
                if (m != null) {
                    this.readerPresenter.deleteAll();
                    this.canvasHandler.onCanvasCreated(m.idRef);
                    this.resetAnnotations();
                }
            }
        }
    }

    @Override
    public final void release() {
        this.webView.setOnTouchListener(null);
    }

    /**
     * Pauses and hides the web view when the fragment is not visible, and resumes and shows it
     * when it is. 0 is VISIBLE and 8 is GONE. Before onCreateView the web view is null and nothing
     * happens.
     */
    @Override
    public final void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            final WebView webView = this.webView;
            if (webView != null) {
                webView.onResume();
                this.webView.setVisibility(0);
            }
        }
        else {
            final WebView webView = this.webView;
            if (webView != null) {
                webView.onPause();
                this.webView.setVisibility(8);
            }
        }
    }

    /**
     * Leaves drawing mode in reverse order: it restores the text selection callback, removes the
     * toolbar, sets the normal touch listener and collects graphical data through load(). It then
     * turns off edition mode, clears the pending flag and restores the orientation saved when
     * drawing began.
     */
    @Override
    public final void dismiss() {
        this.webView.clearFocus();
        this.webView.setCustomActionModeCallback(this.actionModeCallback);
        this.readerState.removeToolbar();
        this.webView.setOnTouchListener(new TouchForwardListener(this, 1));
        this.load();
        this.readerPresenter.setEditionMode(false);
        this.graphicalAnnotationPending = false;
        this.getActivity().setRequestedOrientation(this.savedOrientation);
    }
}
