/*
 * Declares two no-argument callbacks, onDestroy and onRefresh.
 */
package actionmode;

public interface ActionModeCallback {

    void onDestroy();

    void onRefresh();
}
