/*
 * Wraps the empty-shelf message row and keeps no view references of its own.
 */
package app.shelf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EmptyShelfViewHolder extends RecyclerView.ViewHolder {
    public EmptyShelfViewHolder(View view) {
        super(view);
    }
}
