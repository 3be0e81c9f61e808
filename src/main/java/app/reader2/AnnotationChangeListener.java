/*
 * Receives one Annotation each time it changes.
 */
package app.reader2;

import app.model.Annotation;

public interface AnnotationChangeListener {
    void onAnnotationChanged(Annotation annotation);
}
