/*
 * Shows the page thumbnails of the open book as a list of spreads. onCreate looks up the book by
 * the id in the arguments, which the adapter later needs to build file paths. onCreateView reads
 * the default package of the container held in AppContainer.downloadQueue and groups linear spine
 * items into left/right ThumbnailEntity pairs for ThumbnailAdapter. The current source href
 * survives recreation through the saved-state bundle.
 */
package app.reader2;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.download.AppContainer;
import app.model.Book;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.ThumbnailEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;

public class ThumbnailsFragment extends Fragment {
    public ThumbnailAdapter adapter;
    public String currentSrcHref = "";
    public NavigationHost host;
    public ListView listView;
    public Book book;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        Objects.toString(activity);
        try {
            // Attaching fails with a ClassCastException naming the activity when it does not
            // implement NavigationHost.
            this.host = (NavigationHost) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement fragment's " + NavigationHost.class.getSimpleName() + ".");
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Objects.toString(bundle);
        if (bundle != null) {
            this.currentSrcHref = bundle.getString("current_src_href", "");
        }
        String extra_book_id = androidx.appcompat.app.a_2.D(getArguments()).getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.reader.EXTRA_BOOK_ID");
        this.book = AppContainer.library.findBookById(extra_book_id);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Objects.toString(bundle);
        setHasOptionsMenu(false);
        View view = layoutInflater.inflate(R.layout.fragment_thumbnails, viewGroup, false);
        this.listView = (ListView) view.findViewById(R.id.thumbnails_gridview);
        org.readium.sdk.android.Package container = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage();
        // Fixed layout is judged from the first spine item only, so the spine must not be empty.
        // Spread pairing needs both fixed layout and a rendition spread other than none.
        boolean isFixedLayout = ((SpineItem) container.getSpineItems().get(0)).isFixedLayout(container);
        boolean spread = !TextUtils.equals(container.getRenditionSpread(), "none") && isFixedLayout;
        boolean rtl = TextUtils.equals(container.getPageProgressionDirection(), "rtl");
        ArrayList array = new ArrayList();
        List spineItems = container.getSpineItems();
        // Linear spine items are paired into left/right pages of a spread
        ThumbnailEntity thumbnailEntity = null;
        // Position i counts every spine item, linear or not, so a stored position is the spine
        // index plus one and matches the thumbnail file name.
        for (int i = 0; i < spineItems.size(); i++) {
            SpineItem spineItem = (SpineItem) spineItems.get(i);
            if (spineItem.isLinear()) {
                String pageSpread = spineItem.getPageSpread();
                ThumbnailEntity entity = thumbnailEntity == null ? new ThumbnailEntity() : thumbnailEntity;
                // An explicit left page first flushes the pending pair if that pair already holds
                // a left page. Left-to-right books keep the left page pending for a right page,
                // while right-to-left books emit it at once because its right page came before it.
                if (pageSpread.equalsIgnoreCase("page-spread-left")) {
                    if (entity.getLeftPage() != null) {
                        array.add(entity);
                        entity = new ThumbnailEntity();
                    }
                    entity.setLeftPage(spineItem);
                    entity.setLeftPostion(i + 1);
                    if (rtl) {
                        array.add(entity);
                        thumbnailEntity = null;
                    } else {
                        thumbnailEntity = entity;
                    }
                } else if (pageSpread.equalsIgnoreCase("page-spread-right")) {
                    if (entity.getRightPage() != null) {
                        array.add(entity);
                        entity = new ThumbnailEntity();
                    }
                    entity.setRightPage(spineItem);
                    entity.setRightPosition(i + 1);
                    if (rtl) {
                        thumbnailEntity = entity;
                    } else {
                        array.add(entity);
                        thumbnailEntity = null;
                    }
                } else {
                    // Items with neither page-spread value alternate by index. In spread mode with
                    // left-to-right order, index 0 stands alone as a right page, then 1 and 2
                    // share a row; right-to-left flips the parity so 0 and 1 share the first row.
                    // Without spread, every item gets its own right-only row.
                    if (spread && i % 2 != (rtl ? 1 : 0)) {
                        entity.setLeftPage(spineItem);
                        entity.setLeftPostion(i + 1);
                        thumbnailEntity = entity;
                    } else {
                        entity.setRightPage(spineItem);
                        entity.setRightPosition(i + 1);
                        array.add(entity);
                        thumbnailEntity = null;
                    }
                }
            }
        }
        // Flushes a half-filled pair left pending by the last linear item.
        if (thumbnailEntity != null) {
            array.add(thumbnailEntity);
        }
        this.adapter = new ThumbnailAdapter(this, array, spread);
        // A 180 degree Y rotation mirrors the list horizontally for right-to-left books.
        this.listView.setRotationY(rtl ? 180.0f : 0.0f);
        this.listView.setAdapter(this.adapter);
        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("current_src_href", this.currentSrcHref);
    }
}
