package compat.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.reader.ReaderCallback;
import app.reader.http.ReaderHolder;

public final class CommitContentWrapper extends InputConnectionWrapper {

    public final ReaderCallback callback;

    public CommitContentWrapper(InputConnection ic, ReaderCallback callback) {
        // Passing false makes the wrapper non-mutable, so the wrapped connection stays fixed.
        super(ic, false);
        this.callback = callback;
    }

    @Override
    public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {

        ReaderHolder content = null;

        // Content is only wrapped on API 25 or higher; otherwise the callback receives null and
        // must handle it.
        if (info != null && Build.VERSION.SDK_INT >= 25) {
            content = new ReaderHolder(new ContentInfoApi25(info));
        }

        // If the callback consumes the content, the wrapped connection never sees it.
        if (callback.commitContent(content, flags, opts)) {
            return true;
        }

        return super.commitContent(info, flags, opts);
    }

}
