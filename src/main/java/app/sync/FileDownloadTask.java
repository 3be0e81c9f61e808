package app.sync;

import androidx.fragment.app.FragmentActivity;

import app.annotation.AnnotationRepository;
import app.annotation.ConfigStore;
import app.download2.DownloadTask;
import app.callbacks2.ClickCallback;

import java.io.File;

/**
 * Kind 0 stores a downloaded audio file under a time-based name; any other kind uses the
 * current annotation's local id.
 */
public final class FileDownloadTask extends DownloadTask {
    public final int kind;
    public final AnnotationSync annotationSync;
    public final ClickCallback listener;

    public FileDownloadTask(AnnotationSync annotationSync, FragmentActivity activity, ClickCallback listener, int kind) {
        super(activity, false);
        this.kind = kind;
        this.annotationSync = annotationSync;
        this.listener = listener;
    }

    @Override
    public final void onPostExecute(File o) {
        switch (kind) {
            case 0:
                {
                    File file = (File) o;
                    super.onPostExecute(file);
                    AnnotationSync sync = annotationSync;
                    // A null file means the download failed, so the sync skips to the next item.
                    if (file != null) {
                        // Stored under a new annotation id, which names the file too
                        String name = AnnotationRepository.newAnnotationId(sync.epubId);
                        AnnotationSync.copyAudioFile(sync, file, name, new ConfigStore(this, name, 5, false));
                    } else {
                        sync.processNext(listener);
                    }
                    return;
                }
            default:
                {
                    File file = (File) o;
                    // The base class handles the result before the file is stored.
                    super.onPostExecute(file);
                    AnnotationSync sync = annotationSync;
                    if (file != null) {
                        AnnotationSync.copyAudioFile(sync, file, sync.current.id,
                                new com.google.gson.internal.f_2(3, this));
                    } else {
                        sync.processNext(listener);
                    }
                    return;
                }
        }
    }
}
