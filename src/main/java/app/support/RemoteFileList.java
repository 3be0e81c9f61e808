/*
 * Plain holder for a name, a path and a raw list of entries, each null until assigned.
 */
package app.support;

import java.util.ArrayList;

public final class RemoteFileList {

    public String name;
    public String path;
    public ArrayList entries;

}
