/*
 * Stores one annotation. It first passes the slide named by the annotation's slideId to
 * syncState.updateSlide, then writes the annotation through the settings store: kind 0 inserts it
 * and any other kind saves it.
 */
package app.reader2;

import app.download.AppContainer;
import app.model.Annotation;
import app.model.Slide;

public final class AnnotationSaveRunnable
    implements Runnable
{

    public final int kind;
    public final Annotation annotation;

    public AnnotationSaveRunnable(Annotation annotation1, int i)
    {
        kind = i;
        annotation = annotation1;
    }

    @Override
    public final void run()
    {
        Annotation annotation1;
        annotation1 = annotation;
        // Both kinds refresh the linked slide first; kind 0 inserts the annotation, the others update it.
        if(annotation1.slideId != null && !annotation1.slideId.isEmpty())
        {
            // A null or empty slideId, or an id with no matching slide, skips the slide update,
            // but the annotation is still stored.
            Slide slide = AppContainer.syncState.findSlideById(annotation1.slideId);
            if(slide != null)
                AppContainer.syncState.updateSlide(slide);
        }
        switch(kind)
        {
        case 0:
            AppContainer.downloadQueue.settingsStore.insertAnnotation(annotation1);
            return;
        default:
            AppContainer.downloadQueue.settingsStore.saveAnnotation(annotation1);
            return;
        }
    }
}
