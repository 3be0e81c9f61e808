/*
 * Shows one reader page in a web view, either full-screen or embedded in a comparator, and manages
 * font size and graphical annotation editing around it. onCreate turns the launch extras into an
 * open-page request and a reader model. onCreateView then builds the web view, its JavaScript
 * bridge, the annotation toolbar and the page loader before loading the article URL. Menu
 * callbacks change the font size and switch annotation mode, and dismiss ends an editing session
 * by saving the drawing through load and restoring the orientation. The comparator reaches the
 * fragment through the interface methods at the end.
 */
package app.reader2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.a_2;
import androidx.appcompat.widget.x_2;
import androidx.fragment.app.FragmentActivity;

import app.util3.AccountPrefs;

import app.annotation.ReaderPrefs;
import app.annotation.ShelfDispatcher;
import app.di.AuthSession;
import app.download.AppContainer;
import app.model.DisplayMode;
import app.model.Slide;
import app.model.User;
import app.reader3.ScrollMode;
import app.reader3.SpreadMode;
import app.shelf.LoadingFragment;

import com.google.gson.internal.f_2;

import settings.SessionStore;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.activity.ComparatorActivity;
import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;


import org.json.JSONException;
import org.readium.sdk.android.Container;

import reader.bridge.AnnotationControls;
import reader.bridge.ArticleWebClient;
import reader.bridge.EpubViewHolder;
import reader.bridge.ReaderSession;

import webview.bridge.ArticleBridge;

import app.util2.AppUtils;

/**
 * The host activity must implement BrowserCallback, or attaching fails.
 */
public class ArticleFragment extends LoadingFragment implements ComparatorItem, Dismissible {

    public static final int NO_MODE = 0;
    /**
     * Argument key written by newEmbedded and read back in onCreateView, where a non-empty value
     * puts the page loader in slide mode.
     */
    private static final String ARGUMENT_SLIDE_ID = "slide_id";
    public f_2 fontSizeController;
    public AnnotationToolbar pageState;
    public BrowserCallback callbacks;
    public String idRef;
    public String articleType;
    public ArrayList<String> navigationList;
    public SharedPreferences preferences;
    public boolean isEmbedded;
    public ViewGroup videoLayout;
    public View mainContent;
    public boolean isTablet;
    /**
     * Tracks whether the drawing canvas is toggled on; both annotation menu handlers flip it
     * together with toggleCanvasVisibility, and onPrepareOptionsMenu reads it to pick the toggle
     * icon.
     */
    public boolean isAnnotating;
    public GestureDetector gestureDetector;
    public LinearLayout zoomControls;
    public EpubWebView webView;
    public Menu optionsMenu;
    public x_2 pageLoader;
    /**
     * Requested orientation saved when annotation editing starts and restored by dismiss; -1 is
     * the platform's unspecified orientation.
     */
    public int savedOrientation = -1;
    public final Handler handler = new Handler();
    public String pendingValue;
    /**
     * Set in onCreate from the IDREF extra and possibly replaced by the parsed open-page extra; if
     * it is still null, onCreate stops early.
     */
    public x_2 openPageRequest;
    /**
     * Stays null when onCreate found no open-page request, which makes onCreateView return no
     * view.
     */
    public x_2 readerModel;
    public DrawingActionCallback actionModeController;
    public String slideId;
    /**
     * Counts as graphical content in hasGraphicalContent and, in embedded mode, keeps the touch
     * listener off the web view.
     */
    public boolean isLocked;
    public final MenuUpdateRunnable reloadTask = new MenuUpdateRunnable(this, 2);


    /**
     * Serializes the request's JSON form into the open-page extra, which onCreate parses back; on
     * a JSONException the trace is printed and the extra is left out, so the intent carries no
     * request.
     */
    public static Intent newIntent(Context activity, x_2 x) {
        Intent intent = new Intent(activity, ArticleFragment.class);
        try {
            x.y()
                    .toString();
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        try {
            intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.OPEN_PAGE_REQUEST", x.y()
                    .toString());
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        return intent;
    }

    /**
     * Marks the intent as embedded and adds the slide id, then turns the intent into the
     * fragment's arguments, which onCreate and onCreateView read back.
     */
    public static ArticleFragment newEmbedded(Intent intent, String x) {

        ArticleFragment fragment = new ArticleFragment();
        intent.putExtra("IS_EMBEDDED", true);
        intent.putExtra(ARGUMENT_SLIDE_ID, x);
        fragment.setArguments(a_2.h0(intent));
        return fragment;

    }

    /**
     * Lowers the font size by 25, clamped to 20..380, and recomputes the line height: 100 becomes
     * 75 with line height (0.75 + 1) * 20 = 35, while 30 clamps to 20. The new state replaces
     * model.i, is pushed through the model's runner and is saved as font_size for the next
     * onCreateView. A second state is then sent to fontSizeController.
     */
    public final void decreaseFontSize() {
        // Captured before model.i is replaced, so newState below keeps the spread, scroll mode and
        // line height from this snapshot with only the new font size.
        SessionStore oldState = this.readerModel.t();
        x_2 model = this.readerModel;
        int fontSize = (int) Math.max(20.0F, Math.min(380.0F, ((SessionStore) model.i).fontSize - 25));
        SessionStore current = (SessionStore) model.i;
        // line height follows the font size
        SessionStore updated = new SessionStore((SpreadMode) current.spread, (ScrollMode) current.scrollMode, fontSize,
                                                (int) ((fontSize / 100.0F + 1.0F) * 20.0F));
        model.i = updated;
        ((f_2) model.l).A(updated);
        this.preferences.edit()
                .putInt("font_size", fontSize)
                .apply();
        SessionStore newState = new SessionStore((SpreadMode) oldState.spread, (ScrollMode) oldState.scrollMode,
                                                 fontSize,
                                                 oldState.lineHeight);
        this.fontSizeController.A(newState);
    }

    /**
     * Mirror of decreaseFontSize that adds 25: 100 becomes 125 with line height (1.25 + 1) * 20 =
     * 45, and 370 clamps to 380 with line height 96.
     */
    public final void increaseFontSize() {
        SessionStore oldState = this.readerModel.t();
        x_2 model = this.readerModel;
        int fontSize = (int) Math.max(20.0F, Math.min(380.0F, ((SessionStore) model.i).fontSize + 25));
        SessionStore current = (SessionStore) model.i;
        // line height follows the font size
        SessionStore updated = new SessionStore((SpreadMode) current.spread, (ScrollMode) current.scrollMode, fontSize,
                                                (int) ((fontSize / 100.0F + 1.0F) * 20.0F));
        model.i = updated;
        ((f_2) model.l).A(updated);
        this.preferences.edit()
                .putInt("font_size", fontSize)
                .apply();
        SessionStore newState = new SessionStore((SpreadMode) oldState.spread, (ScrollMode) oldState.scrollMode,
                                                 fontSize,
                                                 oldState.lineHeight);
        this.fontSizeController.A(newState);
    }

    /**
     * True for locked pages and for image, zoom and zoom-corrected articles; a null articleType
     * gives false because equals is called on the literals. onPrepareOptionsMenu uses it to choose
     * which menu items to show.
     */
    public final boolean hasGraphicalContent() {
        return this.isLocked || "image".equals(
                this.articleType) || "zoom".equals(this.articleType)
                || "zoom-corrected".equals(this.articleType);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        Objects.toString(activity);

        try {
            // Stores the host as callbacks; a host that does not implement BrowserCallback gets a
            // ClassCastException naming the interface.
            this.callbacks = (BrowserCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement fragment's " + BrowserCallback.class.getSimpleName() + '.');
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Objects.toString(savedInstanceState);

        this.requireActivity();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.requireContext());
        // Every extra read below comes from this intent, rebuilt from the fragment's arguments.
        Intent requiredIntent = a_2.D(this.getArguments());

        this.idRef = requiredIntent.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.IDREF");
        // An IDREF extra gives the first request; the JSON open-page extra below replaces it when
        // present and parseable, and a parse failure leaves the IDREF request in place.
        if (!TextUtils.isEmpty(idRef)) {
            this.openPageRequest = x_2.h(this.idRef);
        }

        String p = requiredIntent.getStringExtra(
                "ean3133091123925.com.bordasnathan.bibliomanuels.extra.OPEN_PAGE_REQUEST");
        if (!TextUtils.isEmpty(p)) {
            try {
                this.openPageRequest = x_2.l(p);
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
        }
        // Without any request the fragment stops here: readerModel stays null and onCreateView
        // returns no view.
        if (this.openPageRequest == null) {
            return;
        }

        // A missing navigation extra gives an empty list, so the web client built in onCreateView
        // gets a non-null list.
        if (requiredIntent.hasExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.NAVIGATION")) {
            this.navigationList = new ArrayList<>(java.util.Arrays
                                                          .asList(requiredIntent.getStringArrayExtra(
                                                                  "ean3133091123925.com.bordasnathan.bibliomanuels.extra.NAVIGATION")));
        } else {
            this.navigationList = new ArrayList<>();
        }
        this.navigationList.size();
        // A missing type defaults to the empty string, which hasGraphicalContent treats as
        // non-graphical; onCreateView may overwrite it from the slide's resource.
        if (requiredIntent.hasExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.ARTICLE_TYPE")) {
            this.articleType = requiredIntent.getStringExtra(
                    "ean3133091123925.com.bordasnathan.bibliomanuels.extra.ARTICLE_TYPE");
        } else {
            this.articleType = "";
        }
        // Read directly from the arguments, defaulting to false for fragments not built through
        // newEmbedded.
        this.isEmbedded = this.getArguments().getBoolean("IS_EMBEDDED", false);
        ReaderSession session = AppContainer.downloadQueue;
        // The model is bound to the shared reader session and given the request to open.
        this.readerModel = new x_2(session);

        this.readerModel.j = this.openPageRequest;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Search is hidden on this screen whenever the host menu contains it.
        if (menu.findItem(R.id.action_search) != null) {

            menu.findItem(R.id.action_search).setVisible(false);

        }
        // Font and annotation items are inflated only once, and only outside the comparator; they
        // start hidden and onPrepareOptionsMenu decides their visibility.
        if (!this.isEmbedded) {
            if (menu.findItem(R.id.action_font_size_up) == null && menu.findItem(R.id.action_font_size_down) == null) {


                inflater.inflate(R.menu.menu_reader_fragment_text_size, menu);
                menu.findItem(R.id.action_font_size_up)
                        .setVisible(false);
                menu.findItem(R.id.action_font_size_down)
                        .setVisible(false);
            }

            // Annotation items are added only on tablets and only when not already present; the
            // bookmark item inflated with them is hidden.
            if (this.isTablet && menu.findItem(R.id.action_toggle_graphical_annotation) == null) {
                inflater.inflate(R.menu.menu_reader_fragment_annotations, menu);
                menu.findItem(R.id.action_add_bookmark)
                        .setVisible(false);
            }

        }

        // The slideshow item appears only for teacher-edition-only content on a tablet, and
        // onPrepareOptionsMenu repeats the same check.
        if (menu.findItem(R.id.action_add_to_slideshow) != null) {
            menu.findItem(R.id.action_add_to_slideshow)
                    .setVisible(AppContainer.downloadQueue.isTeacherEditionOnly() && AppUtils.isTablet(this.getContext()));
        }
        // Kept so the annotation handler can find the toggle item while a different item is being
        // handled.
        this.optionsMenu = menu;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.getInt("variable", -1);
        }
        // readerModel is null when onCreate found no page to open; no view is created then, and
        // onDestroy skips the web view cleanup.
        if (this.readerModel == null) {
            return null;
        }

        this.setHasOptionsMenu(true);
        View _view = inflater.inflate(R.layout.fragment_article, container, false);
        this.webView = (EpubWebView) _view.findViewById(R.id.webview);
        this.loadingOverlay = (RelativeLayout) _view.findViewById(R.id.noAnnotationMessage);

        ReaderSession session = AppContainer.downloadQueue;
        Boolean.parseBoolean(((Container) session.book.container).getDefaultPackage()
                                     .getProperty("pelnodex", "teacherEdition"));
        this.isTablet = session.activity.getResources()
                .getBoolean(R.bool.isTablet);
        this.mainContent = _view.findViewById(R.id.main_content);
        this.videoLayout = (ViewGroup) _view.findViewById(R.id.video_layout);
        View loadingView = inflater.inflate(R.layout.video_loading, null);
        View mainContent = this.mainContent;
        ViewGroup videoLayout = this.videoLayout;
        EpubWebView webView = this.webView;
        // The chrome client is given the main content, the video container, a loading view and the
        // web view it serves.
        VideoChromeClient midLevelChromeClient = new VideoChromeClient(mainContent, videoLayout, loadingView, webView, 0);

        this.webView.setWebChromeClient(midLevelChromeClient);
        FragmentActivity activity = this.getActivity();
        RelativeLayout root = (RelativeLayout) _view.findViewById(R.id.main_content);
        x_2 model = this.readerModel;
        // The annotation toolbar is attached to the main content layout and shares the reader
        // model with the action-mode callback built next.
        this.pageState = new AnnotationToolbar(activity, root, model);
        FragmentActivity ctx = this.getActivity();
        AnnotationToolbar state = this.pageState;
        x_2 model1 = this.readerModel;
        this.actionModeController = new DrawingActionCallback(ctx, model1, state);
        // Registers this fragment with the action-mode callback as the target to dismiss.
        this.actionModeController.dismissTarget = this;
        this.slideId = this.getArguments().getString(ARGUMENT_SLIDE_ID, null);

        // With a slide id, the article type is taken from the slide's resource when both the slide
        // and the resource are found, and the page loader is built for that slide, using the
        // comparator display mode when embedded. Without a slide id the loader is built for the
        // plain page.
        if (this.getArguments() != null && !TextUtils.isEmpty(this.slideId)) {
            String _slideId = this.slideId;
            ShelfDispatcher dispatcher = AppContainer.downloadQueue.annotations;
            dispatcher.getClass();
            Slide slide = AppContainer.syncState.findSlideById(_slideId);
            if (slide != null) {
                ResourceEntity el = a_2.Y(slide.href);
                if (el != null) {
                    this.articleType = el.getArticleType();
                }
            }

            if (this.isEmbedded) {
                FragmentActivity activity2 = this.getActivity();
                x_2 model2 = this.readerModel;
                AnnotationToolbar state1 = this.pageState;
                String slideId1 = this.slideId;
                DisplayMode slide_context = DisplayMode.COMPARATOR;
                x_2 model3 = new x_2(2);
                model3.h = activity2;
                model3.j = model2;
                model3.k = state1;
                model3.l = slideId1;
                model3.m = slide_context;
                this.pageLoader = model3;
            } else {
                FragmentActivity activity2 = this.getActivity();
                x_2 model2 = this.readerModel;
                AnnotationToolbar state1 = this.pageState;
                String slideId1 = this.slideId;
                x_2 model4 = new x_2(activity2, model2, state1, slideId1);
                this.pageLoader = model4;
            }
        } else {
            FragmentActivity activity2 = this.getActivity();
            x_2 model2 = this.readerModel;
            AnnotationToolbar state1 = this.pageState;
            this.pageLoader = new x_2(activity2, model2, state1);
        }
        // Zoom controls start hidden; the increase and decrease buttons share
        // ControlsClickListener and are told apart by its second argument.
        LinearLayout layout = this.zoomControls = (LinearLayout) _view.findViewById(R.id.zoomControlLayout);
        layout.setVisibility(View.GONE);
        ((ImageButton) _view.findViewById(R.id.increaseFontButton))
                .setOnClickListener(new ControlsClickListener(this, 0));
        ((ImageButton) _view.findViewById(R.id.decreaseFontButton))
                .setOnClickListener(new ControlsClickListener(this, 1));

        EpubWebView articleView = this.webView;
        x_2 pageModel = this.readerModel;
        FragmentActivity clientActivity = this.getActivity();
        ArrayList<String> navList = this.navigationList;
        pageModel.getClass();

        // The bridge is exposed to page scripts as LauncherUI; load() calls
        // window.LauncherUI.onGraphicalData, so the name must stay in sync.
        pageModel.m = new ArticleBridge(this);
        ReaderPrefs book = ((ReaderSession) pageModel.h).book;
        ArticleWebClient articleClient =
                new ArticleWebClient(pageModel, clientActivity, articleView, book, navList);

        articleView.setWebViewClient(articleClient);

        articleView.addJavascriptInterface((ArticleBridge) pageModel.m, "LauncherUI");

        EpubViewHolder v = new EpubViewHolder(articleView, 0);
        // model.l becomes the script runner used by the font-size methods and by load(), so it
        // must be set before either of them runs.
        pageModel.l = new f_2(27, v);


        // The URL is loaded only after the web client, bridge and runner are in place.
        articleView.loadUrl(ReaderSession.articleUrl);

        x_2 pageModel1 = this.readerModel;
        x_2 pageLoader = this.pageLoader;
        ((ArticleBridge) pageModel1.m).graphicalListener = pageLoader;

        FragmentActivity mContext = this.getActivity();
        SwipeGestureListener swipeGestureListener = new SwipeGestureListener(this, articleView, 0);

        this.gestureDetector = new GestureDetector(mContext, swipeGestureListener);

        // Full-screen pages install two touch listeners in turn on the same web view; embedded
        // pages get one only when not locked, and embedded locked pages get none.
        if (!this.isEmbedded) {
            View.OnTouchListener onTouchListener = new ToolbarTouchListener(this, 0);
            articleView.setOnTouchListener(onTouchListener);
            this.webView.setOnTouchListener(new ToolbarTouchListener(this, 1));
        } else if (!this.isLocked) {
            articleView.setOnTouchListener(new ToolbarTouchListener(this, 2));
        }

        ConsumeLongClickListener clickListener = new ConsumeLongClickListener();
        articleView.setOnLongClickListener(clickListener);
        EpubViewHolder holder = new EpubViewHolder(articleView, 1);

        // A second runner over the same web view, separate from model.l, receives the states that
        // the font-size methods send to fontSizeController.
        this.fontSizeController = new f_2(27, holder);

        // The saved size defaults to 100, which gives line height (1 + 1) * 20 = 40; it replaces
        // the model state while keeping spread and scroll mode.
        int fontSize = this.preferences.getInt("font_size", 100);
        x_2 fontModel = this.readerModel;
        SpreadMode theme = (SpreadMode) fontModel.t().spread;
        ScrollMode readerLayout = (ScrollMode) this.readerModel.t().scrollMode;
        // line height follows the stored font size
        fontModel.i = new SessionStore(theme, readerLayout, fontSize, (int) ((fontSize / 100.0F + 1.0F) * 20.0F));

        return _view;
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();

        // webView is null when onCreateView returned early.
        if (this.webView == null) {
            return;
        }
        // Child views are removed and the cache and history are cleared before destroy, which
        // comes last because the view cannot be used afterwards.
        this.webView.removeAllViews();
        this.webView.clearCache(true);

        this.webView.clearHistory();
        this.webView.destroy();
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Shows or hides the drawing canvas and flips isAnnotating to match, then sets the
            // icon from the new value; nothing happens when embedded.
            case R.id.action_toggle_graphical_annotation:
                if (!this.isEmbedded) {


                    this.readerModel.toggleCanvasVisibility();
                    this.isAnnotating = !this.isAnnotating;
                    if (this.isAnnotating) {
                        item.setIcon(R.drawable.bar_toggle_graphical_annot_icon);
                    } else {
                        item.setIcon(R.drawable.drawing_hide_drawing_pressed);
                    }

                }
                break;
            // Starts an annotation session on full-screen pages: a visible canvas is first turned
            // off through the toggle item, then the drawing action mode starts, touches go to the
            // toolbar's cleanup listener, the model enters edition mode and the toolbar shows.
            case R.id.action_graphical_annotation:
                if (!this.isEmbedded) {
                    MenuItem menuItem;
                    if (this.isAnnotating) {
                        if (this.optionsMenu.findItem(R.id.action_toggle_graphical_annotation) != null) {
                            menuItem = this.optionsMenu.findItem(R.id.action_toggle_graphical_annotation);

                            this.readerModel.toggleCanvasVisibility();
                            this.isAnnotating = !this.isAnnotating;


                            if (this.isAnnotating) {
                                menuItem.setIcon(R.drawable.bar_toggle_graphical_annot_icon);
                            } else {
                                menuItem.setIcon(R.drawable.drawing_hide_drawing_pressed);
                            }
                        }
                    }

                    this.webView.setCustomActionModeCallback(this.actionModeController);
                    this.webView.startActionMode(this.actionModeController);

                    this.webView.setOnTouchListener(this.pageState.cleanupTask);
                    this.readerModel.setEditionMode(true);
                    this.pageState.show();
                    // The current orientation is saved before being locked (14 is the platform's
                    // locked orientation), and dismiss restores it.
                    this.savedOrientation = this.getActivity()
                            .getRequestedOrientation();
                    this.getActivity()
                            .setRequestedOrientation(14);
                }
                break;

            case R.id.action_font_size_up:


                this.increaseFontSize();
                break;
            case R.id.action_font_size_down:


                this.decreaseFontSize();

                break;
            default:
                break;
        }


        // Every item ends here with false, so the selection is not reported as consumed.
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();


        // On pause, transient audio focus on the music stream is requested with a listener that
        // ignores focus changes.
        AudioManager audioManager = (AudioManager) this.requireContext()
                .getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            AudioManager.OnAudioFocusChangeListener l =
                    new NoOpAudioFocusListener();
            audioManager.requestAudioFocus(l, 3, 2);
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        MenuItem fontSizeItem = menu.findItem(R.id.action_font_size_up);

        if (fontSizeItem != null) {
            // Font items are shown for non-graphical content; when the user's enableMobiDYS flag
            // is set, the reader model's check against the context decides instead.
            String _authenticatedAccountName = AuthSession.instance.getAuthenticatedAccountName();
            User authenticatedUser =
                    AppContainer.config.loadUserData(_authenticatedAccountName);
            boolean hasGraphics = this.hasGraphicalContent();
            boolean isEnabled = !hasGraphics;


            if (!hasGraphics && authenticatedUser.enableMobiDYS) {
                isEnabled = !this.readerModel.u(this.getContext());
            }

            menu.findItem(R.id.action_font_size_up)
                    .setVisible(isEnabled);
            menu.findItem(R.id.action_font_size_down)
                    .setVisible(isEnabled);


        }

        // Annotation items follow hasGraphicalContent, and the toggle icon follows isAnnotating.
        MenuItem graphicalAnnotation = menu.findItem(R.id.action_toggle_graphical_annotation);
        if (graphicalAnnotation != null) {
            graphicalAnnotation.setVisible(this.hasGraphicalContent());
            menu.findItem(R.id.action_graphical_annotation)
                    .setVisible(this.hasGraphicalContent());
            if (this.isAnnotating) {
                graphicalAnnotation.setIcon(R.drawable.bar_toggle_graphical_annot_icon);
            } else {
                graphicalAnnotation.setIcon(R.drawable.drawing_hide_drawing_pressed);
            }
        }
        if (menu.findItem(R.id.action_add_to_slideshow) != null) {
            menu.findItem(R.id.action_add_to_slideshow)
                    .setVisible(AppContainer.downloadQueue.isTeacherEditionOnly() && AppUtils.isTablet(this.getContext()));
        }
    }

    @Override
    public final List getSubtitles() {
        // Reads pageState, so it is only valid after onCreateView has built it; the same holds for
        // getUuid.
        return this.pageState.selectedTools;
    }


    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final UUID getUuid() {
        return this.pageState.ownerId;
    }


    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void load() {

        x_2 model = this.readerModel;

        // Falls back to idRef when no slide id was given.
        String _slideId = TextUtils.isEmpty(this.slideId) ? this.idRef : this.slideId;
        f_2 runner = (f_2) model.l;
        runner.getClass();

        // Asks the page script to serialize the graphical annotations for this id and send the
        // JSON back through LauncherUI.onGraphicalData; the id is placed inside single quotes in
        // the script.
        runner.t("window.LauncherUI.onGraphicalData(ReadiumSDK.graphicalAnnotations.saveToJSONForAndroid('" + _slideId + "'));");
    }


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        Objects.toString(newConfig);
        super.onConfigurationChanged(newConfig);

        // Focus is dropped after a configuration change when the web view exists.
        if (this.webView != null) {
            this.webView.clearFocus();
        }
    }

    @Override
    public final void dismiss() {
        // Ends an annotation session started from the menu: the action-mode callback is removed,
        // the toolbar is taken down, a plain touch listener returns, the drawing is saved through
        // load, edition mode ends and the earlier orientation is restored.
        this.webView.clearFocus();
        this.webView.setCustomActionModeCallback(null);
        this.pageState.removeToolbar();

        View.OnTouchListener onTouchListener =
                new ToolbarTouchListener(this, 3);
        this.webView.setOnTouchListener(onTouchListener);
        this.load();
        this.readerModel.setEditionMode(false);
        this.getActivity()
                .setRequestedOrientation(this.savedOrientation);
    }

    @Override
    public final void release() {
        // Removes the web view's touch listener.
        this.webView.setOnTouchListener(null);
    }

    @Override
    public final void attachActivity(ComparatorActivity activity) {
        // Lets the annotation toolbar reach the comparator that hosts this fragment.
        this.pageState.comparator = activity;
    }

    @Override
    public final void attachToolbar(View.OnTouchListener touchListener) {
        // The comparator supplies its own touch handling, which replaces the fragment's listener.
        this.webView.setOnTouchListener(touchListener);
    }

    @Override
    public final AnnotationControls getMetadata() {
        // The reader model serves as the annotation controls.
        return this.readerModel;
    }


}
