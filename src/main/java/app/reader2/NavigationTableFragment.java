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

import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationTable;

/**
 * Base list fragment for a navigation table. Subclasses supply the table, which is rebuilt into a
 * flat list on every resume.
 */
public abstract class NavigationTableFragment extends androidx.fragment.app.o_2
{
	public static final int DEFAULT_INDEX = 0;
	public ThumbnailHost               host;
	public NavigationAdapter tocAdapter;
	public ListView                     tocListView;

	public String highlightHref = "";
	public String highlightFragment = "";

	/**
	 * Records the depth of each descendant. Children of the given element get depth, and their
	 * children get depth plus one. The root is not mapped.
	 */
	public static void mapDepths(final NavigationElement element, final HashMap<NavigationElement, Integer> map, int depth)
	{
		for (final NavigationElement child: element.getChildren())
		{
			map.put(child, Integer.valueOf(depth));
			mapDepths(child, map, depth + 1);
		}
	}
	public static void collectNavigationElements(final NavigationElement toc, final ArrayList<NavigationElement> list)
	{
		for (final NavigationElement element : toc.getChildren())
		{
			list.add(element);
			collectNavigationElements(element, list);
		}
	}
	/**
	 * The click listener gets its own flattened list, which must stay in the same order as the
	 * adapter's list so that positions line up.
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
	public final void R(final Bundle savedInstanceState)
	{
		Objects.toString(savedInstanceState);
		L = true;
	}
	@Override
	public final void S(final Activity activity)
	{
		L = true;
		Objects.toString(activity);
		try
		{
			host = (ThumbnailHost) activity;
			return;
		}
		catch (final ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement fragment's " + ThumbnailHost.class.getSimpleName() + ".");
		}
	}
	@Override
	public void V(final Bundle savedInstanceState)
	{
		super.V(savedInstanceState);
		Objects.toString(savedInstanceState);
		final Intent intent = BaseActivity.intentFromArguments(m);
		// Selects the book named by the intent extra in the shared library before any table is
		// read.
		final String s = intent.getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_BOOK_ID");
		AppContainer.library.selectBook(s);
	}
	@Override
	public final void X(final Menu menu, final MenuInflater menuinflater)
	{
	}

	@Override
	public View Y(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		Objects.toString(savedInstanceState);
		u0(false);
		final View view = inflater.inflate(R.layout.fragment_navigation_table, container, false);
		tocListView = (ListView) view.findViewById(R.id.navigation_table_listview);
		final Dialog dialog = super.o0;
		if (dialog != null)
		{
			dialog.getWindow().requestFeature(1);
		}
		return view;
	}
	@Override
	public final void Z()
	{
		L = true;
	}
	@Override
	public final boolean e0(final MenuItem menuitem)
	{
		return false;
	}
	@Override
	public final void f0()
	{
		L = true;
	}
	@Override
	public final void i0()
	{
		L = true;
		// The list is rebuilt on each resume, so the adapter reflects the book open at that
		// moment.
		initList();
	}
	@Override
	public final void onConfigurationChanged(final Configuration newConfig)
	{
		Objects.toString(newConfig);
		L = true;
	}

	public abstract NavigationTable getTableOfContents2();
}
