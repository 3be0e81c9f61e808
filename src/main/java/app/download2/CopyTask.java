/*
 * Copies each named file or folder to the chosen storage type on a background thread and reports
 * progress as a whole-number percentage. For every name, doInBackground resolves a source and a
 * destination file, measures the source, and compares its size with the free space in kilobytes.
 * If the space is enough, it hands both files to copyRecursively, which walks folders and streams
 * file bytes while updating the shared copiedBytes counter. The first space shortfall or
 * IOException ends the whole run with that result.
 */
package app.download2;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.a_2;

import app.files.FileSizer;
import app.model.StorageType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class CopyTask extends AsyncTask<String, Integer, CopyResult> {

    public final Context context;
    public final StorageType destination;
    /**
     * Size of the source being copied, set again for each name; it is the denominator of every
     * progress percentage.
     */
    public long totalBytes = 0;
    /**
     * Grows across every name in the run and is never reset.
     */
    public long copiedBytes = 0;

    public CopyTask(Context appContext, StorageType destination) {
        this.context = appContext;
        this.destination = destination;
    }

    @Override
    public final CopyResult doInBackground(String... fileNames) {
        CopyResult result = CopyResult.SUCCESS;

        for (String fileName : fileNames) {

            File source = a_2.N(context, fileName, StorageType.LOCAL == destination);
            File dest = a_2.N(context, fileName, StorageType.SDCARD == destination);
            totalBytes = FileSizer.getSize(source);
            source.getAbsolutePath();
            dest.getAbsolutePath();

            // Both sizes are compared in whole kilobytes, and the copy needs strictly more free
            // kilobytes than the source holds. For example, 2048 KB free for a 2048 KB source
            // returns INSUFFICIENT_SPACE. A null directory counts as 0 free, which always fails
            // the check.
            long fileSize = totalBytes / 1024;
            File destDir = a_2.y(context);
            long availableSpace = (destDir != null ? destDir.getFreeSpace() : 0) / 1024;
            if (availableSpace <= fileSize) {
                return CopyResult.INSUFFICIENT_SPACE;
            }

            try {
                copyRecursively(source, dest);
            } catch (IOException e) {
                return CopyResult.FAILED;
            }
            a_2.q(source);
        }

        return result;
    }

    /**
     * Creates missing folders with mkdirs and copies each child depth-first. Plain files are
     * streamed through a 1 KB buffer, and any existing destination file is overwritten.
     */
    public final void copyRecursively(File source, File dest) throws IOException {
        if (source.isDirectory()) {
            if (!dest.exists()) {
                dest.mkdirs();
            }
            String[] list = source.list();
            for (int s = 0; s < source.listFiles().length; s++) {
                File src1 = new File(source, list[s]);
                File dest1 = new File(dest, list[s]);
                copyRecursively(src1, dest1);
            }
        } else {
            FileInputStream src = new FileInputStream(source);
            FileOutputStream dest1 = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];

            int length;
            while ((length = src.read(buffer)) != -1) {
                dest1.write(buffer, 0, length);

                copiedBytes += length;
                // For example, 512 of 2048 bytes copied gives 25, which publishProgress hands on
                // to onProgressUpdate.
                float percentage = (float) copiedBytes / totalBytes * 100;
                publishProgress(Math.round(percentage));
            }
            src.close();
            dest1.flush();
            dest1.close();
        }
    }
}
