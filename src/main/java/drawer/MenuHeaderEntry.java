package drawer;

/**
 * The line at the top of the drawer menu, drawn with the separator layout; it can't be selected.
 */
public final class MenuHeaderEntry implements MenuEntry {

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public boolean isEnabled() {
        // false keeps the header from being selected, so its id 0 needn't be unique.
        return false;
    }
}
