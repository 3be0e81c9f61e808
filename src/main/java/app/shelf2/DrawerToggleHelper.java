/*
 * Keeps the navigation indicator and its tooltip in step with the start-edge drawer of a
 * DrawerMenuActivity, and opens or closes that drawer on request. With a toolbar, the toggle is a
 * ToggleListener and the toolbar gets a navigation click listener; without one, it is a w_2 built
 * from the other activity. syncDrawerState sets the arrow's progress from the drawer state and,
 * while initialized is true, pushes the arrow with an open or close tooltip through
 * setIndicatorDrawable.
 */
package app.shelf2;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.app.b_2;
import androidx.appcompat.app.j0_2;
import androidx.appcompat.app.w_2;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.di.ClickHandler;
import app.toolbar.ToggleListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import f.h_2;

import fr.pelnodex.pubreader.presentation.view.activity.DrawerMenuActivity;

/**
 * Pilotage du menu laterel.
 */
public final class DrawerToggleHelper implements p0.b_2 {
    public final b_2 drawerToggle;
    public final DrawerLayout drawerLayout;
    public final int openTooltipRes;
    public final int closeTooltipRes;
    public Drawable indicatorIcon;
    public final h_2 arrowDrawable;
    public final DrawerMenuActivity activity;
    public boolean navigationAdded;
    public boolean hasLogoIndicator;
    public boolean initialized;
    public ClickHandler drawerArrowListener;

    /**
     * Constructeur.
     *
     * @param drawerMenuActivity L'activite à surveiller
     * @param fragmentActivity   L'activite fournissant le delegue lorsqu'il n'y a pas de toolbar
     * @param drawerLayout       Le layout effectif du menu lateral
     * @param toolbar            La toolbar portant le bouton de navigation, ou null
     */
    public DrawerToggleHelper(DrawerMenuActivity drawerMenuActivity, DrawerMenuActivity fragmentActivity, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.activity = drawerMenuActivity;
        this.initialized = true;
        this.navigationAdded = false;
        if (toolbar != null) {
            drawerToggle = new ToggleListener(toolbar);
            toolbar.setNavigationOnClickListener(new ClickHandler(1, this));
        } else {
            drawerToggle = new w_2((j0_2) fragmentActivity.k0(), 2);
        }
        this.drawerLayout = drawerLayout;
        this.openTooltipRes = R.string.shelf_drawer_open_tooltip;
        this.closeTooltipRes = R.string.shelf_drawer_close_tooltip;
        // drawerToggle must already be assigned here, since both the arrow and the default
        // indicator icon are taken from it.
        this.arrowDrawable = new h_2(drawerToggle.t());
        this.indicatorIcon = drawerToggle.o();
    }

    @Override
    public final void a() {
        activity.l0().l0(activity.title);
    }

    public final void setIndicatorDrawable(Drawable drawable, int resId) {
        // navigationAdded becomes true the first time l() reports false and is never reset here,
        // while the toggle call below runs every time.
        if (!this.navigationAdded && !this.drawerToggle.l()) {
            this.navigationAdded = true;
        }

        this.drawerToggle.g(drawable, resId);
    }

    public final void updateDrawerIndicator() {
        Drawable drawable = drawerLayout.getResources().getDrawable(R.drawable.bar_drawer_indicator_with_logo);
        // Without the logo drawable, the toggle's default icon is used and hasLogoIndicator
        // records which icon applies. The icon is pushed to the toggle only while initialized is
        // false.
        if (drawable == null) {
            this.indicatorIcon = this.drawerToggle.o();
            this.hasLogoIndicator = false;
        } else {
            this.indicatorIcon = drawable;
            this.hasLogoIndicator = true;
        }
        if (!this.initialized) {
            setIndicatorDrawable(indicatorIcon, 0);
        }
    }

    public final void setArrowProgress(float value) {
        h_2 drawable = this.arrowDrawable;
        // Only exactly 1 sets flag i and only exactly 0 clears it, so a value such as 0.5 leaves
        // the flag unchanged. Each field is written and the drawable invalidated only on a real
        // change, which avoids redundant redraws.
        if (value == 1.0F) {
            if (!drawable.i) {
                drawable.i = true;
                drawable.invalidateSelf();
            }
        } else if (value == 0.0F && drawable.i) {
            drawable.i = false;
            drawable.invalidateSelf();
        }

        if (drawable.j != value) {
            drawable.j = value;
            drawable.invalidateSelf();
        }

    }

    public final void syncDrawerState() {
        DrawerLayout layout = this.drawerLayout;
        // 8388611 is Gravity.START, so the start-edge drawer is read; a missing view counts as
        // closed.
        View view = layout.e(8388611);
        boolean open = false;
        if (view != null ? DrawerLayout.m(view) : false) {
            setArrowProgress(1.0F);
        } else {
            setArrowProgress(0.0F);
        }
        if (this.initialized) {
            int indicator;

            View drawerView = layout.e(8388611);
            if (drawerView != null ? DrawerLayout.m(drawerView) : open) {
                indicator = this.closeTooltipRes;
            } else {
                indicator = this.openTooltipRes;
            }
            this.setIndicatorDrawable(arrowDrawable, indicator);
        }
    }

    public final void toggleDrawer() {
        DrawerLayout layout = this.drawerLayout;
        int lockMode = layout.h(8388611);
        View drawerView = layout.e(8388611);
        // An open drawer goes to c unless the lock value is 2. Every other case goes to q unless
        // the value is 1, so an open drawer with value 2 also reaches q.
        boolean isOpen = drawerView != null ? DrawerLayout.o(drawerView) : false;
        if (isOpen && lockMode != 2) {
            layout.c();
        } else if (lockMode != 1) {
            layout.q();
        }

    }

    @Override
    public final void m() {
        activity.l0().l0(activity.drawerTitle);
    }

    @Override
    public final void p() {
            float offset = 0.0F;
            float value = offset;
            // With the value fixed at 0, the clamp yields 0, so p always sets the arrow progress
            // to 0.
            setArrowProgress(Math.min(1.0F, Math.max(0.0F, value)));
    }
}
