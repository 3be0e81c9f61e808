/*
 * Holds the integer resource ID constant for the tv_widget view.
 */
package org.sqlite.app.customsqlite;

public final class R$id {
    public static final int tv_widget = 2131362450;

    private R$id() {
    }
}
