/*
 * Keeps one drawer row's id, icon resource and label fixed after construction; a type of 1 makes
 * the drawer adapter use the clickable item layout.
 */
package drawer;

/**
 * A clickable drawer row with an icon and a label.
 */
public final class MenuItemEntry implements MenuEntry {

    public final int id;
    public final int iconRes;
    public final String label;

    public MenuItemEntry(int id, int iconRes, String label) {
        this.id = id;
        this.iconRes = iconRes;
        this.label = label;
    }

    public static MenuItemEntry create(int id, int iconRes, String label) {
        return new MenuItemEntry(id, iconRes, label);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Unlike the header entry, every item row can be selected.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }
}
