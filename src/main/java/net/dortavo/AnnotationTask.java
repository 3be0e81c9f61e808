package net.dortavo;

import app.download.AppContainer;
import app.model.Annotation;
import app.reader2.BackgroundLoader;

/**
 * Stores an annotation the reader page made, on the UI thread: kind 9 a bookmark (through the
 * reader's edit dialog step), kind 10 a form widget's value (inserted the first time, then
 * updated).
 */
public final class AnnotationTask implements Runnable {
    public final BackgroundLoader loader;
    public final int kind;
    public final Annotation annotation;

    public AnnotationTask(BackgroundLoader loader, int kind, Annotation annotation) {
        this.loader = loader;
        this.kind = kind;
        this.annotation = annotation;
    }

    @Override
    public void run() {
        // Every kind other than 9 is handled as a form widget's value.
        switch (kind) {
            case 9:
                loader.owner.showEditDialog(annotation);
                return;
            default:
                // The stored id decides between insert and update; the author is set only on the
                // first insert.
                if (AppContainer.cacheIndex.findAnnotation(annotation.id) == null) {
                    // The session's settingsStore.second must hold a String.
                    annotation.author = (String) AppContainer.downloadQueue.settingsStore.second;
                    AppContainer.cacheIndex.insertAnnotation(annotation);
                } else {
                    AppContainer.cacheIndex.updateAnnotation(annotation);
                }
                return;
        }
    }
}
