/*
 * Wraps a selectable channel that must not be read, which its message names a ServerSocketChannel.
 * Each of its three read overloads throws IOException instead of returning a byte count, so any
 * read on it fails at once.
 */
package net.dortavo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.spi.AbstractSelectableChannel;

public final class NonReadableServerChannel extends ReaderGestureListener {

    public NonReadableServerChannel(AbstractSelectableChannel channel) throws IOException {
        super(channel);
    }

    @Override
    public final int read(ByteBuffer dst) throws IOException {
        throw new IOException("Can't read ServerSocketChannel");
    }

    @Override
    public final long read(ByteBuffer[] dsts) throws IOException {
        throw new IOException("Can't read ServerSocketChannel");
    }

    @Override
    public final long read(ByteBuffer[] dsts, int offset, int length) throws IOException {
        throw new IOException("Can't read ServerSocketChannel");
    }
}
