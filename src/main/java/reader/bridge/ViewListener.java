/*
 * Three callbacks, each given the Annotation concerned, for a page being loaded, updated or
 * removed.
 */
package reader.bridge;

import app.model.Annotation;

public interface ViewListener {
    void onPageLoaded(Annotation annotation);

    void onPageUpdated(Annotation annotation);

    void onPageRemoved(Annotation annotation);
}
