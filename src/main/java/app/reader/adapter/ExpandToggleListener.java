package app.reader.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;

/**
 * Toggles one slideshow group of the list between expanded and collapsed.
 */
public final class ExpandToggleListener
  implements View.OnClickListener
{
  public final SlideshowListController owner;
  public final int position;
  
  public ExpandToggleListener(SlideshowListController owner, int position)
  {
    this.owner = owner;
    this.position = position;
  }
  
  @Override
  public final void onClick(View view)
  {
    RecyclerView.ViewHolder viewHolder = RecyclerViewAdapterUtils.getViewHolder(view);
    // Ignores clicks on a row that has no position.
    if (viewHolder == null || viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
      return;
    }
    SlideshowListController owner = this.owner;
    RecyclerViewExpandableItemManager navigator = owner.callbacks;
    int position = this.position;
    if (navigator != null && navigator.isGroupExpanded(position))
    {
      // Collapse the group; its child rows are removed and the group row is refreshed.
      navigator.collapseGroup(position);
      navigator.notifyGroupItemChanged(position);
    }
    else if (navigator != null)
    {
      // Expand the group
      navigator.expandGroup(position);
      navigator.notifyGroupItemChanged(position);
    }
  }
}
