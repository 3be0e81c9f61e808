/*
 * Renders the rows of the filtered resource tree for ResourceTableFragment. Each ResourceEntity in
 * the inherited items list becomes a row with a title and an optional icon. Parent entries become
 * bold, disabled headers. Entries whose visibility flag holds anything other than true are
 * collapsed out of the list.
 */
package app.reader2;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;

import java.util.ArrayList;

import org.readium.sdk.android.components.navigation.NavigationTable;

public final class NavigationResourceAdapter extends NavigationAdapter {
    public final ResourceTableFragment fragment;

    public NavigationResourceAdapter(ResourceTableFragment resourceTableFragment, NavigationTable navigationTable) {
        super(resourceTableFragment, navigationTable);

        this.fragment = resourceTableFragment;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused when given. Every visual property is therefore set again below,
        // because a reused row keeps what its previous entity set.
        if (view == null) {
            view = LayoutInflater.from(this.fragment.requireContext()).inflate(R.layout.navigation_table_resource_list_item, viewGroup, false);
        }

        ResourceEntity resourceEntity = (ResourceEntity) ((ArrayList) items).get(i);
        TextView titleView = (TextView) view.findViewById(R.id.navigation_table_list_item_title);
        ImageView itemIcon = (ImageView) view.findViewById(R.id.navigation_table_list_item_icon);
        LinearLayout item = (LinearLayout) view.findViewById(R.id.item);
        // Reset first, because a recycled row hidden for an earlier entity would otherwise stay
        // GONE.
        item.setVisibility(View.VISIBLE);
        // An empty visibility string counts as visible. Only a non-empty value other than true, in
        // any letter case, hides the row: "TRUE" shows it and "false" hides it.
        if (!resourceEntity.getVisibility().isEmpty() && !resourceEntity.getVisibility().equalsIgnoreCase("true")) {
            item.setVisibility(View.GONE);
        }
        else
        {
            titleView.setText(resourceEntity.getTitle());
            // The icon string is passed to a_2.t0, and the icon is shown only when that returns a
            // bitmap. An entry without an icon keeps its icon space as INVISIBLE.
            if (resourceEntity.getIcon() != null && !resourceEntity.getIcon().equals("")) {
                Bitmap bitmap = androidx.appcompat.app.a_2.t0(resourceEntity.getIcon());
                if (bitmap != null) {
                    itemIcon.setImageBitmap(bitmap);
                    itemIcon.setVisibility(View.VISIBLE);
                }
            } else {
                itemIcon.setVisibility(View.INVISIBLE);
            }
    
            // Parent entries act as section headers. They are disabled and bold, and the icon is
            // removed from the layout, overriding the icon step above.
            if (resourceEntity.isParent()) {
                view.setEnabled(false);
                titleView.setTypeface(null, Typeface.BOLD);
                itemIcon.setVisibility(View.GONE);
            } else {
                titleView.setTypeface(null, Typeface.NORMAL);
                view.setEnabled(true);
            }
        }
        
        return view;
    }
}
