package app.shelf;

import android.view.View;

import androidx.recyclerview.widget.y0_2;

/**
 * Holds the single row that shows the empty-shelf message; it needs no view references of its own.
 */
public final class EmptyShelfViewHolder extends y0_2 {
    public EmptyShelfViewHolder(View view) {
        super(view);
    }
}
