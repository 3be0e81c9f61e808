package app.reader2;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v4.os.ResultReceiver;

import androidx.media.MediaBrowserServiceCompat;

import app.common.CallbackPair;
import app.media.SwatchClickListener;
import app.menu.CascadingPopup;
import app.menu.MenuEntry;
import app.menu.MenuTree;
import app.menu.SubmenuInfo;
import app.reader.http.ReaderHolder;
import app.session.ClientRecord;
import app.shelf.LoadingFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

// One runnable for several deferred actions; mode selects which one runs.
public final class BrowserRunnable implements Runnable {
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final int mode;

    public BrowserRunnable(LoadingFragment target, String p0, ArrayList p1, String p2, int mode) {
        this.mode = mode;
        this.target = target;
        this.firstArg = p0;
        this.secondArg = p1;
        this.thirdArg = p2;
    }



    @Override
    public final void run() {
        switch (this.mode) {
            // Modes 0 and 1 forward fetched annotations to the host callbacks of an
            // ArticleFragment or a BookFragment.
            case 0:
                ((ArticleFragment) this.target).callbacks.onAnnotationsFetched((String) this.firstArg, (ArrayList) this.secondArg, (String) this.thirdArg);
                return;
            case 1:
                AnnotationCallbacks annotationCallbacks = ((BookFragment) this.target).hostListener;
                annotationCallbacks.onAnnotationsFetched((String) this.firstArg, (ArrayList) this.secondArg, (String) this.thirdArg);
                return;
            case 2:
                SubmenuInfo submenuInfo = (SubmenuInfo) this.firstArg;
                if (submenuInfo != null) {
                    ReaderHolder readerHolder = (ReaderHolder) this.target;
                    ((CascadingPopup) readerHolder.menuPopup).closeImmediately = true;
                    submenuInfo.menu.close(false);
                    ((CascadingPopup) readerHolder.menuPopup).closeImmediately = false;
                }
                MenuEntry menuEntry = (MenuEntry) this.thirdArg;
                if (menuEntry.isEnabled() && menuEntry.hasSubMenu()) {
                    ((MenuTree) this.secondArg).performAction(menuEntry, null, 4);
                    return;
                }
                return;
            case 3:
                IBinder binder = ((Messenger) ((SwatchClickListener) this.thirdArg).target).getBinder();
                SwatchClickListener swatchClickListener = (SwatchClickListener) this.target;
                // A client whose binder is not registered is ignored.
                ClientRecord clientRecord = (ClientRecord) ((MediaBrowserServiceCompat) swatchClickListener.target).k.getOrDefault(binder, null);
                if (clientRecord != null) {
                    ((MediaBrowserServiceCompat) swatchClickListener.target).getClass();
                    String onMediaIdReceived = (String) this.firstArg;
                    IBinder callbackToken = (IBinder) this.secondArg;
                    HashMap hashMap = clientRecord.subscriptions;
                    // A null token removes the whole subscription for this media id.
                    if (callbackToken == null) {
                        hashMap.remove(onMediaIdReceived);
                        return;
                    }
                    List list = (List) hashMap.get(onMediaIdReceived);
                    if (list != null) {
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            // Compared by reference, so only that exact callback token is removed.
                            if (callbackToken == ((CallbackPair) it.next()).first) {
                                it.remove();
                            }
                        }
                        // Once no callbacks remain, the media id entry is removed too.
                        if (list.size() == 0) {
                            hashMap.remove(onMediaIdReceived);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                IBinder binder2 = ((Messenger) ((SwatchClickListener) this.firstArg).target).getBinder();
                SwatchClickListener swatchClickListener2 = (SwatchClickListener) this.target;
                ClientRecord clientRecord2 = (ClientRecord) ((MediaBrowserServiceCompat) swatchClickListener2.target).k.getOrDefault(binder2, null);
                if (clientRecord2 != null) {
                    ((MediaBrowserServiceCompat) swatchClickListener2.target).getClass();
                    ResultReceiver cb = (ResultReceiver) this.secondArg;
                    // Result code -1 is sent with no data.
                    cb.send(-1, null);
                    return;
                }
                Objects.toString((Bundle) this.thirdArg);
                return;
        }
    }

    public BrowserRunnable(ReaderHolder readerHolder, SubmenuInfo submenuInfo, MenuEntry menuEntry, MenuTree menuTree) {
        this.mode = 2;
        this.target = readerHolder;
        this.firstArg = submenuInfo;
        this.thirdArg = menuEntry;
        this.secondArg = menuTree;
    }


    public BrowserRunnable(SwatchClickListener swatchClickListener, SwatchClickListener swatchClickListener2, String str, IBinder iBinder) {
        int i = 3;
        this.mode = i;
        this.target = swatchClickListener;
        this.thirdArg = swatchClickListener2;
        this.firstArg = str;
        this.secondArg = iBinder;
    }


    public BrowserRunnable(SwatchClickListener swatchClickListener, SwatchClickListener swatchClickListener2, String str, Bundle bundle, ResultReceiver resultReceiverWrapper) {
        super();
        int i = 4;
        this.mode = i;
        this.target = swatchClickListener;
        this.firstArg = swatchClickListener2;
        this.thirdArg = bundle;
        this.secondArg = resultReceiverWrapper;
    }

}
