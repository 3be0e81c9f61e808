package app.shelf;

import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.annotation.CollectionRepository;

public class LoadingFragment extends Fragment {
    public static final int INITIAL_STATE = 0;
    public RelativeLayout loadingOverlay;
    /**
     * Starts with a default listener so that show and hide never hit null.
     */
    public LoadingListener loadingListener = new CollectionRepository(7);

    /**
     * Only notifies the listener; this method does not touch the overlay view itself.
     * A swipe to the left turns to the next page (the listener's "shown" event), one to the right
     * goes back.
     */
    public final void onSwipeLeft() {
        this.loadingListener.onLoadingShown();
    }

    public final void onSwipeRight() {
        this.loadingListener.onLoadingHidden();
    }
}
