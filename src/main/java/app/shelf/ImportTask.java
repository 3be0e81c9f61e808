/*
 * Import task whose UI callbacks reach the activity through the retained ImportFragment instead of
 * holding the activity itself. Each callback reads fragment.host when it runs and does nothing
 * when host is null, as it is between onDetach and the next onAttach. Otherwise it casts host to
 * ImportActivity to drive the progress bar, progress updates and the final result.
 */
package app.shelf;

import android.content.Context;

import fr.pelnodex.pubreader.presentation.view.activity.ImportActivity;
import app.download2.BookImportTask;
import app.download2.ImportTaskResult;

public final class ImportTask extends BookImportTask {
    public final int mode;
    public final ImportFragment fragment;

    public ImportTask(final ImportFragment fragment, final Context context, final int mode) {
        super(context);
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onPreExecute() {
        if(this.fragment.host != null) {
            ((ImportActivity) this.fragment.host).progressBar.setIndeterminate(false);
        }
    }

    @Override
    public final void onProgressUpdate(final ImportTaskResult... pubItems) {
        super.onProgressUpdate(pubItems);
        if(this.fragment.host != null) {
            // Only the first reported result is forwarded; any further varargs are ignored.
            final ImportTaskResult pubItem = pubItems[0];
            ((ImportActivity) this.fragment.host).updateProgress(pubItem);
        }
    }

    @Override
    public final void onPostExecute(final Void result) {
        super.onPostExecute2(result);
        if(this.fragment.host != null) {
            ((ImportActivity) this.fragment.host).showResult();
        }
    }
}
