/*
 * Caches the label and icon views of one menu drawer row.
 */
package app.reader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class DrawerItemHolder {
    public TextView labelView;

    public ImageView iconView;
}
