/*
 * Closes the given StreamHandle when onFinish reports completion, which ties the handle's lifetime
 * to this callback.
 */
package app.io.callbacks;

import net.dortavo.StreamHandle;

import future.FinishCallback;

public final class CloseOnFinishCallback extends FinishCallback {
    public final StreamHandle closeable;

    public CloseOnFinishCallback(StreamHandle closeable) {
        this.closeable = closeable;
    }

    @Override
    public final void onFinish() {
        closeable.close();
    }
}
