/*
 * Dialog that shows a slideshow in a horizontal RecyclerView with start and cancel buttons.
 * onCreate reads the slideshow id from the arguments and loads the slideshow through
 * ShelfDispatcher. onCreateView builds the list and wires the buttons to ComparatorClickListener
 * with actions 0 and 1. Each onResume builds a fresh SlideshowComparatorAdapter, registers the
 * shared observer on it and attaches it, and onPause unregisters the observer.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.s0_2;

import app.adapter.SlideshowComparatorAdapter;
import app.annotation.ShelfDispatcher;
import app.model.Message2;
import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public class ComparatorSelectDialogFragment extends DialogFragment {
    private static final String EXTRA_SLIDESHOW_ID = "slideshow_id";

    public RecyclerView recyclerView;
    public SlideshowComparatorAdapter adapter;
    public Message2 slideshow;
    public String slideshowId;

    public final s0_2 observer = new s0_2(2, this);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is removed here, while the window has no content yet; requesting a
        // feature after content is set throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws if the fragment was created without arguments; a missing key
        // gives a null id.
        slideshowId = requireArguments().getString(EXTRA_SLIDESHOW_ID);
        slideshow = ShelfDispatcher.loadSlideshow(slideshowId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.comparator_select_slides, container, false);

        recyclerView = rootView.findViewById(R.id.comparator_resource_recycler_view);
        // 0 = horizontal orientation
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 0, false));
        recyclerView.addItemDecoration(new ComparatorItemDecoration(0));

        final Button startComparator = rootView.findViewById(R.id.comparator_start);
        startComparator.setOnClickListener(new ComparatorClickListener(this, 0));

        final View cancel = rootView.findViewById(R.id.comparator_cancel);
        cancel.setOnClickListener(new ComparatorClickListener(this, 1));

        if (getDialog() != null) {
            getDialog().setTitle(R.string.reader_slideshow_start_comparator);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the registration in onResume, or the adapter keeps a reference to this
        // observer.
        adapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new adapter is made on every resume, so onPause unregisters from the one created here.
        adapter = new SlideshowComparatorAdapter(slideshow);
        adapter.registerAdapterDataObserver(observer);
        recyclerView.setAdapter(adapter);
    }
}
