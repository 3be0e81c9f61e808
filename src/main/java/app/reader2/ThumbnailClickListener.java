/*
 * Click handler for a thumbnail spread. The clicked view's Integer tag indexes the thumbnails held
 * by the fragment's adapter. Mode 0 opens the spread's left page and any other mode opens its
 * right page. The page id ref is turned into a navigation point with x_2.h, which is passed to the
 * host's onPageSelected.
 */
package app.reader2;

import android.view.View;

import androidx.appcompat.widget.x_2;

import fr.pelnodex.pubreader.data.entity.ThumbnailEntity;

public final class ThumbnailClickListener implements View.OnClickListener {
    public final int size;
    public final ThumbnailAdapter holder;

    public ThumbnailClickListener(ThumbnailAdapter holder, int size) {
        this.size = size;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        ThumbnailAdapter thumbnailAdapter = this.holder;

        switch(size)
        {
            case 0:
                // The view tag must be the Integer position stored for this thumbnail. A null
                // entry at that position leaves the click without effect.
                ThumbnailEntity thumbnailEntity = (ThumbnailEntity) thumbnailAdapter.fragment.adapter.thumbnails.get((Integer) view.getTag());
                if (thumbnailEntity != null) {
                    x_2 navigationPoint =
                            x_2.h(thumbnailEntity.getLeftPage().getIdRef());
                    thumbnailAdapter.fragment.host.onPageSelected(navigationPoint);
                }
                return;
            
            default:
                // Same lookup as mode 0, but the navigation point is built from the right page of
                // the spread.
                ThumbnailEntity thumbnailEntity2 = (ThumbnailEntity) thumbnailAdapter.fragment.adapter.thumbnails.get((Integer) view.getTag());
                if (thumbnailEntity2 != null) {
                    x_2 navigationPoint2 =
                            x_2.h(thumbnailEntity2.getRightPage().getIdRef());
                    thumbnailAdapter.fragment.host.onPageSelected(navigationPoint2);
                }
                return;
        }
    }
}
