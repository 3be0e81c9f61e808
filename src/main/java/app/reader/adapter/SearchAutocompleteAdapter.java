/*
 * Drop-down adapter for search autocomplete. Each entry in items is shown as its toString in a
 * single TextView row, and getFilter supplies a ResultFilter bound to this adapter. addAll appends
 * to pendingItems under lock when that list exists, and otherwise to items. It notifies after each
 * added object while autoNotify is true, and the overridden notifyDataSetChanged sets autoNotify
 * back to true.
 */
package app.reader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

import java.util.ArrayList;
import java.util.List;

import app.search.ResultFilter;

public final class SearchAutocompleteAdapter extends BaseAdapter implements Filterable
{
  public final int dropDownLayoutId;
  public ResultFilter filter;
  public final LayoutInflater inflater;
  public final int itemLayoutId;
  public List items;
  /**
   * Guards pendingItems whenever additions go there.
   */
  public final Object lock = new Object();
  public ArrayList pendingItems;
  /**
   * While false, addAll adds without refreshing; any call to notifyDataSetChanged turns it back
   * on.
   */
  public boolean autoNotify = true;
  
  public SearchAutocompleteAdapter(ReaderActivity activity)
  {
    // Starts with an empty list, so getCount and addAll work before any suggestions arrive.
    ArrayList list = new ArrayList();
    this.inflater = (LayoutInflater)activity.getSystemService("layout_inflater");
    this.dropDownLayoutId = R.layout.search_autocomplete_list_item;
    this.itemLayoutId = R.layout.search_autocomplete_list_item;
    this.items = list;
  }
  
  public final void addAll(List list)
  {
    // Notifies once per element, so adding five suggestions with autoNotify true refreshes the
    // list five times.
    for (Object item : list)
    {
      if (this.pendingItems != null)
      {
        synchronized (this.lock)
        {
          this.pendingItems.add(item);
          if (this.autoNotify) {
            notifyDataSetChanged();
          }
        }
        continue;
      }
      this.items.add(item);
      if (this.autoNotify) {
        notifyDataSetChanged();
      }
    }
  }
  
  public final View createView(int position, View convertView, ViewGroup parent, int layoutId)
  {
    // A new row is inflated only when there is no view to recycle.
    if (convertView == null) {
      convertView = this.inflater.inflate(layoutId, parent, false);
    }
    TextView textView;
    try
    {
      textView = (TextView)convertView;
    }
    catch (ClassCastException e)
    {
      // The root of the layout must itself be a TextView; anything else becomes an
      // IllegalStateException.
      throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
    }
    textView.setText(this.items.get(position).toString());
    return convertView;
  }
  
  public final int getCount()
  {
    if (this.items != null) {
      return this.items.size();
    }
    return 0;
  }
  
  public final View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    return createView(position, convertView, parent, dropDownLayoutId);
  }
  
  public final Filter getFilter()
  {
    if (this.filter == null) {
      // Created once and then reused, so every getFilter call returns the same filter.
      this.filter = new ResultFilter(this);
    }
    return this.filter;
  }
  
  public final Object getItem(int position)
  {
    return this.items.get(position);
  }
  
  public final long getItemId(int position)
  {
    return position;
  }
  
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    return createView(position, convertView, parent, itemLayoutId);
  }
  
  public final void notifyDataSetChanged()
  {
    super.notifyDataSetChanged();
    this.autoNotify = true;
  }
}
