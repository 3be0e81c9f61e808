/*
 * Immutable pair of a content uri and an sd-card flag.
 */
package app.download2;

import android.net.Uri;

public final class ImportSource {
    public final Uri uri;

    public final boolean sdCard;

    public ImportSource(final Uri uri, final boolean sdCard) {
        this.uri = uri;
        this.sdCard = sdCard;
    }
}
