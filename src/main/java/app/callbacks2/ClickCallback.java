/*
 * Single-method callback through which a listener is asked to refresh.
 */
package app.callbacks2;

public interface ClickCallback {
    public void refresh();
}
