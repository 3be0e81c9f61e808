/*
 * Shows a resource list as a navigation table that can be filtered by chapter and by type. The
 * unfiltered table is built once through a_2.d0 and cached. initList filters it with the current
 * selections through a_2.w, installs a fresh NavigationResourceAdapter and keeps the flattened
 * visible elements. Spinner changes reach FilterListUpdater, which updates the selections and
 * calls initList again. FilterClickListener opens or clears each spinner.
 */
package app.reader2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import app.download.AppContainer;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.component.MultiSelectSpinner;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Objects;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationTable;

public class ResourceTableFragment extends NavigationTableFragment {
    public static final int defaultMode = 0;

    public MultiSelectSpinner chapterSpinner;
    public Button clearChapterButton;
    public Button openChapterButton;
    public MultiSelectSpinner typeSpinner;
    public Button openTypeButton;
    public Button clearTypeButton;
    /**
     * Unfiltered table, built on the first getTableOfContents2 call while downloadQueue.opened is
     * true and reused after that; nothing here resets it.
     */
    public ResourceEntity cachedTable = null;
    public View filterHeader = null;
    /**
     * Flattened elements of the last filtered table, replaced by each initList call.
     */
    public ArrayList visibleItems = new ArrayList<>();
    /**
     * Nothing in this class adds to allChapters or allTypes. They are passed to a_2.d0 when the
     * table is built, which happens in initList before onCreateView copies them into the spinners.
     */
    public final ArrayList allChapters = new ArrayList<>();
    public final ArrayList allTypes = new ArrayList<>();
    /**
     * Declared as AbstractList so that both the initial ArrayList and the LinkedList that
     * FilterListUpdater takes from a spinner can be stored here. A list holding only "" stands for
     * no restriction from the spinner.
     */
    public AbstractList selectedChapters = new ArrayList<String>();
    public AbstractList selectedTypes = new ArrayList<String>();
    /**
     * Defaults to true and may be overridden from the fragment arguments in onCreate. It selects
     * the fourth argument of a_2.d0.
     */
    public boolean includeCrossBbm = true;
    /**
     * Modes match FilterListUpdater's branches: 0 updates the type filter and 1 updates the
     * chapter filter.
     */
    public final FilterListUpdater typeFilterListener = new FilterListUpdater(this, 0);
    public final FilterListUpdater chapterFilterListener = new FilterListUpdater(this, 1);
    public final androidx.appcompat.widget.h0_2 itemClickListener = new androidx.appcompat.widget.h0_2(2, this);

    /**
     * Reports whether a tree holds any entry whose type is not "ol". An "ol" with no children
     * yields false, and any other type yields true at once. For example, ol[ol[], li] gives true
     * through li, while ol[ol[]] gives false.
     */
    public static boolean hasNonEmptyEntry(ResourceEntity tableRootEntity) {
        if (!tableRootEntity.getType().equals("ol")) {
            return true;
        }
        if (tableRootEntity.getChildren() == null || tableRootEntity.getChildren().isEmpty()) {
            return false;
        }
        for (NavigationElement child : tableRootEntity.getChildren()) {
            if (hasNonEmptyEntry((ResourceEntity) child)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final NavigationTable getTableOfContents2() {
        // While downloadQueue.opened is false, null is returned and nothing is cached.
        if (AppContainer.downloadQueue.opened) {
            if (this.cachedTable == null) {
                ArrayList arrayList = this.allChapters;
                ArrayList arrayList2 = this.allTypes;
                // The two calls differ only in the fourth argument, which equals includeCrossBbm.
                // Because of the cache, the flag only takes effect on the first build.
                if (this.includeCrossBbm) {
                    this.cachedTable = androidx.appcompat.app.a_2.d0(arrayList, arrayList2, false, true, true);
                } else {
                    this.cachedTable = androidx.appcompat.app.a_2.d0(arrayList, arrayList2, false, false, true);
                }
            }
            return this.cachedTable;
        }
        return null;
    }

    @Override
    public final void initList() {
        // tocListView must already be assigned, which onCreateView does before its first initList
        // call.
        ResourceEntity resourceEntity = androidx.appcompat.app.a_2.w(getTableOfContents2(), this.selectedChapters, this.selectedTypes);
        // If no filtered table is returned, an empty ResourceEntity is used instead, so the
        // adapter and visibleItems are always set.
        if (resourceEntity == null) {
            resourceEntity = new ResourceEntity();
        }
        this.tocAdapter = new NavigationResourceAdapter(this, resourceEntity);
        this.tocListView.setAdapter((NavigationResourceAdapter) this.tocAdapter);
        this.tocListView.setOnItemClickListener(this.itemClickListener);
        // A fresh list is filled and then swapped in, so visibleItems never holds a partly filled
        // result.
        ArrayList<NavigationElement> arrayList = new ArrayList<>();
        NavigationTableFragment.collectNavigationElements(resourceEntity, arrayList);
        this.visibleItems = arrayList;
    }

    /**
     * Returns true only when the table root has a children list and contains a non-"ol" entry
     * somewhere. The table is dereferenced without a null check, so downloadQueue.opened must be
     * true.
     */
    public final boolean setIncludeCrossBbm(boolean z) {
        this.includeCrossBbm = z;
        ResourceEntity resourceEntity = (ResourceEntity) getTableOfContents2();
        if (resourceEntity.getChildren() == null) {
            return false;
        }
        return ResourceTableFragment.hasNonEmptyEntry(resourceEntity);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle bundle2 = this.getArguments();
        if (bundle2 != null) {
            // An argument bundle without this key keeps the default of true.
            this.includeCrossBbm = this.getArguments().getBoolean("MediaListFragment.EXTRA_INCLUDE_CROSS_BBM", true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Objects.toString(bundle);
        this.setHasOptionsMenu(false);
        View view = layoutInflater.inflate(R.layout.fragment_resource_table, viewGroup, false);
        this.tocListView = (ListView) view.findViewById(R.id.navigation_table_listview);
        this.filterHeader = view.findViewById(R.id.llHeaderMediaFilter);
        // Runs before the spinners are bound, because initList uses only the list view and the
        // selection lists.
        this.initList();
        this.chapterSpinner = this.filterHeader.findViewById(R.id.spinnerMediaChapter);
        this.openChapterButton = this.filterHeader.findViewById(R.id.openSpinnerMediaChapter);
        this.clearChapterButton = this.filterHeader.findViewById(R.id.clearSpinnerMediaChapter);
        this.typeSpinner = this.filterHeader.findViewById(R.id.spinnerMediaType);
        this.openTypeButton = this.filterHeader.findViewById(R.id.openSpinnerMediaType);
        this.clearTypeButton = this.filterHeader.findViewById(R.id.clearSpinnerMediaType);
        ArrayList newArrayList = new ArrayList();
        ArrayList newArrayList2 = new ArrayList();
        String allChaptersLabel = this.requireContext().getString(R.string.resource_list_all_chapters);
        String allTypesLabel = this.requireContext().getString(R.string.resource_list_all_types);
        // The spinners receive copies of the chapter and type lists, not the field lists
        // themselves.
        newArrayList.addAll(this.allChapters);
        newArrayList2.addAll(this.allTypes);
        // Modes 0 to 3 map to open chapter, clear chapter, open type and clear type in
        // FilterClickListener.
        this.openChapterButton.setOnClickListener(new FilterClickListener(this, 0));
        this.clearChapterButton.setOnClickListener(new FilterClickListener(this, 1));
        // Clear buttons start hidden; FilterListUpdater shows them once a concrete value is
        // chosen.
        this.clearChapterButton.setVisibility(View.GONE);
        this.openTypeButton.setOnClickListener(new FilterClickListener(this, 2));
        this.clearTypeButton.setOnClickListener(new FilterClickListener(this, 3));
        this.clearTypeButton.setVisibility(View.GONE);
        this.chapterSpinner.setDefaultValue(allChaptersLabel);
        // Items and a first value are set only when there are entries. Otherwise the spinner has
        // only its default all-chapters label.
        if (!newArrayList.isEmpty()) {
            this.chapterSpinner.setItems(newArrayList);
            this.chapterSpinner.setFirstValue();
        }
        this.chapterSpinner.setFilterListener(this.chapterFilterListener);
        this.typeSpinner.setDefaultValue(allTypesLabel);
        if (!newArrayList2.isEmpty()) {
            this.typeSpinner.setItems(newArrayList2);
            this.typeSpinner.setFirstValue();
        }
        this.typeSpinner.setFilterListener(this.typeFilterListener);
        // Only when shown as a dialog: 1 is Window.FEATURE_NO_TITLE, and the otherwise hidden
        // cancel button is shown and wired.
        if (this.getDialog() != null) {
            this.getDialog().getWindow().requestFeature(1);
            view.findViewById(R.id.button_cancel).setVisibility(View.VISIBLE);
            view.findViewById(R.id.button_cancel).setOnClickListener(new androidx.media3.ui.g_2(5, this));
        }
        return view;
    }
}
