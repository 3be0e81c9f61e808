/*
 * Passes each of the three read overloads straight to the SocketChannel in the public channel
 * field and returns that channel's count.
 */
package net.dortavo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;

public final class SocketChannelWrapper extends ReaderGestureListener {

    public SocketChannel channel;

    /**
     * The constructor hands the channel only to the superclass, so the channel field stays null
     * until assigned and must be set before any read.
     */
    public SocketChannelWrapper(AbstractSelectableChannel channel) throws IOException {
        super(channel);
    }

    @Override
    public final int read(ByteBuffer dst) throws IOException {
        return channel.read(dst);
    }

    @Override
    public final long read(ByteBuffer[] dsts) throws IOException {
        return channel.read(dsts);
    }

    @Override
    public final long read(ByteBuffer[] dsts, int offset, int length) throws IOException {
        return channel.read(dsts, offset, length);
    }
}
