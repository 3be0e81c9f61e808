// Stand-in replacement for the Readium SDK's Java API, written for this project (no native engine).
package org.readium.sdk.android;

/**
 * An opened EPUB file. Only the first package named in META-INF/container.xml is read.
 */
public final class Container {
    private final Package defaultPackage;

    Container(Package defaultPackage) {
        this.defaultPackage = defaultPackage;
    }

    public Package getDefaultPackage() {
        return defaultPackage;
    }
}
