/*
 * Consumes every long click by returning true, so no default long-press action follows.
 */
package app.reader2;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
