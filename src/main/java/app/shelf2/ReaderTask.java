/*
 * Runs one of several reader-screen actions on a ReaderActivity, chosen by the mode given at
 * construction. ReaderCallbacks.refresh starts mode 1 on a new thread, and mode 1 posts mode 2 to
 * the main thread. The actions read and write activity fields shared with AudioPlayerTask, such as
 * overlayContainer, audioPlayer and drawerLayout.
 */
package app.shelf2;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.download.AppContainer;
import app.reader2.NavigationDrawerFragment;
import app.reader2.ResourceTableFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

/**
 * Actions executees sur l'activite de lecture.
 */
public final class ReaderTask implements Runnable {

    public final ReaderActivity activity;
    public final int mode;

    /**
     * Constructeur de l'action.
     *
     * @param activity L'activite à l'origine de la demande
     * @param mode     L'action à executer
     */
    public ReaderTask(ReaderActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Mode 0 closes the player, 1 hops to the UI thread, 2 redraws the annotations, 3 builds
        // the drawers, and any other value sets the title.
        switch (mode) {
            case 0:
                // Mode 0 does nothing unless an overlay is shown. The player is paused before it
                // is released and is skipped when null. The container is then emptied, detached
                // from the window root, and the drawer unlocked.
                if (activity.isOverlayShown()) {
                    if (activity.audioPlayer != null) {
                        activity.audioPlayer.pause2();
                        activity.audioPlayer.release2();
                    }

                    activity.overlayContainer.removeAllViews();
                    ((ViewGroup)activity.getWindow().getDecorView().getRootView()).removeView(activity.overlayContainer);
                    activity.drawerLayout.setDrawerLockMode(0);
                }
                break;
            case 1:
                // Posting a new task lets a caller on a background thread have the reload run on
                // the main thread, where views may be touched.
                activity.runOnUiThread(new ReaderTask(activity, 2));
                break;
            case 2:
                activity.readerFragment.reloadAll();
                break;
            case 3:
                Intent intent = activity.getIntent();
                NavigationDrawerFragment navigationDrawerFragment = new NavigationDrawerFragment();
                // Both fragments get arguments built from the activity's launch intent, which is
                // read again for each one.
                navigationDrawerFragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
                activity.navigationDrawer = navigationDrawerFragment;
                intent = activity.getIntent();
                ResourceTableFragment resourceTableFragment = new ResourceTableFragment();
                resourceTableFragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
                activity.tableFragment = resourceTableFragment;
                activity.drawerLayout.setDrawerListener(activity.navigationDrawer);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.left_drawer, activity.navigationDrawer, "summary_fragment_tag");
                // Both fragments go into the same left_drawer container under the same tag in a
                // single commit, the navigation fragment first.
                transaction.add(R.id.left_drawer, activity.tableFragment, "summary_fragment_tag");
                transaction.commit();

                // The boolean returned by setIncludeCrossBbm(true) alone decides whether the
                // resources button is visible or gone.
                if (activity.tableFragment.setIncludeCrossBbm(true)) {
                    activity.resourcesButton.setVisibility(View.VISIBLE);
                } else {
                    activity.resourcesButton.setVisibility(View.GONE);
                }
                break;
            default:
                ((TextView) activity.actionBarView.findViewById(R.id.action_bar_custom_title)).setText(AppContainer.downloadQueue.document.title);
                break;
        }
    }
}
