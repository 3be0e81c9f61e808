/*
 * Implements an action mode on top of an ActionBarContextView. Title, subtitle, custom view and
 * the title-optional flag are forwarded to that view. Finishing, menu preparation and item clicks
 * are delegated to the ConfigStore held in presenter. As the MenuCallback of its MenuBuilder, it
 * re-prepares itself whenever the menu reports an update. The public fields context, contextView,
 * presenter and menu must be assigned before any method that dereferences them is called.
 */
package actionmode;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.l_2;

import app.annotation.ConfigStore;

import app.di.AppComponent;

import java.lang.ref.WeakReference;

import menu.MenuBuilder;
import menu.MenuCallback;

public final class ToolbarActionMode extends ActionModeBase implements MenuCallback {

    public Context context;

    public ActionBarContextView contextView;

    public ConfigStore presenter;

    /**
     * Held weakly so this mode does not keep the custom view alive; getCustomView returns null
     * once the view is collected or was never set.
     */
    public WeakReference<View> customViewRef;

    public MenuBuilder menu;

    public boolean finished;

    @Override
    public void finish() {
        // Makes finish idempotent, so presenter.finishActionMode runs at most once per instance.
        if (finished) {
            return;
        }

        finished = true;
        presenter.finishActionMode(this);
    }

    @Override
    public View getCustomView() {
        return customViewRef != null ? customViewRef.get() : null;
    }

    @Override
    public MenuBuilder getMenu() {
        return menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is created on every call, using the context view's context rather than
        // the context field.
        return new ActionMenuInflater(contextView.getContext());
    }

    @Override
    public CharSequence getTitle() {
        return contextView.p;
    }

    @Override
    public CharSequence getSubtitle() {
        return contextView.o;
    }

    @Override
    public void onMenuUpdated(MenuBuilder newMenu) {
        invalidate();
        l_2 actionMenuPresenter = contextView.j;
        if (actionMenuPresenter != null)
            actionMenuPresenter.o();
    }

    @Override
    public void invalidate() {
        // Preparation always goes through the presenter with this mode's own menu; onMenuUpdated
        // relies on this instead of using the menu it is given.
        MenuBuilder menu = this.menu;
        presenter.prepareActionMode(this, menu);
    }

    @Override
    public boolean isTitleOptional() {
        return contextView.y;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Clicks go to presenter.callback, which must be an AppComponent or the cast throws
        // ClassCastException.
        return ((AppComponent) presenter.callback).onActionItemClicked(this, item);
    }

    @Override
    public void setCustomView(View view) {
        contextView.setCustomView(view);
        // The old reference is cleared first, so passing null leaves getCustomView returning null.
        customViewRef = null;
        if (view != null) {
            customViewRef = new WeakReference<>(view);
        }
    }

    @Override
    public void setSubtitle(int resId) {
        // The string resource is resolved through the context field, then handed to the
        // CharSequence overload.
        setSubtitle(context.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        contextView.setTitle(title);
    }

    @Override
    public void setTitleOptional(boolean optional) {
        // The value is kept in the inherited field and pushed to the view; isTitleOptional reads
        // it back from the view, not from the field.
        titleOptional = optional;
        contextView.setTitleOptional(optional);
    }
}
