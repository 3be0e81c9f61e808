/*
 * Holds the integer resource ID constant for the ic_launcher drawable.
 */
package org.sqlite.app.customsqlite;

public final class R$drawable {
    public static final int ic_launcher = 2131231328;

    private R$drawable() {
    }
}
