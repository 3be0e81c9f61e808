/*
 * Splits a byte stream that arrives in segments into reads queued by callers. Each read waits in
 * pending until enough bytes have come in. It is then answered with a fixed-length byte array, or,
 * for non-zero types, with the text up to a zero byte. The constructor registers the decoder with
 * the stream through setDataCallback, the stream feeds it through onResult, and enqueue adds
 * fixed-length reads to the queue.
 */
package net.dortavo;

import app.callbacks.ResultListener;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import parser.StringCallback;

public final class FrameDecoder implements ResultListener {

    static {
        new Hashtable<>();
    }

    public final LinkedList pending = new LinkedList();

    public final ByteOrder byteOrder;

    /**
     * Holds bytes received but not yet handed to a read; while reads are pending, they stay here
     * between onResult calls.
     */
    public final SegmentHeader buffer;

    public FrameDecoder(ReaderTouchListener stream) {
        new ArrayList<>();
        byteOrder = ByteOrder.BIG_ENDIAN;
        buffer = new SegmentHeader();
        stream.setDataCallback(this);
    }

    /**
     * Moves the new data into buffer, then serves reads from the head of pending while the head's
     * length is covered by buffer.remaining; a read needing more bytes ends the loop and waits for
     * the next call. Example: a pending read of 4 with 3 bytes buffered is not served; after 2
     * more arrive, 4 are read and 1 remains.
     */
    @Override
    public final void onResult(ReaderTouchListener stream, SegmentHeader receive) {
        final SegmentHeader buf = this.buffer;
        LinkedList canProcess;
        receive.moveTo(buf);
        while (true) {
            // Are there segments to process ?
            final LinkedList p = pending;
            if (p.size() > 0 && buf.remaining >= ((PendingRead) p.peek()).length) {
                buf.order = this.byteOrder;
                PendingRead s = (PendingRead) p.poll();
                switch (s.type) {
                case 0:
                    // Type 0, the type enqueue creates, copies exactly length bytes to the
                    // callback.
                    byte[] part = new byte[s.length];
                    buf.read(part);
                    ((BytesCallback) s.callback).onBytes(part);
                    s = null;
                    break;
                default:
                    SegmentHeader text = new SegmentHeader();
                    // Scans buffer one ByteBuffer at a time for a zero byte; if buffer holds no
                    // ByteBuffers, eotReached stays 1 and the callback gets empty text.
                    int eotReached = 1;
                    int textLength = 0;
                    ByteBuffer b;
                    while (buf.buffers.size() > 0) {
                        b = buf.takeFirst();
                        ((Buffer) b).mark();
                        textLength = 0;
                        while (b.remaining() > 0) {
                            // Counts the bytes before the first zero, and mark and reset put the
                            // position back so the counted bytes stay unread. Example: bytes a, b,
                            // 0 give textLength 2 and eotReached 1.
                            eotReached = b.get() == 0 ? 1 : 0;
                            if (eotReached != 0)
                                break;
                            textLength++;
                        }
                        ((Buffer) b).reset();
                        // No zero in this ByteBuffer: all of it goes into text and the scan moves
                        // on to the next one.
                        if (eotReached == 0) {
                            text.add(b);
                        } else {
                            // The ByteBuffer holding the zero goes back to the front, so that
                            // textLength bytes can be moved into text and the zero itself read and
                            // dropped, lowering remaining by one.
                            buf.addFirst(b);
                            buf.moveBytesTo(text, textLength);
                            buf.readBuffer(1).get();
                            buf.remaining--;
                            break;
                        }
                    }
                    ((StringCallback) s.callback).onStringReceived(stream, text);
                    // Without a zero byte, the callback has had the text gathered so far and the
                    // read is put back at the head of pending, which ends the loop until more data
                    // arrives.
                    s = eotReached != 0 ? null : s;
                    break;
                }
                canProcess = pending;
                if (s != null) {
                    canProcess.addFirst(s);
                    break;
                }
                continue;

            }
            // No more segment to process : will exit
            canProcess = pending;
            break;
        }
        // Once no reads are waiting, unread bytes move back into receive instead of staying in
        // buffer.
        if (canProcess.size() == 0) {
            buf.moveTo(receive);
        }
    }

    /**
     * Queues a read of bytesToRead bytes, answered through listener.onBytes once that many have
     * arrived; zero or less throws IllegalArgumentException and queues nothing.
     */
    public final void enqueue(int bytesToRead, BytesCallback listener) {

        final LinkedList p = pending;
        PendingRead s = new PendingRead(bytesToRead, 0);
        if (bytesToRead <= 0) {
            throw new IllegalArgumentException("length should be > 0");
        }
        s.callback = listener;
        p.add(s);
    }
}
