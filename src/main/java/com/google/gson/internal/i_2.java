package com.google.gson.internal;

import android.text.TextUtils;

import app.model.Annotation;
import app.model.Book;
import app.model.Message2;
import app.model.Slide;

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb;

import java.util.Comparator;

/**
 * The app's sort orders merged under this name, told apart by kind. The sync walks pair a local
 * list with the server's, both in the order of their change times (oldest first):
 * 1 and 11 local annotations, 2 and 10 server annotations, 6 local slideshows, 7 server
 * slideshows, 5 server slides. Slides of a slideshow keep their place in it: 3, 4 and 8 order
 * local slides by position. 12 orders books by title.
 */
public final class i_2 implements Comparator<Object> {
    public final int kind;

    public i_2(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (kind) {
            case 1:
            case 11:
                // Long.compare, so two far-apart times can't overflow as a subtraction would.
                return Long.compare(((Annotation) first).modifiedAt, ((Annotation) second).modifiedAt);
            case 2:
            case 10:
                return Long.compare(((AnnotationEntityWeb) first).getModificationDate(),
                        ((AnnotationEntityWeb) second).getModificationDate());
            case 3:
            case 4:
            case 8:
                // Equal positions compare as 0.
                return Integer.compare(((Slide) first).position, ((Slide) second).position);
            case 5:
                return Long.compare(((SlideEntityWeb) first).getModificationDate(),
                        ((SlideEntityWeb) second).getModificationDate());
            case 6:
                // compareTo is called on first's sentAt, so a null sentAt there throws.
                return ((Message2) first).sentAt.compareTo(((Message2) second).sentAt);
            case 7:
                return Long.compare(((SlideshowEntityWeb) first).getModificationDate(),
                        ((SlideshowEntityWeb) second).getModificationDate());
            // Every kind not listed above, 12 included, lands here.
            default: {
                String firstTitle = ((Book) first).title;
                String secondTitle = ((Book) second).title;
                // Null or empty titles sort first and tie with each other; for example "", "b",
                // "A" orders as "", "A", "b".
                return TextUtils.isEmpty(firstTitle) ? (TextUtils.isEmpty(secondTitle) ? 0 : -1)
                        : TextUtils.isEmpty(secondTitle) ? 1 : firstTitle.compareToIgnoreCase(secondTitle);
            }
        }
    }
}
