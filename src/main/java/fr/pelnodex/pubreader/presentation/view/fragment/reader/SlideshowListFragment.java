package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.annotation.ShelfDispatcher;
import app.download.AppContainer;
import app.model.Message2;
import app.reader.adapter.SlideshowListController;
import app.shelf.ImportDialogClickListener;
import app.shelf2.ClickActionListener;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

/**
 * The slideshows of the open book in the personal space: one expandable row per slideshow with
 * its slides (dragged by their handle to reorder them), and a button that creates a slideshow.
 * The list comes from the session's slideshow store (AppContainer.downloadQueue.annotations).
 */
public class SlideshowListFragment extends Fragment {
    public static final String STATE_EXPANDABLE_ITEM_MANAGER = "SlideshowListFragment.expandableItemManager";

    public RecyclerView recyclerView;
    public SlideshowListController listAdapter;
    public RecyclerView.Adapter wrappedAdapter;
    public RecyclerViewExpandableItemManager expandableItemManager;
    public RecyclerViewDragDropManager dragDropManager;
    public ShelfDispatcher slideshowManager;
    /**
     * The slideshow whose add-a-slide menu was used last; the page and resource pickers add their
     * slide to it.
     */
    public Message2 selectedSlideshow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slideshow_list, container, false);
        view.findViewById(R.id.slideshow_add_button).setOnClickListener(new ClickActionListener(2, this));
        recyclerView = (RecyclerView) view.findViewById(R.id.slideshow_recycler_view);

        // Restores which slideshows were expanded when the fragment is recreated.
        Parcelable expandedState = savedInstanceState != null
                ? savedInstanceState.getParcelable(STATE_EXPANDABLE_ITEM_MANAGER) : null;
        expandableItemManager = new RecyclerViewExpandableItemManager(expandedState);
        dragDropManager = new RecyclerViewDragDropManager();

        // The session must be open here: a null downloadQueue throws.
        slideshowManager = AppContainer.downloadQueue.annotations;
        listAdapter = new SlideshowListController(this, slideshowManager, expandableItemManager);
        // The drag-and-drop wrapper goes around the expandable one.
        wrappedAdapter = expandableItemManager.createWrappedAdapter(listAdapter);
        wrappedAdapter = dragDropManager.createWrappedAdapter(wrappedAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(wrappedAdapter);
        // The drag animator goes with the drag-and-drop wrapper set above.
        recyclerView.setItemAnimator(new DraggableItemAnimator());
        dragDropManager.attachRecyclerView(recyclerView);
        expandableItemManager.attachRecyclerView(recyclerView);
        return view;
    }

    /** Slides may have been added meanwhile (from the reader or a picker): the list is read again. */
    @Override
    public void onResume() {
        super.onResume();
        // Null until the view is created, and again after onDestroyView.
        if (listAdapter != null) {
            listAdapter.reloadSlides();
        }
    }

    @Override
    public void onPause() {
        if (dragDropManager != null) {
            // A drag still in progress is cancelled so no half-finished move outlives the pause.
            dragDropManager.cancelDrag();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state can be saved after onDestroyView, when the manager is already released and
        // null.
        if (expandableItemManager != null) {
            outState.putParcelable(STATE_EXPANDABLE_ITEM_MANAGER, expandableItemManager.getSavedState());
        }
    }

    @Override
    public void onDestroyView() {
        // The managers are released, then the list drops its adapter, then the wrapper chain is
        // released; each field is cleared so a later call finds nothing left to release.
        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }
        if (expandableItemManager != null) {
            expandableItemManager.release();
            expandableItemManager = null;
        }
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        super.onDestroyView();
    }

    /**
     * The "new slideshow" button: asks for the slideshow's name; OK creates it for the open book
     * (ImportDialogClickListener kind 1, which also refuses an empty name).
     */
    public void addSlideshowClick(View view) {
        EditText nameInput = new EditText(requireContext());
        // With an id, the typed name is kept if the dialog's views are recreated.
        nameInput.setId(R.id.slideshow_new_name);
        nameInput.setHint(R.string.reader_slideshow_new_slideshow_hint);
        nameInput.setSingleLine(true);
        // requireContext throws when the fragment is no longer attached.
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.reader_slideshow_new_slideshow)
                .setView(nameInput)
                .setPositiveButton(R.string.ok, new ImportDialogClickListener(this, 1, nameInput))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
