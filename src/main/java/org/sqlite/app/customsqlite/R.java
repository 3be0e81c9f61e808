package org.sqlite.app.customsqlite;

public final class R {
    private R() {
    }
}
