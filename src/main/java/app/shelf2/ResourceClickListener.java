/*
 * Click handler for a resource shown in the reader that hands the resource's fields to the
 * activity set at construction, with the exit tracker chosen from the download queue's cross-app
 * code.
 */
package app.shelf2;

import android.view.View;

import app.download.AppContainer;
import app.util.MediaUtils;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

/**
 * Kind 0 opens the resource inside the reader at its folio. Any other kind records an exit event,
 * then passes the app, id and expression to onAnnotationUpdated.
 */
public final class ResourceClickListener implements View.OnClickListener {
    /**
     * Only 0 is singled out; every other value takes the tracking branch.
     */
    public final int kind;

    public final ReaderActivity activity;
    public final ResourceEntity resource;

    public ResourceClickListener(ReaderActivity activity, ResourceEntity resource, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.resource = resource;
    }

    @Override
    public final void onClick(View v) {
        final ResourceEntity resource = this.resource;
        switch (kind) {
            case 0: {
                final ReaderActivity activity = this.activity;
                // getClass() throws NullPointerException here when the activity is null, before
                // onNavigate is reached.
                activity.getClass();
                activity.onNavigate(resource.getId(), resource.getFolio());
                return;
            }
            default: {
                final ReaderActivity activity = this.activity;
                activity.getClass();
                // The literal-first equals treats a null cross-app code like any non-matching
                // code, so trackBbeExit runs.
                if ("ENSG".equals(AppContainer.downloadQueue.getCrossAppCode())) {
                    MediaUtils.trackLabExit(activity);
                } else {
                    MediaUtils.trackBbeExit(activity);
                }
                // The last two arguments are always null from this listener.
                activity.onAnnotationUpdated(resource.getApp(), resource.getId(), resource.getResExp(), null, null);
            }
        }
    }
}
