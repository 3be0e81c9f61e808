/*
 * Ends one HttpSession's exchange: when a request segment ends, it releases the segment header and
 * then closes the session's connection.
 */
package app.reader.http;

import app.annotation.CollectionRepository;
import net.dortavo.HttpRequest;
import net.dortavo.SegmentHeader;

public final class ConnectionCloser extends CollectionRepository {
    public final HttpSession session;

    public ConnectionCloser(HttpSession httpSession) {
        super(20);
        this.session = httpSession;
    }

    @Override // app.annotation.CollectionRepository
    public final void onEnd(HttpRequest request, SegmentHeader segmentHeader) {
        segmentHeader.release();
        this.session.connection.close();
    }
}
