/*
 * Backs the slideshow list screen. Slideshows come from ShelfDispatcher.loadSlideshows; those
 * marked read are dropped, along with slides marked active. Each remaining slide is matched
 * against the book's navigation resources to get a thumbnail path or a missing-target flag. The
 * expandable RecyclerView library drives the count, id, create, bind and drag methods, and a drag
 * within a slideshow ends in reorderSlide, which saves new positions through
 * AppContainer.syncState. Every change, including slides added through updateSlide, ends in
 * reloadSlides, which rebuilds the list from storage and redraws it.
 */
package app.reader.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.annotation.ShelfDispatcher;
import app.download.AppContainer;
import app.model.Message2;
import app.model.Slide;
import app.model.SlideType;
import app.reader2.ActionClickListener;
import app.reader2.NavigationDrawerFragment;
import app.reader2.ResourceTableFragment;
import app.util2.AppUtils;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.GroupPositionItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.components.navigation.NavigationElement;

/**
 * Holds visible slideshows and maps each slide to its book resource. The list shows one group per
 * slideshow, expanded into its slides, which can be dragged within their slideshow.
 */
public final class SlideshowListController extends AbstractExpandableItemAdapter<SlideItemViewHolder2, SlideViewHolder>
        implements ExpandableDraggableItemAdapter<SlideItemViewHolder2, SlideViewHolder> {
    /**
     * Supplies the slideshow list on construction and on every reload; SlideMenuListener also
     * reaches it through this field.
     */
    public final ShelfDispatcher manager;
    /**
     * Shown slideshows as Message2, each holding its shown slides in attachments; replaced
     * wholesale by reloadSlides, so adapter positions only hold until the next reload.
     */
    public List slides;
    /**
     * Navigation entries of the book with a non-empty href, in depth-first order; built once and
     * searched by matchResource.
     */
    public final ArrayList resources;
    /**
     * Picker opened by SlideshowMenuListener2, kept here so updateSlide can dismiss it once a
     * slide is added.
     */
    public NavigationDrawerFragment slideDialog;
    public final SlideshowListFragment slideshowFragment;
    /**
     * Queried for each group's expanded state while binding; when null, groups draw as collapsed.
     */
    public final RecyclerViewExpandableItemManager callbacks;
    /**
     * Shown by SlideshowMenuListener2 but not created there, so it must be assigned before that
     * menu entry is used; updateSlide dismisses it.
     */
    public ResourceTableFragment listDialog;

    public SlideshowListController(SlideshowListFragment slideshowListFragment, ShelfDispatcher slideshowManager,
                                   RecyclerViewExpandableItemManager itemManager) {
        this.slideshowFragment = slideshowListFragment;
        // Stable ids: a slideshow's and a slide's ids are their numeric database ids.
        setHasStableIds(true);
        this.manager = slideshowManager;
        this.callbacks = itemManager;
        // The returned list is edited in place below, so hidden entries are removed from it
        // directly.
        List slideshows = slideshowManager.loadSlideshows();
        this.slides = slideshows;
        // Builds the book's navigation tree; only the root's descendants are collected, not the
        // root itself.
        ResourceEntity root = androidx.appcompat.app.a_2.d0(new ArrayList(),
                new ArrayList(), false, true, true);
        ArrayList arrayList = new ArrayList();
        // Resources must be collected before slides are matched, because matchResource searches
        // this list.
        flattenNavigation(root, arrayList);
        this.resources = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            NavigationElement navigationElement = (NavigationElement) it.next();
            if ((navigationElement instanceof ResourceEntity) && !TextUtils.isEmpty(((ResourceEntity) navigationElement).getHref())) {
                this.resources.add((ResourceEntity) navigationElement);
            }
        }
        // The same filtering as reloadSlides: a slideshow with read set is dropped whole, and
        // inside the others each slide with active set is removed. For example, slides [A,
        // B(active), C] leave [A, C].
        Iterator it2 = this.slides.iterator();
        while (it2.hasNext()) {
            Message2 slide2 = (Message2) it2.next();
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
        // Matching runs after filtering, so only shown slides get a thumbnail path or a missing
        // flag; no redraw is needed because nothing is bound yet.
        Iterator it4 = this.slides.iterator();
        while (it4.hasNext()) {
            Iterator it5 = ((Message2) it4.next()).attachments.iterator();
            while (it5.hasNext()) {
                matchResource((Slide) it5.next());
            }
        }
    }

    /**
     * Appends each descendant of resource in depth-first pre-order, each node before its own
     * children. For example, children A (with child B) and C give [A, B, C].
     */
    public static void flattenNavigation(NavigationElement resource, ArrayList arrayList) {
        for (NavigationElement resource2 : resource.getChildren()) {
            arrayList.add(resource2);
            flattenNavigation(resource2, arrayList);
        }
    }

    /**
     * Saves slide into slideshow2 through ShelfDispatcher.addSlideshowItem and rebuilds the list.
     * It then closes whichever of the two picker dialogs is still added, so the list is already
     * current when the picker goes away.
     */
    public final void updateSlide(Slide slide, Message2 slideshow2) {
        ShelfDispatcher slideshowManager = this.manager;
        slideshowManager.getClass();
        ShelfDispatcher.addSlideshowItem(slide, slideshow2);
        reloadSlides();
        DialogFragment dialogFragment = this.slideDialog;
        if (dialogFragment != null && dialogFragment.isAdded()) {
            this.slideDialog.dismiss();
        }
        DialogFragment dialogFragment2 = this.listDialog;
        if (dialogFragment2 != null && dialogFragment2.isAdded()) {
            this.listDialog.dismiss();
        }
    }

    /**
     * Parses the id of the slideshow at adapter position i; a non-numeric id throws
     * NumberFormatException.
     */
    public final long getSlideId(int i) {
        return Long.parseLong(((Message2) this.slides.get(i)).id);
    }

    /**
     * i is the slideshow index in the shown list; i2 and i3 are the old and new slide positions
     * in it.
     */
    public final void reorderSlide(int i, int i2, int i3) {
        ShelfDispatcher slideshowManager = this.manager;
        // Moves the slide by removing it and inserting it at i3, then numbers every slide's
        // position from 0 and saves each one. For example, [A, B, C] with i2=0 and i3=2 becomes
        // [B, C, A] with positions 0, 1 and 2. When i3 is at or beyond the size, storage is left
        // untouched.
        if (i2 != i3) {
            Message2 slideshow2 = (Message2) this.slides.get(i);
            if (slideshow2 != null && i3 < slideshow2.attachments.size()) {
                Slide slide = (Slide) slideshow2.attachments.get(i2);
                slideshow2.attachments.remove(i2);
                slideshow2.attachments.add(i3, slide);
                for (int i4 = 0; i4 < slideshow2.attachments.size(); i4++) {
                    Slide slide2 = (Slide) slideshow2.attachments.get(i4);
                    slide2.position = i4;
                    // For each slide, its slideshow is loaded from storage by id and saved with
                    // sentAt set to now, before the slide itself is saved.
                    Message2 s = ShelfDispatcher.loadSlideshow(slide2.slideShowId);
                    s.sentAt = new Date();
                    AppContainer.syncState.updateSlideshow(s);
                    AppContainer.syncState.updateSlide(slide2);
                }
            }
        } else {
            slideshowManager.getClass();
        }
        // Reloading in every case, even when nothing moved, replaces the in-memory list so the
        // view matches storage.
        reloadSlides();
    }

    public final void reloadSlides() {
        // The filtering matches the constructor's; unlike it, resources are matched inside the
        // loop and the whole list is redrawn at the end.
        this.slides = this.manager.loadSlideshows();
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
                for (Object attachment : slideshow2.attachments) {
                    matchResource((Slide) attachment);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets a slide's thumbnail path from the resource table, or flags the slide when its target is
     * missing from the package.
     */
    private void matchResource(Slide slide) {
        ResourceEntity matchingResource;
        // Linear search for the first resource whose href equals the slide's; TextUtils.equals
        // also counts two nulls as equal.
        Iterator it6 = this.resources.iterator();
        while (true) {
            if (!it6.hasNext()) {
                matchingResource = null;
                break;
            }
            matchingResource = (ResourceEntity) it6.next();
            if (TextUtils.equals(slide.href, matchingResource.getHref())) {
                break;
            }
        }
        if (matchingResource != null) {
            // A matching resource supplies the thumbnail path through its icon.
            slide.sourcePath = matchingResource.getIcon();
        } else {
            // Without a match, the href is made relative to the default package's base path and
            // then looked up in the package manifest.
            String manifestHref = AppUtils.toRelativePath(slide.href, ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getBasePath(), false);
            if (((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getManifestItem(manifestHref) == null) {
                SlideType slideType = slide.type;
                // Blank, URL and file slides are never flagged here, even when the manifest has no
                // entry for them.
                if (slideType != SlideType.BLANK && slideType != SlideType.URL && slideType != SlideType.FILE) {
                    slide.visible = true;
                }
            }
        }
    }

    @Override
    public final int getGroupCount() {
        // One group for each shown slideshow.
        return this.slides.size();
    }

    @Override
    public final int getChildCount(int groupPosition) {
        // Children are the slides left after filtering.
        return ((Message2) this.slides.get(groupPosition)).attachments.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return getSlideId(groupPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Slide ids are numeric database ids, like slideshow ids.
        return Long.parseLong(((Slide) ((Message2) this.slides.get(groupPosition)).attachments.get(childPosition)).slideId);
    }

    /**
     * A slideshow row: its name and slide count, the expand indicator and the slideshow's actions
     * (add a slide, project, compare, edit or delete).
     */
    @Override
    public final SlideItemViewHolder2 onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slideshow_list_group_item, parent, false);
        SlideItemViewHolder2 holder = new SlideItemViewHolder2(view);
        // The holder's views are looked up here rather than in its constructor.
        holder.container = view.findViewById(R.id.container);
        holder.title = view.findViewById(R.id.slideshow_title);
        holder.indicator = view.findViewById(R.id.slideshow_expand_indicator);
        holder.separator = view.findViewById(R.id.slideshow_separator);
        holder.overlay = view.findViewById(R.id.slideshow_overlay);
        return holder;
    }

    /**
     * A slide row: a drag handle, the slide's type picture, its name and its menu (edit, delete).
     */
    @Override
    public final SlideViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slideshow_list_slide_item, parent, false);
        SlideViewHolder holder = new SlideViewHolder(view);
        holder.title = view.findViewById(R.id.slide_title);
        holder.thumbnail = view.findViewById(R.id.slide_thumbnail);
        holder.divider = view.findViewById(R.id.slide_divider);
        return holder;
    }

    @Override
    public final void onBindGroupViewHolder(SlideItemViewHolder2 holder, int groupPosition, int viewType) {
        Message2 slideshow = (Message2) this.slides.get(groupPosition);
        holder.index = groupPosition;
        // The title is the body followed by the slide count; for example, body Unit 2 with three
        // slides shows Unit 2 (3).
        holder.title.setText(slideshow.body + " (" + slideshow.attachments.size() + ")");
        boolean expanded = this.callbacks != null && this.callbacks.isGroupExpanded(groupPosition);
        ((ImageView) holder.indicator).setImageResource(expanded ? R.drawable.slideshow_group_expanded : R.drawable.slideshow_group_collapsed);
        holder.indicator.setContentDescription(this.slideshowFragment.getString(expanded
                ? R.string.slideshow_list_collapse : R.string.slideshow_list_expand));
        // The separator shows only under a collapsed group, and the overlay only when the
        // slideshow has no slides.
        holder.separator.setVisibility(expanded ? View.GONE : View.VISIBLE);
        holder.overlay.setVisibility(slideshow.attachments.isEmpty() ? View.VISIBLE : View.GONE);
        // Listeners are rebuilt on each bind so they carry the current slideshow and position,
        // which can change after any reload.
        holder.container.setOnClickListener(new ExpandToggleListener(this, groupPosition));
        // Each action button gets its own SlideshowItemClickListener, told apart by the numbers 0
        // to 3.
        holder.itemView.findViewById(R.id.slideshow_menu_button).setOnClickListener(new SlideshowItemClickListener(this, slideshow, 0));
        holder.itemView.findViewById(R.id.slideshow_project_button).setOnClickListener(new SlideshowItemClickListener(this, slideshow, 1));
        holder.itemView.findViewById(R.id.slideshow_compare_button).setOnClickListener(new SlideshowItemClickListener(this, slideshow, 2));
        holder.itemView.findViewById(R.id.slideshow_add_slide_button).setOnClickListener(new SlideshowItemClickListener(this, slideshow, 3));
    }

    @Override
    public final void onBindChildViewHolder(SlideViewHolder holder, int groupPosition, int childPosition, int viewType) {
        Message2 slideshow = (Message2) this.slides.get(groupPosition);
        Slide slide = (Slide) slideshow.attachments.get(childPosition);
        holder.index = childPosition;
        holder.title.setText(slide.name);
        // A slide whose target is missing from the book shows the warning picture.
        holder.thumbnail.setImageResource(slide.visible ? R.drawable.slide_type_missing : slideTypePicture(slide));
        // A slide without a type gets an empty content description rather than calling toString on
        // null.
        holder.thumbnail.setContentDescription(slide.type == null ? "" : slide.type.toString());
        // Only the last slide of a slideshow shows its divider.
        holder.divider.setVisibility(childPosition == slideshow.attachments.size() - 1 ? View.VISIBLE : View.GONE);
        holder.container.setOnClickListener(new SlideClickListener(this, slide, slideshow, childPosition));
        // The menu button's ActionClickListener carries this controller and the slide, which
        // SlideMenuListener later reads back as payload and target.
        holder.itemView.findViewById(R.id.slide_menu_button).setOnClickListener(new ActionClickListener(this, 3, slide));
    }

    /** The picture of a slide's kind: book page or article, resource, web link, blank slide. */
    public static int slideTypePicture(Slide slide) {
        // Checks run in order; any other type, including null, falls through to the page picture.
        if (slide.type == SlideType.URL) {
            return R.drawable.slide_type_url;
        }
        if (slide.type == SlideType.BLANK) {
            return R.drawable.slide_type_blank;
        }
        if (slide.type == SlideType.RESOURCE || slide.type == SlideType.FILE) {
            return R.drawable.slide_type_resource;
        }
        return R.drawable.slide_type_page;
    }

    /** Groups open and close through their row's own click (ExpandToggleListener), not the wrapper. */
    @Override
    public final boolean onCheckCanExpandOrCollapseGroup(SlideItemViewHolder2 holder, int groupPosition, int x, int y, boolean expand) {
        return false;
    }

    /**
     * Slideshows themselves are never dragged, so the group move, drop and range hooks below have
     * no work to do.
     */
    @Override
    public final boolean onCheckGroupCanStartDrag(SlideItemViewHolder2 holder, int groupPosition, int x, int y) {
        return false;
    }

    /** A slide is dragged by its handle: x and y are relative to the row. */
    @Override
    public final boolean onCheckChildCanStartDrag(SlideViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        View handle = holder.itemView.findViewById(R.id.slide_drag_handle);
        // The handle's box in row coordinates is its own offset plus its parent's, and the bounds
        // are half-open. For example, a parent at x=10 and a handle at x=4 that is 40 wide accept
        // 14 <= x < 54.
        int left = (int) (handle.getX() + ((View) handle.getParent()).getX());
        int top = (int) (handle.getY() + ((View) handle.getParent()).getY());
        return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
    }

    @Override
    public final ItemDraggableRange onGetGroupItemDraggableRange(SlideItemViewHolder2 holder, int groupPosition) {
        return null;
    }

    /** A slide stays in its slideshow. */
    @Override
    public final ItemDraggableRange onGetChildItemDraggableRange(SlideViewHolder holder, int groupPosition, int childPosition) {
        return new GroupPositionItemDraggableRange(groupPosition, groupPosition);
    }

    @Override
    public final void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
    }

    @Override
    public final void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // Cross-group drops are already refused by onCheckChildCanDrop and the draggable range;
        // this check also keeps such a move from reaching reorderSlide.
        if (fromGroupPosition == toGroupPosition) {
            reorderSlide(fromGroupPosition, fromChildPosition, toChildPosition);
        }
    }

    @Override
    public final boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
        return false;
    }

    @Override
    public final boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
        return draggingGroupPosition == dropGroupPosition;
    }

    /**
     * Drag start and finish need no handling, because the change is applied in onMoveChildItem.
     */
    @Override
    public final void onGroupDragStarted(int groupPosition) {
    }

    @Override
    public final void onChildDragStarted(int groupPosition, int childPosition) {
    }

    @Override
    public final void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {
    }

    @Override
    public final void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {
    }
}
