/*
 * Shows the reader's annotations in a selectable list with five filter buttons, kept in step with
 * the shared annotation repository. onAttach takes the host activity as the change listener and
 * fetches the repository. onCreate then adds the fragment to the repository's delegate list, and
 * onDestroy removes it again. onCreateView builds the list, the filter buttons, the selection
 * tracker and an empty-state view, and onStart checks the "all" filter. Whenever the repository
 * reports a loaded, updated or removed annotation, the list is rebuilt from whichever filter is
 * checked and the adapter redraws.
 */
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

import androidx.recyclerview.selection.SelectionPredicates;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.component.checkableimagebutton.CheckableButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.readium.sdk.android.Container;

import app.reader.adapter.AnnotationListAdapter;
import reader.bridge.ViewListener;
import app.download.AppContainer;
import app.annotation.AnnotationRepository;
import app.annotation.ReaderPrefs;
import app.model.Annotation;
import app.model.AnnotationType;

public class AnnotationListFragment extends androidx.fragment.app.Fragment implements ViewListener {

    /**
     * Zero serves twice: as View.VISIBLE for the empty view and as Base64.DEFAULT when encoding
     * the message.
     */
    public static final int DEFAULT_FLAG = 0;
    /**
     * The host activity, cast in onAttach; onCreateView passes it to the adapter, which relies on
     * onAttach having run first, as the fragment lifecycle ensures.
     */
    public AnnotationChangeListener listener;
    /**
     * The shared repository from AppContainer, set in onAttach; its delegate list is cast to
     * ArrayList and receives this fragment in onCreate.
     */
    public AnnotationRepository annotations;
    /**
     * The list currently shown; each rebuild replaces it with a new list from the repository
     * rather than editing it.
     */
    public List<Annotation> filteredAnnotations;
    public AnnotationListAdapter adapter;
    public WebView noAnnotationWebView;
    public TextView noAnnotationText;
    /**
     * Either the text view or the web view, whichever onCreateView chose to show the no-annotation
     * message.
     */
    public View emptyView;
    public RecyclerView annotationList;
    public CheckableButton filterAll;
    public CheckableButton filterText;
    public CheckableButton filterAudio;
    public CheckableButton filterBookmark;
    public CheckableButton filterHighlight;

    public ActionMode actionMode;
    /** Markup in a message: an HTML tag. */
    public static final java.util.regex.Pattern MARKUP_PATTERN = java.util.regex.Pattern.compile("<[a-zA-Z/!][^>]*>");
    public boolean pendingSelection = false;
    public SelectionTracker<String> selectionTracker;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // annotations is already set here because onAttach runs before onCreate; the registration
        // below is undone in onDestroy.
        super.onCreate(savedInstanceState);
        Objects.toString(savedInstanceState);
        androidx.appcompat.app.a_2.D(this.getArguments());
        ((ArrayList) annotations.delegate).add(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);
        // These calls change the host activity's window, not only this fragment: everything behind
        // it is dimmed to full black and the window is placed at the top.
        Window window = requireActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(1f);
        window.setGravity(Gravity.TOP);
        setHasOptionsMenu(false);

        View view = inflater.inflate(R.layout.fragment_annotation_list, container, false);
        view.setOnTouchListener(new androidx.appcompat.widget.t1_2(2, this));
        filterAll = (CheckableButton) view.findViewById(R.id.filter_all);
        filterText = (CheckableButton) view.findViewById(R.id.filter_text);
        filterAudio = (CheckableButton) view.findViewById(R.id.filter_audio);
        filterBookmark = (CheckableButton) view.findViewById(R.id.filter_bookmark);
        filterHighlight = (CheckableButton) view.findViewById(R.id.filter_highlight);
        // Each button gets its own listener, told apart by index in creation order: 0 all, 1 text,
        // 2 audio, 3 bookmark, 4 highlight.
        filterAll.setOnCheckedChangeListener(new AnnotationFilterListener(this, 0));
        filterText.setOnCheckedChangeListener(new AnnotationFilterListener(this, 1));
        filterAudio.setOnCheckedChangeListener(new AnnotationFilterListener(this, 2));
        // In teacher-edition-only mode the bookmark filter is hidden, but it still receives its
        // listener below.
        if (AppContainer.downloadQueue.isTeacherEditionOnly()) {
            filterBookmark.setVisibility(View.GONE);
        }
        filterBookmark.setOnCheckedChangeListener(new AnnotationFilterListener(this, 3));
        ReaderPrefs readerPrefs = AppContainer.downloadQueue.book;
        // Highlights are hidden for a fixed-layout publication, whose default package declares the
        // rendition layout "pre-paginated"; with no default package the button stays visible.
        if (((Container) readerPrefs.container).getDefaultPackage() != null
                && "pre-paginated".equals(((Container) readerPrefs.container).getDefaultPackage().getRenditionLayout())) {
            filterHighlight.setVisibility(View.GONE);
        }
        filterHighlight.setOnCheckedChangeListener(new AnnotationFilterListener(this, 4));
        annotationList = (RecyclerView) view.findViewById(R.id.annotation_listview);
        // A vertical list with a divider between rows.
        annotationList.setLayoutManager(new LinearLayoutManager(getContext()));
        annotationList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL), -1);
        AnnotationListAdapter adapter2 = new AnnotationListAdapter();
        // Stable ids must be set before setAdapter, because RecyclerView refuses the change once
        // the adapter has observers, and setAdapter registers one.
        adapter2.setHasStableIds(true);
        adapter2.listener = listener;
        adapter = adapter2;
        // Starts from the unfiltered list. The checked filter is applied later, when the "all"
        // button is checked in onStart or a repository event arrives.
        filteredAnnotations = annotations.listAllAnnotations();
        annotationList.setAdapter(adapter);

        // Assemble the selection tracker: a long press selects a row, then taps add or remove rows
        RecyclerView recyclerView = annotationList;
        // The key provider is given the same adapter the list uses, so keys and rows come from one
        // source.
        AdapterKeyProvider keyProvider = new AdapterKeyProvider();
        keyProvider.adapter = adapter;
        AnnotationDetailsLookup detailsLookup = new AnnotationDetailsLookup(recyclerView, keyProvider);
        // The builder reads the RecyclerView's adapter, so it can only be built after setAdapter
        // above; string storage matches the String keys so the selection fits in a Bundle.
        SelectionTracker.Builder<String> builder = new SelectionTracker.Builder<>("annotation_selection", recyclerView,
                keyProvider, detailsLookup, StorageStrategy.createStringStorage());
        builder.withSelectionPredicate(SelectionPredicates.<String>createSelectAnything());
        SelectionTracker<String> tracker = builder.build();
        selectionTracker = tracker;

        // Restore the selection keys saved in the instance state
        if (savedInstanceState != null) {
            // Only a String-typed selection saved by onSaveInstanceState is restored.
            tracker.onRestoreInstanceState(savedInstanceState);
        }

        adapter.selection = selectionTracker;
        adapter.setItems(filteredAnnotations);
        // The observer is added after the restore above, so it is not called for the restored
        // keys; it pairs the tracker with the action-mode callback.
        selectionTracker.addObserver(new SelectionWatcher(this, new AnnotationSelectionCallback(this)));
        noAnnotationText = (TextView) view.findViewById(R.id.no_annotation_tv);
        noAnnotationWebView = (WebView) view.findViewById(R.id.no_annotation_webview);
        String string = AppContainer.downloadQueue.isTeacherEditionOnly()
                ? getString(R.string.reader_annotation_list_no_annotation_message_personal_space)
                : getString(R.string.reader_annotation_list_no_annotation_message);
        // Markup picks the renderer: a message containing a tag such as "<b>" goes to the web
        // view, and plain text or a null message goes to the text view.
        if (!(string != null && MARKUP_PATTERN.matcher(string).find())) {
            noAnnotationText.setText(string);
            emptyView = noAnnotationText;
        } else {
            // Base64 data avoids the percent-escaping raw HTML would need for characters such as #
            // or %; getBytes uses the platform charset, UTF-8 on Android, which matches the
            // declared charset.
            String encodeToString = Base64.encodeToString(string.getBytes(), DEFAULT_FLAG);
            noAnnotationWebView.loadData(encodeToString, "text/html; charset=utf-8", "base64");
            emptyView = noAnnotationWebView;
        }
        // 8 is View.GONE: the message shows only when the adapter starts with zero items, and the
        // list alone shows otherwise.
        emptyView.setVisibility(adapter.items.size() < 1 ? DEFAULT_FLAG : 8);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the fragment checks "all" again whatever filter
        // was chosen before.
        filterAll.setChecked(true);
    }

    @Override
    public final void onDestroy() {
        ((ArrayList) annotations.delegate).remove(this);
        // The fragment leaves the repository's delegate list it joined in onCreate before the base
        // class tears down.
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the selected keys under the tracker's id; onCreateView reads them back when the
        // bundle is non-null.
        selectionTracker.onSaveInstanceState(bundle);
    }

    @Override
    public final void onPageLoaded(Annotation annotation) {
        // Each checked filter overwrites the result in turn, so if several are checked the last
        // one wins, in the order all, text, audio, highlight, bookmark; with none checked the
        // previous list is kept and shown again.
        if (filterAll.isChecked()) {
            filteredAnnotations = annotations.listAllAnnotations();
        }
        if (filterText.isChecked()) {
            filteredAnnotations = annotations.filterByCategory(AnnotationType.TEXT);
        }
        if (filterAudio.isChecked()) {
            filteredAnnotations = annotations.filterByCategory(AnnotationType.AUDIO);
        }
        if (filterHighlight.isChecked()) {
            filteredAnnotations = annotations.filterByCategory(AnnotationType.HIGHLIGHT);
        }
        if (filterBookmark.isChecked()) {
            filteredAnnotations = annotations.filterByCategory(AnnotationType.BOOKMARK);
        }
        adapter.setItems(filteredAnnotations);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onPageUpdated(Annotation annotation) {
        // Same rebuild as onPageLoaded, run when an annotation is updated.
        if (filterAll.isChecked()) {
            filteredAnnotations = annotations.listAllAnnotations();
        }
        if (filterText.isChecked()) {
            filteredAnnotations = annotations.filterByCategory(AnnotationType.TEXT);
        }
        if (filterAudio.isChecked()) {
            filteredAnnotations = annotations.filterByCategory(AnnotationType.AUDIO);
        }
        if (filterHighlight.isChecked()) {
            filteredAnnotations = annotations.filterByCategory(AnnotationType.HIGHLIGHT);
        }
        if (filterBookmark.isChecked()) {
            filteredAnnotations = annotations.filterByCategory(AnnotationType.BOOKMARK);
        }
        adapter.setItems(filteredAnnotations);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onPageRemoved(Annotation annotation) {
        // Same rebuild again, run when an annotation is removed.
        if (filterAll.isChecked()) {
            filteredAnnotations = annotations.listAllAnnotations();
        }
        if (filterText.isChecked()) {
            filteredAnnotations = annotations.filterByCategory(AnnotationType.TEXT);
        }
        if (filterAudio.isChecked()) {
            filteredAnnotations = annotations.filterByCategory(AnnotationType.AUDIO);
        }
        if (filterHighlight.isChecked()) {
            filteredAnnotations = annotations.filterByCategory(AnnotationType.HIGHLIGHT);
        }
        if (filterBookmark.isChecked()) {
            filteredAnnotations = annotations.filterByCategory(AnnotationType.BOOKMARK);
        }
        adapter.setItems(filteredAnnotations);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        Objects.toString(activity);
        try {
            // The cast fails for a host that does not implement AnnotationChangeListener; the
            // rethrown exception names both the activity and the interface.
            listener = (AnnotationChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement fragment's " + AnnotationChangeListener.class.getSimpleName() + ".");
        }
        // Fetched here because onCreate, which runs next, already adds the fragment to this
        // repository.
        annotations = AppContainer.downloadQueue.settingsStore;
    }
}
