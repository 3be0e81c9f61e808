/*
 * Keeps references to the views of one book row for a RecyclerView adapter. The constructor only
 * passes the item view to the base class, so every field stays null until other code assigns it.
 */
package app.shelf;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Le "contrôleur" de chaque livre dans la liste (la vue, le bouton, etc)
 */
public final class BookViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public ProgressBar progressBar;
    public Button primaryButton;
    public Button secondaryButton;
    public ImageView menuIcon;
    public View rootLayout;
    public LinearLayout leftPanel;
    public LinearLayout rightPanel;
    public ImageView coverView;
    public View itemRoot;
    public ImageView badgeView;

    public BookViewHolder(View itemView) {
        super(itemView);
    }
}
