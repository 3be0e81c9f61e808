package app.reader.adapter;

import android.view.View;

import androidx.appcompat.app.a_2;
import androidx.recyclerview.widget.RecyclerView;

import paging.PageIndex;

import app.util.MediaUtils;

import navigation.PageNavigator;

/**
 * Toggles one group of the page index between expanded and collapsed.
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
    RecyclerView recyclerView = a_2.W(view);
    RecyclerView.ViewHolder viewHolder;
    View itemView;
    if (recyclerView != null && (itemView = recyclerView.C(view)) != null) {
      viewHolder = recyclerView.K(itemView);
    } else {
      viewHolder = null;
    }
    // Ignores clicks on a row that has no position.
    if (viewHolder.b() == -1) {
      return;
    }
    SlideshowListController owner = this.owner;
    PageNavigator navigator = owner.listView.navigator;
    int position = this.position;
    if (navigator != null && navigator.index.isExpanded(position))
    {
      // Collapse the group
      PageNavigator current = owner.listView.navigator;
      if (current != null)
      {
        PageIndex index = current.index;
        if (index.isExpanded(position))
        {
          if (index.collapse(position)) {
            // Child rows start just after the group's flat position; for example, a group at flat
            // 4 with 3 children inserts rows 5 to 7.
            current.notifyCollapsed(index.flatPosition(MediaUtils.widenSigned(position)) + 1, index.childCount(position));
          }
          // Recomputed after the toggle, then the group row itself is refreshed.
          int flatPosition = index.flatPosition(MediaUtils.widenSigned(position));
          current.observer.notifyChanged(flatPosition, null);
        }
      }
    }
    else
    {
      // Expand the group
      PageNavigator current = owner.listView.navigator;
      if (current != null)
      {
        PageIndex index = current.index;
        if (!index.isExpanded(position))
        {
          if (index.expand(position)) {
            current.notifyExpanded(index.flatPosition(MediaUtils.widenSigned(position)) + 1, index.childCount(position));
          }
          int flatPosition = index.flatPosition(MediaUtils.widenSigned(position));
          current.observer.notifyChanged(flatPosition, null);
        }
      }
    }
  }
}
