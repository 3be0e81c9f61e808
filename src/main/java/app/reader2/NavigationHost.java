/*
 * Callbacks the hosting activity must implement; ThumbnailsFragment casts its activity to this
 * type when it is attached.
 */
package app.reader2;

import androidx.appcompat.widget.x_2;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;

import java.util.AbstractList;

public interface NavigationHost {
    void onPageSelected(x_2 navigationPointRef);

    void showResource(ResourceEntity resourceEntity, AbstractList firstList, AbstractList secondList);
}
