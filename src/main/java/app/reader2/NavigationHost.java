package app.reader2;

import androidx.appcompat.widget.NavigationPointRef;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;

import java.util.AbstractList;

/**
 * Host activity that a ThumbnailsFragment reports page picks and resource requests to.
 */
public interface NavigationHost {
    void onPageSelected(NavigationPointRef navigationPointRef);

    void showResource(ResourceEntity resourceEntity, AbstractList firstList, AbstractList secondList);
}
