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
     */
    public final void showLoading() {
        this.loadingListener.onLoadingShown();
    }

    public final void hideLoading() {
        this.loadingListener.onLoadingHidden();
    }
}
