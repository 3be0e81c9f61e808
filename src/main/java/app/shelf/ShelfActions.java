/*
 * Declares how a shelf takes a refresh listener, refreshes and shows busy state.
 */
package app.shelf;


public interface ShelfActions {
	void setRefreshListener(ShelfRefreshListener listener);
	void onRefresh();
	void setBusy(boolean isBusy);
}
