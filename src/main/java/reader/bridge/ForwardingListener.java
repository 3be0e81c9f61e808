/*
 * Relays canvas callbacks to the controller's canvasListener. The listener is read anew on each
 * call, so one set or replaced later on the controller takes effect, and a call made while it is
 * null is dropped.
 */
package reader.bridge;

import app.canvas.CanvasCallback;
import app.reader2.BackgroundLoader;

public final class ForwardingListener implements CanvasCallback {
    public final AnnotationController controller;

    public ForwardingListener(AnnotationController controller) {
        this.controller = controller;
    }

    /**
     * Reports a new note to the host listener reached through the controller's rectangles loader,
     * passing null for the last two arguments; does nothing while rectangles is null.
     */
    public void notifyChange(String svgJson, String timeStamp) {
        String base_url = ReaderSession.baseUrl;
        BackgroundLoader w = controller.rectangles;
        if (w != null) {
            w.owner.hostListener.onNoteAdded(svgJson, timeStamp, null, null);
        }
    }

    @Override
    public void onCanvasCreated(String idref) {
        String base_url = ReaderSession.baseUrl;
        CanvasCallback a = controller.canvasListener;
        if (a != null) a.onCanvasCreated(idref);
    }

    @Override
    public void onGraphicalData(String response) {
        String base_url = ReaderSession.baseUrl;
        CanvasCallback a = controller.canvasListener;
        if (a != null) a.onGraphicalData(response);
    }

    @Override
    public void onGraphicalSelection(String[] selection) {
        String base_url = ReaderSession.baseUrl;
        CanvasCallback a = controller.canvasListener;
        if (a != null) a.onGraphicalSelection(selection);
    }
}
