/*
 * Feeds subtitle tracks to an Android list view with an extra first row meaning none, so adapter
 * position p shows track p - 1. selectedIndex uses the same positions and marks which row's radio
 * button is checked; it starts at 0, the none row.
 */
package app.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import app.support.SpineItem2;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.ArrayList;

public final class SubtitleTrackAdapter extends BaseAdapter {
    public final Context context;
    public int selectedIndex;
    public final ArrayList tracks;

    public SubtitleTrackAdapter(Context context2, ArrayList arrayList) {
        this.context = context2;
        this.tracks = arrayList;
        this.selectedIndex = 0;
    }

    @Override
    public final int getCount() {
        // A null track list yields no rows at all, not even none; otherwise tracks [fr, en] give 3
        // rows.
        ArrayList arrayList = this.tracks;
        if (arrayList != null) {
            return arrayList.size() + 1;
        }
        return 0;
    }

    @Override
    public final Object getItem(int i) {
        // Position 0 has no track and returns null; position 2 returns tracks[1].
        return i == 0 ? null : (SpineItem2) this.tracks.get(i - 1);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        SubtitleRowHolder subtitleRowHolder;
        // Recycled rows keep their holder in the view tag, so the view lookups run only when a row
        // is first inflated.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.subtitles_selector_track, viewGroup, false);
            subtitleRowHolder = new SubtitleRowHolder();
            subtitleRowHolder.label = (TextView) view.findViewById(R.id.subtitle_label);
            subtitleRowHolder.checkbox = (RadioButton) view.findViewById(R.id.subtitle_checkbox);
            view.setTag(subtitleRowHolder);
        } else {
            subtitleRowHolder = (SubtitleRowHolder) view.getTag();
        }
        if (i == 0) {
            subtitleRowHolder.label.setText(R.string.none);
        } else {
            subtitleRowHolder.label.setText(((SpineItem2) this.tracks.get(i - 1)).label);
        }
        // Both branches are needed because a recycled row may still be checked from the position
        // it showed before.
        if (i == this.selectedIndex) {
            subtitleRowHolder.checkbox.setChecked(true);
        } else {
            subtitleRowHolder.checkbox.setChecked(false);
        }
        return view;
    }
}
