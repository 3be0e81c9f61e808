/*
 * Supplies a spinner with one row per book in the public books list, showing each book's title in
 * a platform spinner row layout. The closed spinner and its drop-down list use different platform
 * layouts but go through one binding method, which reuses a recycled view when one is given.
 */
package fr.pelnodex.pubreader.appwidget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.model.Book;

/**
 * The books a widget can show, by title, for the spinner of the widget configuration screen.
 */
public final class BookSpinnerAdapter extends BaseAdapter {
    /**
     * The caller sets this before the spinner reads it; while it is null the spinner shows no
     * rows, and getItem and bind need it to be non-null.
     */
    public List<Book> books;

    @Override
    public int getCount() {
        return books != null ? books.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index itself, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is reused as it is; the cast holds because the root view of both
        // platform row layouts is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        String title = books.get(position).title;
        // A book without a title is shown as empty text.
        view.setText(title != null ? title : "");
        return view;
    }
}
