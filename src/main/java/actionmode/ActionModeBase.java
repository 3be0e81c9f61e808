/*
 * Declares the operations an action mode must provide: finishing it, reading and setting its
 * title, subtitle, custom view and title-optional flag, exposing its menu and a menu inflater, and
 * invalidating it. The public tag and titleOptional fields are state that subclasses and callers
 * can read or write directly.
 */
package actionmode;

import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

public abstract class ActionModeBase {
    public Object tag;
    /**
     * ToolbarActionMode.setTitleOptional writes this field and also pushes the value to its
     * context view.
     */
    public boolean titleOptional;

    public abstract void finish();
    public abstract View getCustomView();
    public abstract MenuBuilder getMenu();
    public abstract MenuInflater getMenuInflater();
    public abstract CharSequence getTitle();
    public abstract CharSequence getSubtitle();
    public abstract boolean isTitleOptional();
    public abstract void setCustomView(View customView);
    public abstract void setSubtitle(int resId);
    public abstract void setSubtitle(CharSequence subtitle);
    public abstract void setTitle(int resId);
    public abstract void setTitle(CharSequence title);
    public abstract void setTitleOptional(boolean titleOptional);
    public abstract void invalidate();
}
