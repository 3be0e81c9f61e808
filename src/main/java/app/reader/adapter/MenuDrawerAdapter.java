/*
 * Backs the menu drawer list with MenuEntry objects, and each entry's type is also its view type.
 * Item rows (type 1) get a label and an icon through a DrawerItemHolder kept as the view tag.
 * Separator rows (type 3) only inflate their layout. The items and inflater fields are public and
 * must be set before the list asks for views.
 */
package app.reader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.List;

import drawer.MenuEntry;
import drawer.MenuItemEntry;

public final class MenuDrawerAdapter extends BaseAdapter
{
  public List items;
  public LayoutInflater inflater;
  
  public final int getCount()
  {
    return this.items.size();
  }
  
  public final Object getItem(int position)
  {
    return (MenuEntry)this.items.get(position);
  }
  
  public final long getItemId(int position)
  {
    // Ids come from the entries themselves, not from positions.
    return ((MenuEntry)this.items.get(position)).getId();
  }
  
  public final int getItemViewType(int position)
  {
    return ((MenuEntry)this.items.get(position)).getType();
  }
  
  public final View getView(int position, View view, ViewGroup viewGroup)
  {
    MenuEntry entry = (MenuEntry)this.items.get(position);
    int type = entry.getType();
    LayoutInflater inflater = this.inflater;
    View result = null;
    // Stays null when a view is recycled, so the holder is read back from the tag below.
    DrawerItemHolder holder = null;
    if (type == 1)
    {
      MenuItemEntry itemEntry = (MenuItemEntry)entry;
      if (view == null)
      {
        view = inflater.inflate(R.layout.menu_drawer_item, viewGroup, false);
        TextView labelView = (TextView)view.findViewById(R.id.drawer_item_label);
        ImageView iconView = (ImageView)view.findViewById(R.id.drawer_item_icon);
        holder = new DrawerItemHolder();
        holder.labelView = labelView;
        holder.iconView = iconView;
        view.setTag(holder);
      }
      // Only a recycled view gets here with a null holder; its tag was set when it was first
      // inflated.
      if (holder == null) {
        holder = (DrawerItemHolder)view.getTag();
      }
      holder.labelView.setText(itemEntry.label);
      holder.iconView.setImageResource(itemEntry.iconRes);
    }
    else
    {
      // Types 0 and 2 throw ClassCastException here, and any type other than 3 returns null.
      if (entry.getType() == 2) {
        throw new ClassCastException();
      }
      if (entry.getType() == 0) {
        throw new ClassCastException();
      }
      if (entry.getType() != 3) {
        return result;
      }
      if (view == null) {
        view = inflater.inflate(R.layout.menu_drawer_separator, viewGroup, false);
      }
    }
    result = view;
    return result;
  }
  
  public final int getViewTypeCount()
  {
    // Four view types, 0 to 3, cover every type getView handles, so a convertView always comes
    // from a row of the same type.
    return 4;
  }
  
  public final boolean isEnabled(int position)
  {
    // Whether a row can be clicked comes from its entry.
    return ((MenuEntry)this.items.get(position)).isEnabled();
  }
}
