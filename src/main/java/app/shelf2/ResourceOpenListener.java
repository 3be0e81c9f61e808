/*
 * Click handler for a resource shown in the reader, reached through a CrossBookCallback whose
 * owner must be a ReaderActivity. Kind 0 navigates to the resource by id and folio. Kind 1 and any
 * other value first record an exit, with the tracker chosen by the download queue's cross-app
 * code. They then pass to onAnnotationUpdated either the app and id only (kind 1) or the resource
 * expression only (other kinds).
 */
package app.shelf2;

import android.view.View;

import app.download.AppContainer;
import app.sync.CrossBookCallback;
import app.util.MediaUtils;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;

public final class ResourceOpenListener implements View.OnClickListener {
    /**
     * 0 navigates, 1 sends app and id, and any other value sends only the expression.
     */
    public final int kind;

    public final CrossBookCallback owner;
    public final ResourceEntity resource;

    public ResourceOpenListener(CrossBookCallback owner, ResourceEntity resource, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.resource = resource;
    }

    @Override
    public final void onClick(View v) {
        final ResourceEntity resource = this.resource;
        switch (kind) {
            case 0: {
                final CrossBookCallback callback = owner;
                // getClass() throws NullPointerException if the callback is null, before its owner
                // is cast.
                callback.getClass();
                ((ReaderActivity) callback.owner).onNavigate(resource.getId(), resource.getFolio());
                return;
            }
            case 1: {
                final CrossBookCallback callback = owner;
                callback.getClass();
                // A null cross-app code fails the literal-first comparison and so uses
                // trackBbeExit.
                if ("ENSG".equals(AppContainer.downloadQueue.getCrossAppCode())) {
                    MediaUtils.trackLabExit((ReaderActivity) callback.owner);
                } else {
                    MediaUtils.trackBbeExit((ReaderActivity) callback.owner);
                }
                ((ReaderActivity) callback.owner).onAnnotationUpdated(resource.getApp(), resource.getId(), null, null, null);
                // Expression and the last two arguments were passed as null above, so the activity
                // received only the app and id.
                return;
            }
            default:
                final CrossBookCallback callback = owner;
                callback.getClass();
                // Same tracker choice as kind 1, made before the update call.
                if ("ENSG".equals(AppContainer.downloadQueue.getCrossAppCode())) {
                    MediaUtils.trackLabExit((ReaderActivity) callback.owner);
                } else {
                    MediaUtils.trackBbeExit((ReaderActivity) callback.owner);
                }
                // Only the expression is filled in the call below; app, id and the last two
                // arguments are null.
                String resExp = resource.getResExp();
                ((ReaderActivity) callback.owner).onAnnotationUpdated(null, null, resExp, null, null);
        }
    }
}
