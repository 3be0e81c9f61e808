package drawer;

/**
 * One row of the drawer menu. The type tells the drawer adapter which layout the row uses: 1 is a
 * clickable item, 3 a separator.
 */
public interface MenuEntry {

    /** The id the activity switches on when the row is selected. */
    int getId();

    /**
     * Must be a layout the drawer adapter knows: 1 or 3.
     */
    int getType();

    boolean isEnabled();
}
