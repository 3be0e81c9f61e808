/*
 * Base for fragments that show a navigation table as an indented, clickable list, where subclasses
 * supply the table through getTableOfContents2. initList rebuilds the list and its adapter on
 * every onResume. The adapter reads highlightHref and highlightFragment to mark the current entry.
 * onAttach requires the host activity to implement NavigationHost.
 */
package app.reader2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.download.AppContainer;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationTable;

public abstract class NavigationTableFragment extends androidx.fragment.app.DialogFragment
{
	public static final int DEFAULT_INDEX = 0;
	public NavigationHost               host;
	public NavigationAdapter tocAdapter;
	public ListView                     tocListView;

	/**
	 * Read by NavigationAdapter on each row bind; an empty value means no row is highlighted.
	 */
	public String highlightHref = "";
	public String highlightFragment = "";

	/**
	 * Records each descendant's level: the direct children of element get depth, and their
	 * children get depth + 1. When called with 0, top-level entries are 0.
	 */
	public static void mapDepths(final NavigationElement element, final HashMap<NavigationElement, Integer> map, int depth)
	{
		for (final NavigationElement child: element.getChildren())
		{
			map.put(child, Integer.valueOf(depth));
			mapDepths(child, map, depth + 1);
		}
	}
	/**
	 * Preorder flattening in the same order NavigationAdapter uses, so a list position names the
	 * same element in both.
	 */
	public static void collectNavigationElements(final NavigationElement toc, final ArrayList<NavigationElement> list)
	{
		for (final NavigationElement element : toc.getChildren())
		{
			list.add(element);
			collectNavigationElements(element, list);
		}
	}
	/**
	 * The click listener gets its own flattened list, while the adapter builds another from a
	 * second call to getTableOfContents2. Both walk in the same order, so positions agree as long
	 * as both calls return the same table.
	 */
	public void initList()
	{
		final ArrayList<NavigationElement> list = new ArrayList<>();
		NavigationTable toc = getTableOfContents2();
		collectNavigationElements(toc, list);
		tocAdapter = new NavigationAdapter(this, getTableOfContents2());
		tocListView.setAdapter(tocAdapter);
		tocListView.setOnItemClickListener(
				new androidx.appcompat.app.e(this, 1, list));
	}
	@Override
	public final void onActivityCreated(final Bundle savedInstanceState)
	{
		Objects.toString(savedInstanceState);
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public final void onAttach(final Activity activity)
	{
		super.onAttach(activity);
		Objects.toString(activity);
		try
		{
			// An activity that is not a NavigationHost makes attach fail with a message naming the
			// activity.
			host = (NavigationHost) activity;
			return;
		}
		catch (final ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement fragment's " + NavigationHost.class.getSimpleName() + ".");
		}
	}
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Objects.toString(savedInstanceState);
		final Intent intent = androidx.appcompat.app.a_2.D(getArguments());
		// Looks up the book named by the intent extra in the shared library before any table is
		// read.
		final String s = intent.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_BOOK_ID");
		AppContainer.library.findBookById(s);
	}
	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater menuinflater)
	{
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		Objects.toString(savedInstanceState);
		setHasOptionsMenu(false);
		final View view = inflater.inflate(R.layout.fragment_navigation_table, container, false);
		tocListView = (ListView) view.findViewById(R.id.navigation_table_listview);
		final Dialog dialog = getDialog();
		if (dialog != null)
		{
			// Only when shown as a dialog: requests Window.FEATURE_NO_TITLE (value 1).
			dialog.getWindow().requestFeature(1);
		}
		return view;
	}
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public final boolean onOptionsItemSelected(final MenuItem menuitem)
	{
		return false;
	}
	@Override
	public final void onPause()
	{
		super.onPause();
	}
	@Override
	public final void onResume()
	{
		super.onResume();
		// Rebuilding on every resume picks up the table as it is at that moment.
		initList();
	}
	@Override
	public final void onConfigurationChanged(final Configuration newConfig)
	{
		Objects.toString(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	public abstract NavigationTable getTableOfContents2();
}
