/*
 * Hosts a two-page navigation panel with a table of contents and page thumbnails, reading the book
 * from the shared AppContainer.downloadQueue. onCreateView wires tab buttons to a pager that
 * cannot be swiped. It hides the go-to-page box, the thumbnails tab or the whole toolbar when the
 * book lacks a page list or thumbnails. setFolio pushes the current href to both child fragments,
 * which are created lazily with arguments built from the intent read in onCreate. As a drawer
 * listener it hides the keyboard and restores the folio box when the drawer closes.
 */
package app.reader2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.download.AppContainer;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.ThumbnailEntity;
import fr.pelnodex.pubreader.presentation.view.component.CustomViewPager;
import fr.pelnodex.pubreader.presentation.view.component.checkableimagebutton.CheckableButton;

import java.util.ArrayList;
import java.util.Objects;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

public class NavigationDrawerFragment extends androidx.fragment.app.DialogFragment implements DrawerLayout.DrawerListener
{
	/**
	 * Set in onAttach from the host activity.
	 */
	public NavigationHost     host;

	public Intent intent;

	public TableOfContentsFragment         tocFragment;
	public ThumbnailsFragment pageListFragment;

	public EditText   folioEdit;
	/**
	 * Text put back into the folio box each time the drawer closes, which drops any unsubmitted
	 * edit.
	 */
	public String             folioText;
	public String             folioKey;

	/**
	 * Maps a spine idref to its href, then returns the title of the first page-list point whose
	 * content equals that href exactly, or null when none does. A point content carrying a
	 * #fragment will not match a bare file href.
	 */
	public static String getTitleForSpineItem(final String idref)
	{
		final String[] href = new String[1];
		href[0] = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItem(idref).getHref();
		final ArrayList<NavigationElement> list = new ArrayList<NavigationElement>();
		collectNavigationElements(((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getPageList(), list);
		for (final NavigationElement element : list)
		{
			if (element instanceof NavigationPoint)
			{
				if (TextUtils.equals(((NavigationPoint) element).getContent(), href[0]))
				{
					return element.getTitle();
				}
			}
		}
		return null;
	}

	/**
	 * Preorder walk: each child is added, then its subtree, before the next sibling; the root
	 * itself is not added.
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
	 * Returns a value built from the first page-list point whose title equals the given one, or
	 * null if none does. The title goes through Integer.valueOf, so it must parse as an int: "12"
	 * gives 12, while a match such as "xii" throws NumberFormatException.
	 */
	public static androidx.appcompat.widget.x_2 findNavigationPointByTitle(final String title)
	{
		final NavigationElement pageList = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getPageList();
		final ArrayList<NavigationElement> list = new ArrayList<NavigationElement>();
		collectNavigationElements(pageList, list);
		for (final NavigationElement element : list)
		{
			if (element instanceof NavigationPoint)
			{
				if (TextUtils.equals(element.getTitle(), title))
				{
					final String content = ((NavigationPoint) element).getContent();
					final String sourceHref = ((NavigationTable) pageList).getSourceHref();
					return new androidx.appcompat.widget.x_2(
							null,
							Integer.valueOf(title),
							null,
							content,
							sourceHref,
							null,
							3);
				}
			}
		}
		return null;
	}

	/**
	 * Created once and cached, so setFolio and the pager work on the same instance. It reads
	 * intent, so call it after onCreate.
	 */
	public final NavigationTableFragment getTocFragment()
	{
		if (tocFragment == null)
		{
			final TableOfContentsFragment fragment = new TableOfContentsFragment();
			fragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
			tocFragment = fragment;
		}
		return tocFragment;
	}

	/**
	 * Stores href, or "" for null, as the current page of the thumbnails and the highlight of the
	 * table of contents, and refreshes both. With onlyTocFragment true the thumbnails are left
	 * alone.
	 */
	public final void setFolio(final String href, final boolean onlyTocFragment)
	{
		if (!onlyTocFragment)
		{
			if (pageListFragment == null)
			{
				final ThumbnailsFragment fragment = new ThumbnailsFragment();
				fragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
				pageListFragment = fragment;
			}

			// Thumbnails
			{
				final ThumbnailsFragment thumbnailsFragment = pageListFragment;
				// Compared before the assignment below, so the list scrolls only when the href
				// actually changes.
				final boolean sameHref = TextUtils.equals(thumbnailsFragment.currentSrcHref, href);
				if (href == null)
				{
					thumbnailsFragment.currentSrcHref = "";
				}
				else
				{
					thumbnailsFragment.currentSrcHref = href;
				}
				if (thumbnailsFragment.adapter != null)
				{
					thumbnailsFragment.adapter.notifyDataSetChanged();

					// Scroll thumbnails
					int pos = -1;
					{
						final ThumbnailAdapter adapter = thumbnailsFragment.adapter;
						final String currentSrcHref = thumbnailsFragment.currentSrcHref;
						for (int i = 0; i < adapter.thumbnails.size(); i++)
						{
							final ThumbnailEntity entity = (ThumbnailEntity) adapter.thumbnails.get(i);
							if (entity != null)
							{
								String spineItemHref;
								if (entity.getLeftPage() != null)
								{
									// A spread is identified by its left page, or by its right
									// page when there is no left one.
									spineItemHref = entity.getLeftPage().getHref();
								}
								else
								{
									spineItemHref = entity.getRightPage().getHref();
								}
								if (TextUtils.equals(spineItemHref, currentSrcHref))
								{
									// A match counts only when the adapter's hideMissing flag is
									// set; otherwise pos stays -1 and nothing scrolls.
									if (adapter.hideMissing)
									{
										pos = i;
										break;
									}
								}
							}
						}
					}
					if (pos != -1)
					{
						if (!sameHref)
						{
							thumbnailsFragment.listView.smoothScrollToPosition(pos);
						}
					}
				}
			}
		}

		// Table of contents
		{
			final NavigationTableFragment navTableFragment = getTocFragment();
			if (href == null)
			{
				navTableFragment.highlightHref = "";
			}
			else
			{
				navTableFragment.highlightHref = href;
			}
			if (navTableFragment.tocAdapter != null)
			{
				// highlightFragment is not touched here, so the adapter matches using whatever
				// fragment was last set.
				navTableFragment.tocAdapter.notifyDataSetChanged();
			}
		}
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
			// The host activity must implement NavigationHost. Otherwise the cast failure is
			// rethrown with a readable message naming the activity.
			host = (NavigationHost) activity;
		}
		catch (final ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement fragment's " + NavigationHost.class.getSimpleName() + ".");
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Objects.toString(savedInstanceState);
		// Kept for the child fragments' arguments, which getTocFragment and setFolio build.
		intent = androidx.appcompat.app.a_2.D(getArguments());
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		Objects.toString(savedInstanceState);
		setHasOptionsMenu(false);
		final View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

		final Toolbar toolbar = (Toolbar) view.findViewById(R.id.drawer_toolbar);
		final CustomViewPager pager = (CustomViewPager) view.findViewById(R.id.drawer_viewpager);
		pager.setPagingEnabled(false);

		final CheckableButton showToc = (CheckableButton) view.findViewById(R.id.show_toc_bar_button);
		final CheckableButton showPages = (CheckableButton) view.findViewById(R.id.show_page_list_bar_button);

		showToc.setOnClickListener(new PagerTabClickListener(pager, 0));
		showPages.setOnClickListener(new PagerTabClickListener(pager, 1));

		final View goToPageLayout = view.findViewById(R.id.goto_folio_layout);

		folioEdit = (EditText) view.findViewById(R.id.goto_folio_edt);
		folioEdit.setSelectAllOnFocus(true);

		folioEdit.setOnFocusChangeListener(new SearchFocusListener(this));

		folioEdit.setOnEditorActionListener(new GotoPageEditorListener(this));

		boolean hasPageList = false;
		boolean hasPages = false;
		{
			final ArrayList<NavigationElement> list = new ArrayList<>();
			NavigationTable navigationTable;

			navigationTable = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getPageList();
			collectNavigationElements(navigationTable, list);
			if (list.size() > 0)
			{
				hasPageList = true;
			}
			// Thumbnails count as available when the object a_2.Q returns for the document's isbn
			// and SD-card flag exists.
			hasPages = androidx.appcompat.app.a_2.Q(
					requireContext(),
					AppContainer.downloadQueue.document.isbn,
					AppContainer.downloadQueue.document.isOnSdCard())
					.exists();
		}

		// Without a page list the go-to-page box is hidden, without thumbnails the thumbnails tab
		// is hidden, and with neither the whole toolbar is hidden.
		if (!hasPageList)
		{
			goToPageLayout.setVisibility(View.GONE);
		}
		if (!hasPages)
		{
			showPages.setVisibility(View.GONE);
		}
		if (!hasPageList && !hasPages)
		{
			toolbar.setVisibility(View.GONE);
		}

		pager.setOnPageChangeListener(new CheckedButtonSync(showToc, showPages));
		pager.setAdapter(new ReaderPagerAdapter(this, getChildFragmentManager()));
		// The pager starts on the table of contents, so its tab starts checked.
		showToc.setChecked(true);
		showPages.setChecked(false);

		final Dialog dialog = getDialog();
		if (dialog != null)
		{
			// Only when shown as a dialog: requests Window.FEATURE_NO_TITLE (value 1) and reveals
			// the cancel button.
			dialog.getWindow().requestFeature(1);
			view.findViewById(R.id.button_cancel).setVisibility(View.VISIBLE);
			view.findViewById(R.id.button_cancel).setOnClickListener(new androidx.media3.ui.g_2(6, this));
		}
		return view;
	}

	@Override
	public final void onDrawerSlide(final View drawerView, final float slideOffset)
	{
	}

	@Override
	public final void onDrawerOpened(final View drawerView)
	{
	}

	@Override
	public final void onDrawerClosed(final View drawerView)
	{
		// When the fragment is detached, getActivity returns null; the catch below then swallows
		// the failure, so focus and text are still reset.
		final Activity context = getActivity();
		final View view = folioEdit;
		try
		{
			final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		catch (final Exception e)
		{
			e.toString();
		}
		folioEdit.clearFocus();
		folioEdit.setText(folioText);
	}

	@Override
	public final void onDrawerStateChanged(final int newState)
	{
	}
}
