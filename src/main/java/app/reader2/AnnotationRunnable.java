/*
 * Deferred action posted for one annotation through a BackgroundLoader. When it runs, it reaches
 * the loader's owner and either opens the edit dialog or selects the annotation, depending on
 * kind. Kinds 0 and 1 both open the edit dialog; every other kind selects.
 */
package app.reader2;

import app.model.Annotation;

public final class AnnotationRunnable implements Runnable {
    public final BackgroundLoader host;
    public final Annotation annotation;
    public final int kind;

    public AnnotationRunnable(BackgroundLoader loader, Annotation annotation, int kind) {
        this.kind = kind;
        this.host = loader;
        this.annotation = annotation;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BackgroundLoader y = host;
                Annotation annotation = this.annotation;
                y.owner.showEditDialog(annotation);
                break;

            case 1:
                y = host;
                annotation = this.annotation;
                y.owner.showEditDialog(annotation);
                break;

            default:
                y = host;
                annotation = this.annotation;
                y.owner.selectAnnotation(annotation);
                break;
        }
    }
}
