package app.reader.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.annotation.ShelfDispatcher;
import app.download.AppContainer;
import app.expandable.ExpandableItemManager;
import app.model.Message2;
import app.model.Slide;
import app.model.SlideType;
import app.reader2.NavigationDrawerFragment;
import app.reader2.ResourceTableFragment;
import app.util.AppUtils;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.components.navigation.NavigationElement;

/**
 * Holds visible slideshows and maps each slide to its book resource; the list overrides below are
 * placeholders returning zero or null.
 */
public final class SlideshowListController extends RecyclerView.Adapter {
    public final ShelfDispatcher manager;
    public List slides;
    public final ArrayList resources;
    public NavigationDrawerFragment slideDialog;
    public final SlideshowListFragment slideshowFragment;
    public final ExpandableItemManager callbacks;
    public ResourceTableFragment listDialog;

    public SlideshowListController(SlideshowListFragment slideshowListFragment, ShelfDispatcher slideshowManager,
                                   ExpandableItemManager itemManager) {
        this.slideshowFragment = slideshowListFragment;
        // Stable ids mean getItemId must be consistent per item; it currently returns -1 for every
        // position.
        setHasStableIds(true);
        this.manager = slideshowManager;
        this.callbacks = itemManager;
        List slideshows = slideshowManager.getSlideshows();
        this.slides = slideshows;
        // The navigation tree is flattened depth first so every nested entry is matched, not only
        // top-level ones.
        ResourceEntity root = androidx.appcompat.app.a_2.d0(new ArrayList(),
                new ArrayList(), false, true, true);
        ArrayList arrayList = new ArrayList();
        flattenNavigation(root, arrayList);
        this.resources = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            NavigationElement navigationElement = (NavigationElement) it.next();
            // Entries without an href cannot match a slide and are skipped.
            if ((navigationElement instanceof ResourceEntity) && !TextUtils.isEmpty(((ResourceEntity) navigationElement).getHref())) {
                this.resources.add((ResourceEntity) navigationElement);
            }
        }
        Iterator it2 = this.slides.iterator();
        while (it2.hasNext()) {
            Message2 slide2 = (Message2) it2.next();
            // Read slideshows and active slides are dropped; reloadSlides applies the same filter
            // and both must stay in step.
            if (slide2.read) {
                it2.remove();
            } else {
                Iterator it3 = slide2.attachments.iterator();
                while (it3.hasNext()) {
                    if (((Slide) it3.next()).active) {
                        it3.remove();
                    }
                }
            }
        }
        Iterator it4 = this.slides.iterator();
        while (it4.hasNext()) {
            Iterator it5 = ((Message2) it4.next()).attachments.iterator();
            while (it5.hasNext()) {
                Slide slide = (Slide) it5.next();
                ResourceEntity matchingResource;
                Iterator it6 = this.resources.iterator();
                while (true) {
                    if (!it6.hasNext()) {
                        matchingResource = null;
                        break;
                    }
                    matchingResource = (ResourceEntity) it6.next();
                    // First match wins; TextUtils.equals treats two null hrefs as equal, but
                    // resources with empty hrefs were already excluded.
                    if (TextUtils.equals(slide.href, matchingResource.getHref())) {
                        break;
                    }
                }
                if (matchingResource != null) {
                    // A matching resource supplies the slide's thumbnail path.
                    slide.sourcePath = matchingResource.getIcon();
                } else {
                    // Without a table entry, the href is resolved against the package base path
                    // and checked against the manifest.
                    String manifestHref = AppUtils.resolvePath(slide.href, ((Container) AppContainer.downloadQueue.readerState.container).getDefaultPackage().getBasePath(), false);
                    if (((Container) AppContainer.downloadQueue.readerState.container).getDefaultPackage().getManifestItem(manifestHref) == null) {
                        SlideType slideType = slide.type;
                        // Blank, URL and file slides never need a package resource, so only other
                        // types are flagged unplayable.
                        if (slideType != SlideType.BLANK && slideType != SlideType.URL && !slideType.equals(SlideType.FILE)) {
                            slide.visible = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Preorder walk: each child is added before its descendants.
     */
    public static void flattenNavigation(NavigationElement resource, ArrayList arrayList) {
        for (NavigationElement resource2 : resource.getChildren()) {
            arrayList.add(resource2);
            flattenNavigation(resource2, arrayList);
        }
    }

    @Override
    public final int getItemCount() {
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return -1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public final int getItemViewType(int i) {
        return 0;
    }

    public final void updateSlide(Slide slide, Message2 slideshow2) {
        ShelfDispatcher slideshowManager = this.manager;
        slideshowManager.getClass();
        // After saving, any open picker dialog is dismissed so the user returns to the refreshed
        // list.
        ShelfDispatcher.addSlideshowItem(slide, slideshow2);
        reloadSlides();
        DialogFragment dialogFragment = this.slideDialog;
        if (dialogFragment != null && dialogFragment.N()) {
            this.slideDialog.z0(false, false);
        }
        DialogFragment dialogFragment2 = this.listDialog;
        if (dialogFragment2 != null && dialogFragment2.N()) {
            this.listDialog.z0(false, false);
        }
    }

    public final long getSlideId(int i) {
        // Slideshow ids must be numeric strings; anything else throws NumberFormatException.
        return Long.parseLong(((Message2) this.slides.get(i)).id);
    }

    /**
     * i is the slideshow index from the manager's unfiltered list; i2 and i3 are the old and new
     * slide positions.
     */
    public final void reorderSlide(int i, int i2, int i3) {
        ShelfDispatcher slideshowManager = this.manager;
        if (i2 != i3) {
            Message2 slideshow2 = (Message2) slideshowManager.getSlideshows().get(i);
            // Only the target index is bounds-checked; an out-of-range i2 still throws.
            if (slideshow2 != null && i3 < slideshow2.attachments.size()) {
                Slide slide = (Slide) slideshow2.attachments.get(i2);
                slideshow2.attachments.remove(i2);
                slideshow2.attachments.add(i3, slide);
                // Every slide is renumbered from zero, e.g. moving 0 to 2 in [A,B,C] yields B=0,
                // C=1, A=2, and each one is saved.
                for (int i4 = 0; i4 < slideshow2.attachments.size(); i4++) {
                    Slide slide2 = (Slide) slideshow2.attachments.get(i4);
                    slide2.position = i4;
                    Message2 s = ShelfDispatcher.loadSlideshow(slide2.slideShowId);
                    s.sentAt = new Date();
                    AppContainer.syncState.saveSlideshow(s);
                    AppContainer.syncState.saveSlide(slide2);
                }
            }
        } else {
            slideshowManager.getClass();
        }
        // Runs even when nothing moved, so the list always re-syncs.
        reloadSlides();
    }

    public final void reloadSlides() {
        this.slides = this.manager.getSlideshows();
        Iterator it = this.slides.iterator();
        while (it.hasNext()) {
            Message2 slideshow2 = (Message2) it.next();
            if (slideshow2.read) {
                it.remove();
            } else {
                Iterator it2 = slideshow2.attachments.iterator();
                while (it2.hasNext()) {
                    Slide slide = (Slide) it2.next();
                    if (slide.active) {
                        it2.remove();
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
}
