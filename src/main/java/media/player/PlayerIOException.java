package media.player;

import java.io.IOException;

/**
 * IOException that carries an int error code.
 */
public final class PlayerIOException extends IOException {

    public final int errorCode;

    /**
     * The code is kept with the cause so callers can branch on it.
     */
    public PlayerIOException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }
}
