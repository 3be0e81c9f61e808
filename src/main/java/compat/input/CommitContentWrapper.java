/*
 * Wraps an InputConnection so that committed content goes to a listener first. The content reaches
 * the wrapped connection only if the listener returns false.
 */
package compat.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class CommitContentWrapper extends InputConnectionWrapper {

    public final InputConnectionCompat.OnCommitContentListener callback;

    public CommitContentWrapper(InputConnection ic, InputConnectionCompat.OnCommitContentListener callback) {
        // Passing false makes the target fixed, so setTarget cannot swap it later.
        super(ic, false);
        this.callback = callback;
    }

    @Override
    public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {

        // This stays null when info is null or the API level is below 25, so the listener may
        // receive null content.
        InputContentInfoCompat content = null;

        if (info != null && Build.VERSION.SDK_INT >= 25) {
            content = InputContentInfoCompat.wrap(info);
        }

        // A true result consumes the commit. A false result passes the original, unwrapped
        // arguments to the wrapped connection.
        if (callback.onCommitContent(content, flags, opts)) {
            return true;
        }

        return super.commitContent(info, flags, opts);
    }

}
