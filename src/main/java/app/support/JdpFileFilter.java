/*
 * Accepts files whose name ends in ".jdp", case-sensitively, and that are not hidden.
 */
package app.support;

import java.io.File;
import java.io.FileFilter;

public final class JdpFileFilter implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        return pathname.getName().endsWith(".jdp")
                && !pathname.isHidden();
    }

}
