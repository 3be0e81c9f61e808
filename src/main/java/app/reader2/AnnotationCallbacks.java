/*
 * Callback contract for events from the reader's annotation layer: readiness, page load,
 * navigation, errors, and each add, update, remove, load or fetch of annotations. The add, update
 * and selection-change events also carry rect and point lists, and their raw List and ArrayList
 * types leave the element types to implementers.
 */
package app.reader2;

import java.util.ArrayList;
import java.util.List;

public interface AnnotationCallbacks {
    void onReady();

    void onPageLoaded(String data);

    void onNavigate(String url, String title);

    void onError(String msg);

    void onTextAnnotationAdded(String updatedHighlights, String annotation, List rects, List points);

    void onNoteAdded(String annotation, String updatedHighlights, List rects, List points);

    void onHighlightsAdded(String updatedHighlights, List rects, List points);

    void onAnnotationUpdated(String updatedHighlights, String annotation, String params, List rects, List points);

    /**
     * Unlike the other annotation events, removal reports a file path rather than annotation data.
     */
    void onAnnotationRemoved(String filepath);

    void onAnnotationsLoaded(ArrayList annotations);

    void onAnnotationsFetched(String annotation, ArrayList updatedHighlights, String data);

    void onSelectionAnnotationsChanged(String annotation, boolean optionBool, ArrayList updatedHighlights, String idRef, List rects, List points);
}
