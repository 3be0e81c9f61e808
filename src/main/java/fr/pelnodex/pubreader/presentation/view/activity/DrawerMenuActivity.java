package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.shelf.ShelfFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.ArrayList;
import java.util.List;


import app.reader.adapter.MenuDrawerAdapter;

import app.di.ClickHandler;

import drawer.MenuEntry;

/**
 * An activity with a drawer menu next to a content fragment. Subclasses provide the menu entries
 * ({@link #createMenuItems()}) and the content fragment ({@link #createContentFragment()}) and handle the selection
 * of a menu entry ({@link #selectItem(MenuEntry)}).
 */
public abstract class DrawerMenuActivity extends BaseActivity {

    /**
     * The adapter holding the items for the ListView of all navigation items.
     */
    public MenuDrawerAdapter menuAdapter;
    /**
     * Title currently displayed on the ActionBar.
     */
    public CharSequence title;
    /**
     * Title of the drawer.
     */
    public CharSequence drawerTitle;
    /**
     * Reference to the DrawerLayout.
     */
    public DrawerLayout drawerLayout;
    /**
     * List view showing the drawer menu entries.
     */
    public ListView drawerMenuList;
    /**
     * All {@link MenuEntry}s to be displayed in the drawer menu.
     */
    public List<MenuEntry> menuItems;
    /** Toolbar used as action bar. */
    public Toolbar toolbar;
    public ActionBarDrawerToggle drawerToggle;
    public Fragment contentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        // Optional title passed with the intent
        if (getIntent().hasExtra(Intent.EXTRA_TITLE)) {
            setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        }
        this.menuItems = new ArrayList<>();
        // Initialize members
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Both titles start as the activity title, which the optional EXTRA_TITLE above may
        // already have replaced, so this must stay after that setTitle call.
        this.drawerTitle = this.title = getTitle();
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        this.drawerMenuList = (ListView) this.findViewById(R.id.left_drawer_menu);

        // Set the drawer shadow image
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Initialize the menu with custom items
        this.menuItems = this.createMenuItems();
        // Set up the drawer's list view with items and click listener
        MenuDrawerAdapter adapter = new MenuDrawerAdapter();
        adapter.inflater = LayoutInflater.from(this);
        // The adapter shares this list rather than copying it, so later changes to menuItems show
        // up in the drawer once the adapter is notified.
        adapter.items = this.menuItems;
        this.menuAdapter = adapter;
        this.drawerMenuList.setAdapter(adapter);
        this.drawerMenuList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // The item comes from the adapter at the clicked position, so selectItem
                        // receives the same MenuEntry that createMenuItems supplied.
                        selectItem((MenuEntry) parent.getItemAtPosition(position));
                    }
                });

        // Enable ActionBar app icon to behave as action to toggle nav drawer
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        this.drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.shelf_drawer_open_tooltip,
                R.string.shelf_drawer_close_tooltip
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getSupportActionBar().setTitle(title);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(drawerTitle);
            }
        };
        // Show the plain up indicator instead of the drawer indicator
        drawerToggle.setDrawerIndicatorEnabled(false);
        // Listener for clicks on the toolbar's navigation icon
        drawerToggle.setToolbarNavigationClickListener(new ClickHandler(20, this));
        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);

        // Initialize the fragment only when starting for the first time.
        if (savedInstanceState == null) {
            // Create the fragment that displays the content.
            this.contentFragment = this.createContentFragment();
            // Get data passed to the activity and pass it onto the fragment as arguments
            Intent intent = this.getIntent();
            Bundle bundle = new Bundle();
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // The intent's data URI goes under "_uri", and the extras are copied after it,
                    // so an extra with the key "_uri" would replace it.
                    bundle.putParcelable("_uri", uri);
                }
                if (intent.getExtras() != null) {
                    bundle.putAll(intent.getExtras());
                }
            }
            this.contentFragment.setArguments(bundle);
            // Insert the content fragment
            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            tr.add(R.id.container, contentFragment, "container");
            tr.commit();
        } else {
            // The fragment is looked up by the "container" tag used when it was added; if those
            // tags differ, contentFragment is null.
            contentFragment = getSupportFragmentManager().findFragmentByTag("container");
        }
    }

    /**
     * Creates the fragment that shows the content. This fragment will be inserted into the main content container.
     *
     * @return The fragment that shows the content.
     */
    public abstract ShelfFragment createContentFragment();

    /**
     * Creates the list of {@link MenuEntry} objects to be displayed in the drawer menu.
     *
     * @return List of {@link MenuEntry}s to be displayed in the drawer menu
     */
    public ArrayList<MenuEntry> createMenuItems() {
        // Default implementation returns an empty list.
        return new ArrayList<>();
    }

    /* *** ACTION BAR MENU AND BUTTONS *** */

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        this.drawerToggle.syncState();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        // A custom up indicator is kept; otherwise the indicator is reloaded from the theme, since
        // the new configuration may resolve to a different drawable.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer while the drawer indicator is enabled
        if (item != null && this.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle your other action bar items...
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    /* *** CLASS-SPECIFIC LOGIC *** */

    public abstract void selectItem(MenuEntry item);
}
