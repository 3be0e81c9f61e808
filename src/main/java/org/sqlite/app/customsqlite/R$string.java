/*
 * Holds the integer resource ID constant for the app_name string.
 */
package org.sqlite.app.customsqlite;

public final class R$string {
    public static final int app_name = 2131755044;

    private R$string() {
    }
}
