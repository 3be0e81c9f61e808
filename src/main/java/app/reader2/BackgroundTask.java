/*
 * Runs one of three jobs off the main thread and hands the result back on it. doInBackground
 * returns a File for mode 0, a Boolean for mode 1 and a Bitmap for mode 2, and onPostExecute casts
 * the result back to that type and delivers it to target. Both phases cast target according to the
 * mode, so target's type has to match the mode. The no-argument constructor picks mode 2 and
 * leaves target null until a caller assigns it.
 */
package app.reader2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.readium.sdk.android.Container;

import androidx.appcompat.app.a_2;
import app.download.AppContainer;
import app.reader3.LocalServer;
import app.util2.AppUtils;

/**
 * Work depends on mode and target type: 0 copies a PDF for a PdfFragment, 1 purges imports for a
 * Context, 2 loads a logo into an ImageView.
 */
final public class BackgroundTask extends AsyncTask {

    public Object target;
    public final int mode;

    public BackgroundTask() {
        this.mode = 2;
    }

    public BackgroundTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object doInBackground(Object[] voids) {
        switch (this.mode) {
            case 0: {
                PdfFragment fragment = (PdfFragment) this.target;

                InputStream input = null;
                OutputStream output = null;
                File temp = null;
                try {
                    String p = fragment.resourcePath;
                    p = AppUtils.toRelativePath(p, ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getBasePath
                            (), false);
                    String url = "http://127.0.0.1:" + LocalServer.port + "/" + p;
                    URL connection = new URL(url);
                    input = connection.openConnection().getInputStream();
                    // The copy lands in the fragment's cache directory, and requireContext needs
                    // the fragment to be attached at this point.
                    temp = File.createTempFile("temp", ".pdf", fragment.requireContext().getCacheDir());
                    output = (new FileOutputStream(temp));
                    byte[] buffer = new byte[1024];
                    int readCount;
                    // Copies in 1024-byte chunks and writes just readCount bytes, so a short final
                    // read adds no stale buffer bytes; read returns -1 at end of stream.
                    while ((readCount = input.read(buffer)) != -1) {
                        output.write(buffer, 0, readCount);
                    }
                    temp.deleteOnExit();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Each stream is closed in its own try, so a failing close on one does not
                    // skip the other; close errors are ignored.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // After an IOException this is null if the failure came before createTempFile, or
                // a partly written file otherwise; either way it goes to onPostExecute.
                return temp;
            }

            case 1: {
                // Mode 1 first deletes every entry of the array a_2.U returns for the public
                // import_jdp directory, ignoring each delete's result; a null array skips the
                // loop.
                File dir = Environment.getExternalStoragePublicDirectory("import_jdp");
                final File baseSdDir = dir;
                File files[] = a_2.U(baseSdDir);
                if (files != null) {
                    for (int i = 0, n = files.length; i < n; ++i) {
                        files[i].delete();
                    }
                }

                dir = a_2.a0((Context) target);
                files = a_2.U(dir);

                // The second pass stops at the first file whose parent directory is not writable
                // and reports false, and files deleted before it stay deleted. A null or empty
                // array leaves the result true.
                boolean permission = true;
                if (files != null) {
                    for (File f : files) {
                        if (!f.getParentFile().canWrite()) {
                            permission = false;
                            break;
                        }
                        f.delete();
                    }
                }
                return permission;
            }

            case 2:
                // The URL is the first execute argument, and the array is cast to String[], so
                // execute must receive String values.
                String url = ((String[]) voids)[0];
                Bitmap logo = null;
                try {
                    InputStream in = new java.net.URL(url).openStream();
                    // decodeStream yields null for data it cannot decode, and any exception here
                    // also leaves logo null.
                    logo = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return logo;

        }
        return null;
    }

    @Override
    public void onPreExecute() {
        switch (this.mode) {
            default: {
                super.onPreExecute();
                break;
            }

            case 1: {
                super.onPreExecute();
                AppUtils.showToastResource((Context) target, R.string.purge_import_started);
                break;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (this.mode) {
            case 0: {
                File receivedFile = (File) result;

                PdfFragment fragment = (PdfFragment) target;
                try {
                    fragment.pdfView.loadFile(receivedFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }

            case 1: {
                Boolean success = (Boolean) result;

                super.onPostExecute(result);
                int message = R.string.purge_import_sd_failed;
                // Auto-unboxing picks the finished message for true and the SD-failure message for
                // false.
                if (success) {
                    message = R.string.purge_import_finished;
                }
                AppUtils.showToastResource((Context) target, message);
                break;
            }

            case 2: {
                Bitmap v = (Bitmap) result;

                // The cast sits inside the try, so a wrong or null target is caught and printed
                // instead of crashing.
                try {
                    ((ImageView) target).setImageBitmap(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

        }
    }

    @Override
    public void onCancelled(Object result) {
        switch (this.mode) {
            default: {
                super.onCancelled(result);
                break;
            }
        }
    }
}
