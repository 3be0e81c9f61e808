package app.filter;

/**
 * Told when the user changed the selection of a filter.
 */
public interface FilterListener {
    /**
     * The new selection is not passed along.
     */
    void onFilterChanged();
}
