/*
 * Moves one file to a destination path on a background thread and returns the destination, or null
 * when the move does not happen. moveFile passes the first argument and the external flag to
 * AppUtils.extractHeaderFile and renames the file that comes back to the second argument. Any
 * exception on this path also yields null.
 */
package app.download2;

import android.content.Context;
import android.os.AsyncTask;

import app.util2.AppUtils;

import java.io.File;
import java.util.Objects;

public class FileMoveTask extends AsyncTask<File, Object, File> {

    public final Context context;
    public final boolean external;

    public FileMoveTask(Context appContext, boolean external) {
        this.context = appContext;
        this.external = external;
    }

    public final File moveFile(File... params) {
        try {

            if (params.length < 1) {
                return null;
            }
            File file = params[0];
            // The second argument is the target path; the first only feeds extractHeaderFile.
            File destination = params[1];

            File source = AppUtils.extractHeaderFile(context, file, external);
            // renameTo fails across filesystems; in that case null is returned, so a
            // non-null result means the move happened.
            if (source.renameTo(destination)) {
                destination.getPath();
            } else {
                source.getPath();
                Objects.toString(destination);
                source.exists();
                destination.exists();
                return null;
            }
            return destination;
        } catch (Exception e) {
        }
        // Reached after any exception, for example a null file back from extractHeaderFile, so
        // callers see null either way.
        return null;
    }

    @Override
    public final File doInBackground(File... params) {
        return moveFile(params);
    }

    /**
     * Deletes the file handed back on cancellation, which is the destination if the rename had
     * already succeeded.
     */
    @Override
    public final void onCancelled(File pdfFile) {
        if (pdfFile != null) {
            pdfFile.getAbsolutePath();
        }
        if (pdfFile != null && pdfFile.exists()) {
            pdfFile.delete();
        }
    }
}
