/*
 * Click handler for the reader screen whose kind picks one of three actions: 0 detaches and clears
 * the activity's overlay view, 1 toggles the start drawer showing the navigation fragment, and any
 * other value toggles it showing the table fragment. Both drawer branches follow the same rule.
 * The drawer closes only when it is open and already showing the requested fragment. Otherwise the
 * visible fragment is swapped in one transaction and the drawer opens. So a tap while the drawer
 * is open on the other fragment switches its content instead of closing it.
 */
package app.shelf2;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

public final class DrawerToggleListener implements View.OnClickListener {
    /**
     * 0 for the overlay, 1 for the navigation drawer, any other value for the table drawer.
     */
    public final int kind;

    public final ReaderActivity activity;

    public DrawerToggleListener(ReaderActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                final ReaderActivity owner = activity;
                // Clearing the listener means the detached view no longer routes clicks to this
                // handler.
                owner.overlayView.setOnClickListener(null);
                // Cleanup overlay from container
                ((ViewGroup) owner.overlayView.getParent()).removeView(owner.overlayView);
                // The field is cleared only after removal because getParent() above needs the live
                // view; onOverlayRemoved then runs with the field already null.
                owner.overlayView = null;
                owner.onOverlayRemoved();
                return;
            }
            case 1: {
                final ReaderActivity owner = activity;
                // Check if the drawer is open and shows the navigation layout
                boolean drawerOpen = false;
                // A null drawer layout leaves drawerOpen false.
                final View drawerView = owner.drawerLayout;
                if (drawerView != null) {
                    drawerOpen = owner.drawerLayout.isDrawerOpen(Gravity.START);
                }
                // If currently opened close it
                if (drawerOpen && owner.navigationDrawer.isVisible()) {
                    owner.drawerLayout.closeDrawers();
                } else {
                    // Show the navigation layout instead of the secondary one
                    FragmentManager manager = owner.getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    // Hide and show are in one transaction, so the two fragments switch together
                    // when it commits.
                    transaction.hide(owner.tableFragment);
                    transaction.show(owner.navigationDrawer);
                    transaction
                            .commit();
                    // And open drawer
                    owner.drawerLayout.openDrawer(Gravity.START);
                }
                return;
            }
            default: {
                final ReaderActivity owner = activity;
                // Check if the drawer is open and shows the secondary layout
                boolean drawerOpen = false;
                final View drawerView = owner.drawerLayout;
                if (drawerView != null) {
                    drawerOpen = owner.drawerLayout.isDrawerOpen(Gravity.START);
                }
                // if currently opened close it
                if (drawerOpen && owner.tableFragment.isVisible()) {
                    owner.drawerLayout.closeDrawers();
                } else {
                    // Hide the navigation layout and show the secondary one
                    FragmentManager manager = owner.getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.hide(owner.navigationDrawer);
                    transaction.show(owner.tableFragment);
                    transaction
                            .commit();
                    // And open drawer
                    owner.drawerLayout.openDrawer(Gravity.START);
                }
            }
        }
    }
}
