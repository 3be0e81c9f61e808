package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.di.ClickHandler;
import app.model.Message2;
import app.model.Slide;
import app.reader.adapter.SlideItemViewHolder;
import app.reader.adapter.SlideshowListController;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.ArrayList;

/**
 * The slides of one slideshow, for choosing those the comparator shows: each row has the slide's
 * picture, name and a check box; a tap selects or deselects the slide (ClickHandler kind 21 keeps
 * at most 4). selection holds the chosen slides in the order they were chosen.
 */
public final class SlideshowComparatorAdapter extends RecyclerView.Adapter<SlideItemViewHolder> {
    public final Message2 slideshow;
    public final ArrayList<Slide> selection = new ArrayList<>();
    /**
     * One listener serves every row; it is built with this adapter so that it can change
     * selection.
     */
    public final ClickHandler clickListener = new ClickHandler(21, this);

    public SlideshowComparatorAdapter(Message2 slideshow) {
        this.slideshow = slideshow;
    }

    @Override
    public int getItemCount() {
        // A null slideshow gives an empty list, so onBindViewHolder never reads its attachments.
        return slideshow == null ? 0 : slideshow.attachments.size();
    }

    @Override
    public SlideItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comparator_slide_item, parent, false);
        return new SlideItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SlideItemViewHolder holder, int position) {
        Slide slide = slideshow.attachments.get(position);
        holder.titleView.setText(slide.name);
        holder.iconView.setImageResource(SlideshowListController.slideTypePicture(slide));
        holder.iconView.setContentDescription(slide.type == null ? "" : slide.type.toString());
        // Rows are recycled, so the box is set on every bind, from selection.contains, which
        // compares by Slide.equals.
        holder.checkBox.setChecked(selection.contains(slide));
        // The row toggles the slide (its check box only shows the state); the tag tells
        // ClickHandler which slide.
        holder.rootView.setTag(slide);
        holder.rootView.setOnClickListener(clickListener);
    }
}
