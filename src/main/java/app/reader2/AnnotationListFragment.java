package app.reader2;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.presentation.view.component.checkableimagebutton.CheckableButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.readium.sdk.android.Container;

import app.reader.adapter.AnnotationListAdapter;
import reader.bridge.ViewListener;
import common.DefaultHandlers;
import app.download.AppContainer;
import app.annotation.AnnotationRepository;
import app.annotation.ConfigStore;
import app.annotation.ReaderPrefs;
import keys.AdapterKeyProvider;
import app.model.Annotation;
import app.model.AnnotationType;
import selection.BandHost;
import selection.BandSelectionHelper;
import selection.GestureRouter;
import selection.KeySelection;
import selection.KeySelectionTracker;
import selection.MouseInputHandler;
import selection.ScrollHelper;
import selection.TouchInputHandler;
import selection.TouchInterceptor;
import selection.TouchSelectionHelper;
import selection.TrackerBuilder;
import text.MarkupDetector;

/**
 * Annotation list dialog that filters the repository's annotations by type and supports
 * multi-selection of rows. It registers itself as a repository listener so that add, update and
 * remove events rebuild the visible list.
 */
public class AnnotationListFragment extends androidx.fragment.app.u_2 implements ViewListener {

    public static final int DEFAULT_FLAG = 0;
    public AnnotationChangeListener listener;
    public AnnotationRepository annotations;
    public List filteredAnnotations;
    public AnnotationListAdapter adapter;
    public WebView noAnnotationWebView;
    public TextView noAnnotationText;
    public View emptyView;
    public RecyclerView annotationList;
    public CheckableButton filterAll;
    public CheckableButton filterText;
    public CheckableButton filterAudio;
    public CheckableButton filterBookmark;
    public CheckableButton filterHighlight;

    public ActionMode actionMode;
    public boolean pendingSelection = false;
    public KeySelectionTracker selectionTracker;

    @Override
    public final void V(Bundle savedInstanceState) {
        super.V(savedInstanceState);
        Objects.toString(savedInstanceState);
        // Registration happens here, so the repository holds a reference to this fragment from
        // this point on.
        BaseActivity.describeBundle(this.m);
        ((ArrayList) annotations.listeners).add(this);
    }

    @Override
    public final View Y(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);
        Window window = C().getWindow();
        // The host window is dimmed fully behind the list and pinned to the top of the screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(1f);
        window.setGravity(Gravity.TOP);
        u0(false);

        View view = inflater.inflate(R.layout.fragment_annotation_list, container, false);
        view.setOnTouchListener(new androidx.appcompat.widget.t1_2(2, this));
        filterAll = (CheckableButton) view.findViewById(R.id.filter_all);
        filterText = (CheckableButton) view.findViewById(R.id.filter_text);
        filterAudio = (CheckableButton) view.findViewById(R.id.filter_audio);
        filterBookmark = (CheckableButton) view.findViewById(R.id.filter_bookmark);
        filterHighlight = (CheckableButton) view.findViewById(R.id.filter_highlight);
        filterAll.setOnCheckedChangeListener(new AnnotationFilterListener(this, 0));
        filterText.setOnCheckedChangeListener(new AnnotationFilterListener(this, 1));
        filterAudio.setOnCheckedChangeListener(new AnnotationFilterListener(this, 2));
        // In the teacher-edition-only case the bookmark filter is hidden, but its listener is
        // still attached below.
        if (AppContainer.downloadQueue.isTeacherEditionOnly()) {
            filterBookmark.setVisibility(View.GONE);
        }
        filterBookmark.setOnCheckedChangeListener(new AnnotationFilterListener(this, 3));
        ReaderPrefs readerPrefs = AppContainer.downloadQueue.readerPrefs;
        // For a pre-paginated (fixed layout) package the highlight filter is hidden. A null
        // default package leaves it visible.
        if (((Container) readerPrefs.document).getDefaultPackage() != null
                && "pre-paginated".equals(((Container) readerPrefs.document).getDefaultPackage().getRenditionLayout())) {
            filterHighlight.setVisibility(View.GONE);
        }
        filterHighlight.setOnCheckedChangeListener(new AnnotationFilterListener(this, 4));
        annotationList = (RecyclerView) view.findViewById(R.id.annotation_listview);
        // DEFAULT_FLAG is 0 here, used as the layout manager argument.
        annotationList.setLayoutManager(new LinearLayoutManager(DEFAULT_FLAG));
        annotationList.h(new androidx.recyclerview.widget.j_2(E()), -1);
        AnnotationListAdapter adapter2 = new AnnotationListAdapter();
        adapter2.r(true);
        adapter2.listener = listener;
        adapter = adapter2;
        // Starts from the unfiltered list. The checked filter is applied later, when the "all"
        // button is checked in k0 or a repository event arrives.
        filteredAnnotations = annotations.getAll();
        annotationList.setAdapter(adapter);

        // Assemble the selection tracker with its touch and mouse handlers
        RecyclerView recyclerView = annotationList;
        AdapterKeyProvider keyProvider = new AdapterKeyProvider();
        keyProvider.adapter = adapter;
        androidx.recyclerview.widget.y_2 detailsLookup = new androidx.recyclerview.widget.y_2();
        detailsLookup.a = recyclerView;
        TrackerBuilder builder = new TrackerBuilder(recyclerView, keyProvider, detailsLookup, new DefaultHandlers());
        // The tracker receives this predicate, not the one passed to the builder constructor.
        DefaultHandlers selectionPredicate = builder.selectionPredicate = new DefaultHandlers();
        AdapterKeyProvider builderKeyProvider = builder.keyProvider;
        KeySelectionTracker tracker = new KeySelectionTracker(builder.selectionId, builderKeyProvider,
                selectionPredicate, builder.storageStrategy);
        androidx.recyclerview.widget.b0 builderAdapter = builder.adapter;
        new SelectionWatcher(tracker, builderKeyProvider, builderAdapter);
        // The tracker observes adapter changes so that selected keys follow inserts and removals.
        builderAdapter.g.registerObserver(tracker.adapterObserver);
        RecyclerView builderRecyclerView = builder.recyclerView;
        ScrollHelper scroller = new ScrollHelper(new androidx.recyclerview.widget.y_2(builderRecyclerView, false));
        GestureRouter gestureRouter = new GestureRouter();
        GestureDetector detector = new GestureDetector(builder.context, gestureRouter);
        TouchInterceptor touchInterceptor = new TouchInterceptor(detector);
        androidx.recyclerview.widget.y_2 scrollHost = new androidx.recyclerview.widget.y_2();
        // Fails fast if the builder has no RecyclerView before it is used as the scroll host.
        androidx.appcompat.app.a_2.g(builderRecyclerView != null);
        scrollHost.a = builderRecyclerView;
        TouchSelectionHelper touchSelectionHelper = new TouchSelectionHelper(tracker, builder.detailsLookup,
                scrollHost, scroller, builder.monitor);
        builderRecyclerView.i(touchInterceptor);
        DefaultHandlers dragInitiatedListener = builder.dragInitiatedListener;
        // Missing listeners are replaced with default handlers so the input handlers built below
        // never receive null.
        builder.dragInitiatedListener = dragInitiatedListener == null ? new DefaultHandlers() : dragInitiatedListener;
        DefaultHandlers itemActivatedListener = builder.itemActivatedListener;
        builder.itemActivatedListener = itemActivatedListener == null ? new DefaultHandlers() : itemActivatedListener;
        DefaultHandlers contextClickListener = builder.contextClickListener;
        builder.contextClickListener = contextClickListener == null ? new DefaultHandlers() : contextClickListener;
        DefaultHandlers predicate = builder.selectionPredicate;
        androidx.activity.f_2 gestureStarter = new androidx.activity.f_2(builder, touchSelectionHelper);
        DefaultHandlers dragListener = builder.dragInitiatedListener;
        DefaultHandlers activatedListener = builder.itemActivatedListener;
        androidx.activity.f_2 hapticCallback = new androidx.activity.f_2(16, builder);
        TouchInputHandler touchInputHandler = new TouchInputHandler(tracker, builder.keyProvider,
                builder.detailsLookup, predicate, gestureStarter, dragListener, activatedListener,
                builder.focusDelegate, hapticCallback);
        ConfigStore gestureHandlers = gestureRouter.handlers;
        ConfigStore touchHandlers = (ConfigStore) touchInterceptor.handlers;
        // Touch tool types drive tap and long-press selection plus drag-extend. Mouse tool types
        // get click handling and band (rubber-band) selection instead.
        for (int toolType : builder.touchToolTypes) {
            gestureHandlers.register(toolType, touchInputHandler);
            touchHandlers.register(toolType, touchSelectionHelper);
        }
        MouseInputHandler mouseInputHandler = new MouseInputHandler(tracker, builder.keyProvider,
                builder.detailsLookup, builder.contextClickListener, builder.itemActivatedListener,
                builder.focusDelegate);
        int[] mouseToolTypes = builder.mouseToolTypes;
        for (int toolType : mouseToolTypes) {
            gestureHandlers.register(toolType, mouseInputHandler);
        }
        BandHost bandHost = new BandHost(builderRecyclerView, builder.bandOverlayId, builder.keyProvider,
                builder.selectionPredicate);
        BandSelectionHelper bandHelper = new BandSelectionHelper(bandHost, scroller, builder.keyProvider, tracker,
                builder.bandOverlay, builder.focusDelegate, builder.monitor);
        TouchInterceptor bandInterceptor = new TouchInterceptor(builder.detailsLookup, builder.dragInitiatedListener,
                bandHelper);
        for (int toolType : mouseToolTypes) {
            touchHandlers.register(toolType, bandInterceptor);
        }
        selectionTracker = tracker;

        // Restore the selection keys saved in the instance state
        if (savedInstanceState != null) {
            // The bundle key and entry names match the ones written in j0, so a restored selection
            // round-trips only when both use the same selectionId.
            Bundle state = savedInstanceState.getBundle("androidx.recyclerview.selection:" + tracker.selectionId);
            if (state != null) {
                KeySelection restored = null;
                String type = state.getString("androidx.recyclerview.selection.type", null);
                // Only a String-typed selection is restored. Any other stored type is ignored and
                // the selection starts empty.
                if (type != null && type.equals(String.class.getCanonicalName())) {
                    ArrayList<String> entries = state.getStringArrayList("androidx.recyclerview.selection.entries");
                    if (entries != null) {
                        restored = new KeySelection();
                        restored.keys.addAll(entries);
                    }
                }
                if (restored != null && !restored.isEmpty()) {
                    for (Object key : restored.keys) {
                        // Duplicate keys are skipped. Only newly added keys notify the item, so
                        // each row is rebound at most once.
                        if (tracker.selection.keys.add(key)) {
                            tracker.notifyItemStateChanged(key, true);
                        }
                    }
                }
            }
        }

        adapter.selectionTracker = selectionTracker;
        adapter.setItems(filteredAnnotations);
        // Selection changes are routed to this fragment's callback, which is what opens or updates
        // the action mode.
        selectionTracker.observers.add(new SelectionWatcher(this, new AnnotationSelectionCallback(this)));
        noAnnotationText = (TextView) view.findViewById(R.id.no_annotation_tv);
        noAnnotationWebView = (WebView) view.findViewById(R.id.no_annotation_webview);
        String string = AppContainer.downloadQueue.isTeacherEditionOnly()
                ? J(R.string.reader_annotation_list_no_annotation_message_personal_space)
                : J(R.string.reader_annotation_list_no_annotation_message);
        // Plain text goes into the TextView. A message containing markup is rendered as HTML in
        // the WebView instead, and whichever view is used becomes the empty view.
        if (!(string != null && MarkupDetector.MARKUP_PATTERN.matcher(string).find())) {
            noAnnotationText.setText(string);
            emptyView = noAnnotationText;
        } else {
            // Base64 encoding avoids WebView misreading characters such as '#' or '%' in raw data.
            // It uses the platform default charset bytes while declaring utf-8.
            String encodeToString = Base64.encodeToString(string.getBytes(), DEFAULT_FLAG);
            noAnnotationWebView.loadData(encodeToString, "text/html; charset=utf-8", "base64");
            emptyView = noAnnotationWebView;
        }
        // 0 is VISIBLE and 8 is GONE. The empty message shows only when the adapter has no items.
        emptyView.setVisibility(adapter.items.size() < 1 ? DEFAULT_FLAG : 8);
        return view;
    }

    @Override
    public final void k0() {
        L = true;
        // Checking "all" fires its filter listener, which populates the list on start.
        filterAll.setChecked(true);
    }

    @Override
    public final void j0(Bundle bundle) {
        KeySelectionTracker tracker = selectionTracker;
        KeySelection selection = tracker.selection;
        // Nothing is written for an empty selection, so restoring finds no bundle and leaves the
        // selection empty.
        if (!selection.isEmpty()) {
            String key = "androidx.recyclerview.selection:" + tracker.selectionId;
            Bundle state = new Bundle();
            state.putString("androidx.recyclerview.selection.type", String.class.getCanonicalName());
            ArrayList list = new ArrayList<>(selection.size());
            list.addAll(selection.keys);
            state.putStringArrayList("androidx.recyclerview.selection.entries", list);
            bundle.putBundle(key, state);
        }
    }

    /**
     * The filter checks run in sequence and the last checked one wins. Expected use has exactly
     * one filter checked; with none checked the previous list is kept.
     */
    @Override
    public final void onPageLoaded(Annotation annotation) {
        if (filterAll.isChecked()) {
            filteredAnnotations = annotations.getAll();
        }
        if (filterText.isChecked()) {
            filteredAnnotations = annotations.findByType(AnnotationType.TEXT);
        }
        if (filterAudio.isChecked()) {
            filteredAnnotations = annotations.findByType(AnnotationType.AUDIO);
        }
        if (filterHighlight.isChecked()) {
            filteredAnnotations = annotations.findByType(AnnotationType.HIGHLIGHT);
        }
        if (filterBookmark.isChecked()) {
            filteredAnnotations = annotations.findByType(AnnotationType.BOOKMARK);
        }
        adapter.setItems(filteredAnnotations);
        // Full data-set refresh after replacing the items.
        adapter.e();
    }

    @Override
    public final void onPageUpdated(Annotation annotation) {
        if (filterAll.isChecked()) {
            filteredAnnotations = annotations.getAll();
        }
        if (filterText.isChecked()) {
            filteredAnnotations = annotations.findByType(AnnotationType.TEXT);
        }
        if (filterAudio.isChecked()) {
            filteredAnnotations = annotations.findByType(AnnotationType.AUDIO);
        }
        if (filterHighlight.isChecked()) {
            filteredAnnotations = annotations.findByType(AnnotationType.HIGHLIGHT);
        }
        if (filterBookmark.isChecked()) {
            filteredAnnotations = annotations.findByType(AnnotationType.BOOKMARK);
        }
        adapter.setItems(filteredAnnotations);
        adapter.e();
    }

    @Override
    public final void onPageRemoved(Annotation annotation) {
        if (filterAll.isChecked()) {
            filteredAnnotations = annotations.getAll();
        }
        if (filterText.isChecked()) {
            filteredAnnotations = annotations.findByType(AnnotationType.TEXT);
        }
        if (filterAudio.isChecked()) {
            filteredAnnotations = annotations.findByType(AnnotationType.AUDIO);
        }
        if (filterHighlight.isChecked()) {
            filteredAnnotations = annotations.findByType(AnnotationType.HIGHLIGHT);
        }
        if (filterBookmark.isChecked()) {
            filteredAnnotations = annotations.findByType(AnnotationType.BOOKMARK);
        }
        adapter.setItems(filteredAnnotations);
        adapter.e();
    }

    @Override
    public final void S(Activity activity) {
        L = true;
        Objects.toString(activity);
        try {
            // The host activity must implement AnnotationChangeListener; otherwise a descriptive
            // ClassCastException is thrown.
            listener = (AnnotationChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement fragment's " + AnnotationChangeListener.class.getSimpleName() + ".");
        }
        annotations = AppContainer.downloadQueue.annotations;
    }
}
