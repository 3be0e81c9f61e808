package app.async2;

import java.util.concurrent.Future;

/**
 * Represents the result of an asynchronous operation.
 *
 */
public interface LoadFuture extends Future {
    // Marker Interface.
}
