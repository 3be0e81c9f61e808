/*
 * Abstracts committed input content: its content and link URIs, its MIME description, a permission
 * request and the underlying platform object.
 */
package compat.input;

import android.content.ClipDescription;
import android.net.Uri;

public interface ContentInfo {

    Object unwrap();

    Uri getContentUri();

    ClipDescription getDescription();

    Uri getLinkUri();

    void requestPermission();
}
