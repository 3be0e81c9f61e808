/*
 * Result listener that, on each result, calls transferTo on the incoming header with the header
 * given at construction as the target; the reader argument is ignored.
 */
package app.callback;

import listener.ResultListener;
import net.ReaderTouchListener;
import net.dortavo.SegmentHeader;

public final class CallbackAction implements ResultListener {
    public final int kind;
    public final SegmentHeader payload;

    public CallbackAction(SegmentHeader header, int k) {
        kind = k;
        payload = header;
    }

    @Override
    public final void onResult(ReaderTouchListener reader, SegmentHeader header) {
        // Every kind takes the same path.
        switch (kind) {
            case 0:
                header.transferTo(payload);
                return;
            default:
                header.transferTo(payload);
                return;
        }
    }
}
