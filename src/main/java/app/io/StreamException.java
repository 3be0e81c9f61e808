package app.io;

import java.io.IOException;

/**
 * {@code IOException} with an optional message.
 */
public final class StreamException extends IOException {
	public StreamException() {
		super();
	}

	/**
	 * The message is passed straight to IOException; no other state is kept.
	 */
	public StreamException(String message) {
		super(message);
	}
}
