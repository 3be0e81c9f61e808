/*
 * Backs three kinds of list with one adapter, chosen by the constructor through mode: 0 for a
 * table-of-contents tree, 1 for audio tracks with check boxes, and any other value for EPUB files
 * offered for import. The untyped fields items, inflaterOrContext and owner are cast per mode in
 * getCount, getItem, getView and notifyDataSetChanged, so each must hold the type its mode
 * expects. In mode 0 the tree is flattened in preorder. Each row is indented by its depth and
 * highlighted when findPositionForHref resolves the owner's highlight href to it.
 */
package app.reader2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.audio.player.MultiTrackPlayer;
import app.audio.player.TrackInfo;
import app.epub.EpubFile;
import app.importer.ImportCheckedListener;
import app.importing.dialog.ImportListDialogFragment;
import app.importer.ImportViewHolder;
import app.reader.adapter.CheckBoxHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

public class NavigationAdapter extends BaseAdapter
{
	/**
	 * In mode 0, items is an ArrayList<NavigationElement>, inflaterOrContext a depth map and owner
	 * a NavigationTableFragment. In mode 1 they are a TrackInfo list, a Context and a
	 * MultiTrackPlayer. In mode 2 they are an EpubFile[], a LayoutInflater and an
	 * ImportListDialogFragment.
	 */
	public final int   mode;
	public Object    items;
	public Object inflaterOrContext;
	public Object owner;

	public NavigationAdapter(final NavigationTableFragment owner, final NavigationTable table)
	{
		super();
		mode = 0;
		this.owner = owner;
		items = new ArrayList<NavigationElement>();
		inflaterOrContext = new HashMap<NavigationElement, Integer>();
		owner.getClass();
		// Flattens the table in preorder, parent before its children; the depth map built next
		// gives top-level entries 0, their children 1, and so on.
		NavigationTableFragment.collectNavigationElements(table, (ArrayList<NavigationElement>) items);
		inflaterOrContext = new HashMap<NavigationElement, Integer>();
		NavigationTableFragment.mapDepths(table, (HashMap<NavigationElement,Integer>) inflaterOrContext, 0);
	}
	/**
	 * Both passes scan from the end, so the last matching entry wins. The exact pass compares
	 * against href alone when fragment is empty, otherwise against href#fragment; failing that,
	 * any entry whose content starts with href matches. Example: href ch1.xhtml with fragment s2,
	 * and entries ch1.xhtml#s1 at 3 and ch1.xhtml#s3 at 4: there is no exact hit, so the prefix
	 * pass returns 4. An empty href returns -1.
	 */
	public int findPositionForHref(final String href, final String fragment)
	{
		if (TextUtils.isEmpty(href))
		{
			return -1;
		}
		// Exact match first
		{
			for (int i = ((ArrayList<NavigationElement>) items).size() - 1; i >= 0; i--)
			{
				final NavigationElement tocElement = ((ArrayList<NavigationElement>) items).get(i);

				if (tocElement instanceof NavigationPoint)
				{
					if (TextUtils.isEmpty(fragment))
					{
						if (((NavigationPoint) tocElement).getContent().equals(href))
						{
							return i;
						}
					}
					else
					{
						if (((NavigationPoint) tocElement).getContent().equals(href + "#" + fragment))
						{
							return i;
						}
					}
				}
			}
		}
		// Matching begin href
		{
			for (int i = ((ArrayList<NavigationElement>) items).size() - 1; i >= 0; i--)
			{
				final NavigationElement tocElement = ((ArrayList<NavigationElement>) items).get(i);

				if (tocElement instanceof NavigationPoint)
				{
					if (((NavigationPoint) tocElement).getContent().startsWith(href))
					{
						return i;
					}
				}
			}
		}
		return -1;
	}
	@Override
	public final int getCount()
	{
		switch (mode)
		{
			case 0:
			{
				return ((ArrayList<NavigationElement>) items).size();
			}
			case 1:
			{
				return ((ArrayList<TrackInfo>) items).size();
			}
			default:
			{
				// A null file array counts as an empty list.
				return ((EpubFile[]) items) != null ? ((EpubFile[]) items).length : 0;
			}
		}
	}
	@Override
	public final Object getItem(final int position)
	{
		switch (mode)
		{
			case 0:
			{
				return ((ArrayList<NavigationElement>) items).get(position);
			}
			case 1:
			{
				return ((ArrayList<TrackInfo>) items).get(position);
			}
			default:
			{
				return ((EpubFile[]) items)[position];
			}
		}
	}
	@Override
	public final long getItemId(final int position)
	{
		switch (mode)
		{
			case 0:
			{
				return position;
			}
			case 1:
			{
				return position;
			}
			default:
			{
				return position;
			}
		}
	}
	@Override
	public View getView(final int position, final View convertView0, final ViewGroup parent)
	{
		View convertView = null;
		final Object inflater = inflaterOrContext;
		switch (mode)
		{
			case 0:
			{
				final NavigationTableFragment fragment = (NavigationTableFragment) owner;

				if (convertView0 == null)
				{
					convertView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.navigation_table_list_item, parent, false);
				}
				else
				{
					convertView = convertView0;
				}
				final NavigationElement tocElement = ((ArrayList<NavigationElement>) items).get(position);

				// Every element in items has a depth entry, since both come from walking the same
				// table.
				final int depth = ((Integer) ((HashMap<NavigationElement, Integer>) inflater).get(tocElement)).intValue();

				final TextView textview = (TextView) convertView.findViewById(R.id.navigation_table_list_item_title);
				textview.setText(tocElement.getTitle());
				// Indents 40 pixels per level, so depth 2 gives a left padding of 80; the other
				// paddings are kept.
				textview.setPadding(40 * depth, textview.getPaddingTop(), textview.getPaddingRight(), textview.getPaddingBottom());

				// Reset first so that a recycled row which was highlighted does not keep the
				// colour.
				convertView.setBackgroundColor(fragment.getResources().getColor(android.R.color.transparent));

				if (tocElement instanceof NavigationPoint && !TextUtils.isEmpty(fragment.highlightHref))
				{
					// Recomputed for each row; only the row whose index equals the resolved
					// position gets the highlight colour.
					final int pos = findPositionForHref(fragment.highlightHref, fragment.highlightFragment);

					if (pos == position)
					{
						convertView.setBackgroundColor(fragment.getResources().getColor(R.color.nd_toc_highlight));
					}
				}
				break;
			}
			case 1:
			{
				final CheckBoxHolder holder;
				if (convertView0 == null)
				{
					convertView = LayoutInflater.from((Context) inflater).inflate(R.layout.multi_track_selector_track, parent, false);
					holder = new CheckBoxHolder();
					holder.checkBox = (CheckBox) convertView.findViewById(R.id.trackCheckBox);
					convertView.setTag(holder);
				}
				else
				{
					convertView = convertView0;
					holder = (CheckBoxHolder) convertView.getTag();
				}

				final TrackInfo item = (TrackInfo) ((MultiTrackPlayer) owner).tracks.get(position);
				final boolean[] checked = ((MultiTrackPlayer) owner).getTrackStates();
				// The row is filled only when the item exists and the state array covers its
				// index; for example, position 3 needs a length of at least 4.
				if (item != null && checked.length >= 1 + position)
				{
					holder.checkBox.setText(item.label);
					holder.checkBox.setChecked(checked[position]);
				}
				break;
			}
			default:
			{
				final ImportViewHolder holder;

				if (convertView0 == null)
				{
					convertView = ((LayoutInflater) inflater).inflate(R.layout.import_epub_item, parent, false);
					holder = new ImportViewHolder();

					holder.fileName = (TextView) convertView.findViewById(R.id.import_epub_file_name);
					holder.radioGroup = (RadioGroup) convertView.findViewById(R.id.import_epub_radio_group);

					convertView.setTag(holder);
				}
				else
				{
					convertView = convertView0;
					holder = (ImportViewHolder) convertView.getTag();
				}
				final EpubFile item = ((EpubFile[]) items)[position];
				// Size in MiB with two decimals in the French locale, so 3145728 bytes shows as
				// 3,00. The length comes from file when it is set, otherwise from document.
				holder.fileName.setText(((ImportListDialogFragment) owner).getResources().getString(
						R.string.import_epub_file_name_size,
						new Object[]
								{
										item.getName(),
										String.format(
												Locale.FRENCH,
												"%.2f",
												Float.valueOf((item.file != null ? item.file.length() : item.document.length()) / 1048576.0F))
								}));

				// This row's file gets its listener before the check call, so any change that call
				// makes is reported against this file.
				holder.radioGroup.setOnCheckedChangeListener(new ImportCheckedListener(item));
				// A recycled row shows this file's choice, not the one of the file it showed before.
				holder.radioGroup.check(item.sdCard ? R.id.import_epub_radio_sd : R.id.import_epub_radio_device);
			}

		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged()
	{
		switch (mode)
		{
			case 1:
			{
				// In track mode the list is re-read from the player's tracks on every refresh,
				// before the views are told to rebind.
				items = ((MultiTrackPlayer) owner).tracks;
				super.notifyDataSetChanged();
				break;
			}
			default:
			{
				super.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Import mode caches a LayoutInflater from the activity for getView to use.
	 */
	public NavigationAdapter(final ImportListDialogFragment owner, final FragmentActivity context, final EpubFile[] epubFiles)
	{
		super();
		mode = 2;
		this.owner = owner;
		inflaterOrContext = LayoutInflater.from(context);
		items = (Object) epubFiles;
	}
	/**
	 * Track mode starts with an empty list; rows appear once notifyDataSetChanged copies in the
	 * player's tracks.
	 */
	public NavigationAdapter(Context context)
	{
		super();
		mode = 1;
		items = (Object) new ArrayList();
		inflaterOrContext = (Object) context;
	}
}
