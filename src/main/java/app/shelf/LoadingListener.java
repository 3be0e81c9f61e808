/*
 * Two no-argument callbacks that LoadingFragment fires on left and right swipes.
 */
package app.shelf;

public interface LoadingListener {
    void onLoadingShown();
    void onLoadingHidden();
}
