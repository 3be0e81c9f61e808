/*
 * Action mode shown for a text selection in ReaderFragment's web view. It offers audio, highlight
 * and text annotations and copying. Each action runs JavaScript through the presenter's
 * ReaderHolder to ask the page for the selection's annotation data. When the fragment's
 * annotationData is locked, text and audio annotations go through requestAnnotation at the stored
 * webView and selectionX/selectionY instead, and highlight and copy are hidden. The fragment's
 * actionMode field mirrors the mode's lifetime.
 */
package app.reader2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import app.model.AnnotationType;
import app.reader.http.ReaderHolder;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.Objects;

public final class TextSelectionCallback implements ActionMode.Callback {
    public final ReaderFragment fragment;
    /**
     * Not set in this class; these three fields are read only on the locked path for text and
     * audio annotations.
     */
    public WebView webView;
    public int selectionX;
    public int selectionY;

    public TextSelectionCallback(ReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Objects.toString(mode);
        Objects.toString(item);

        switch (item.getItemId()) {
            case R.id.menu_add_audio_annotation:
                // Recording needs RECORD_AUDIO. Without it, the fragment asks with request code 1
                // and the mode is left open.
                if (ContextCompat.checkSelfPermission(fragment.getContext(),
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    addAudioAnnotation();
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                }
                break;
            case R.id.menu_add_highlight_annotation:
                fragment.readerPresenter.webView.getClass();
                // The type goes in as a quoted string argument, and the page passes the
                // selection's annotation to window.LauncherUI.onNewAnnotationData.
                fragment.readerPresenter.webView.evaluate("window.LauncherUI" +
                        ".onNewAnnotationData(ReadiumSDK.annotations" +
                        ".requestAnnotationForSelection(), \"" +
                        AnnotationType.HIGHLIGHT + "\");");
                mode.finish();
                break;
            case R.id.menu_add_text_annotation:
                // Locked content uses the stored coordinates rather than the page's selection API.
                if (fragment.annotationData != null && fragment.annotationData.locked) {
                    fragment.readerPresenter.webView.requestAnnotation(webView, selectionX,
                            selectionY, AnnotationType.TEXT.toString());
                } else {
                    ReaderHolder holder = fragment.readerPresenter.webView;
                    String type = AnnotationType.TEXT.toString();
                    holder.evaluate("window.LauncherUI" +
                            ".onNewAnnotationData(ReadiumSDK.annotations" +
                            ".requestAnnotationForSelection(), \"" +
                            type + "\");");
                }
                mode.finish();
                break;
            case R.id.menu_copy_selection:
                // On locked content nothing is copied, but the mode still closes.
                if (fragment.annotationData == null || !fragment.annotationData.locked) {
                    fragment.readerPresenter.webView.evaluate("window.LauncherUI.onCopyText(" +
                            "JSON.parse(ReadiumSDK.annotations" +
                            ".requestAnnotationForSelection()).annotatedText)");
                }
                mode.finish();
                break;
            default:
                // Returning false tells the system the item was not handled here.
                return false;
        }

        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Objects.toString(mode);
        Objects.toString(menu);

        fragment.actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.action_mode_annotation_menu, menu);
        // Locked content offers only the audio and text annotation items.
        if (fragment.annotationData != null && fragment.annotationData.locked) {
            menu.findItem(R.id.menu_add_highlight_annotation).setVisible(false);
            menu.findItem(R.id.menu_copy_selection).setVisible(false);
        }

        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        Objects.toString(mode);

        // Clearing actionMode lets addAudioAnnotation see later that no mode is left to finish.
        fragment.webView.clearFocus();
        fragment.actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        Objects.toString(mode);
        Objects.toString(menu);

        return false;
    }

    /**
     * Chooses the same locked or unlocked path as the text annotation, with the AUDIO type, then
     * closes the mode if one is still open.
     */
    public final void addAudioAnnotation() {
        ReaderFragment d = fragment;

        if (d.annotationData != null && d.annotationData.locked) {
            d.readerPresenter.webView.requestAnnotation(webView, selectionX, selectionY,
                    AnnotationType.AUDIO.toString());
        } else {
            ReaderHolder holder = d.readerPresenter.webView;
            String type = AnnotationType.AUDIO.toString();
            holder.evaluate("window.LauncherUI" +
                    ".onNewAnnotationData(ReadiumSDK.annotations" +
                    ".requestAnnotationForSelection(), \"" +
                    type + "\");");
        }

        // actionMode is null once the mode is destroyed, so this check skips finishing a mode that
        // has already ended.
        if (d.actionMode != null) {
            d.actionMode.finish();
        }
    }
}
