/*
 * Holds the integer resource ID constant for the main layout.
 */
package org.sqlite.app.customsqlite;

public final class R$layout {
    public static final int main = 2131558529;

    private R$layout() {
    }
}
