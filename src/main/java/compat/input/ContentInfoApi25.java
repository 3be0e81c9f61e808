/*
 * Implements ContentInfo by delegating every call to a platform InputContentInfo, a class that
 * exists only from API 25. It either wraps an existing instance or builds a new one from URIs and
 * a description.
 */
package compat.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class ContentInfoApi25 implements ContentInfo {

    public final InputContentInfo info;

    /**
     * The cast is unchecked, so an argument that is not an InputContentInfo throws
     * ClassCastException.
     */
    public ContentInfoApi25(Object contentInfo) {
        this.info = (InputContentInfo) contentInfo;
    }

    public ContentInfoApi25(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.info = new InputContentInfo(contentUri, description, linkUri);
    }

    @Override
    public Object unwrap() {
        return info;
    }

    @Override
    public Uri getContentUri() {
        return info.getContentUri();
    }

    @Override
    public ClipDescription getDescription() {
        return info.getDescription();
    }

    @Override
    public Uri getLinkUri() {
        return info.getLinkUri();
    }

    @Override
    public void requestPermission() {
        info.requestPermission();
    }

}
