/*
 * Callbacks through which reader views report fetched annotations, added highlights and notes,
 * changed selection annotations, and a navigation point chosen for page navigation.
 */
package app.reader2;

import androidx.appcompat.widget.x_2;

import java.util.ArrayList;
import java.util.List;

public interface BrowserCallback {
    void onAnnotationsFetched(String str, ArrayList arrayList, String str2);

    void onHighlightsAdded(String str, List list, List list2);

    void onNoteAdded(String str, String str2, List list, List list2);

    void onPageSelected(x_2 navigationPointRef);

    void onSelectionAnnotationsChanged(String str, boolean z, ArrayList arrayList, String str2, List list, List list2);
}
