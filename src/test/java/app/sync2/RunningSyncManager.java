package app.sync2;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * A stand-in for Android's sync manager, used by the tests and the start command: Robolectric
 * records ContentResolver.requestSync and runs nothing. This one does what the system does with a
 * request for a syncable account: once the caller's work on the main thread is done and the network is up, it binds the
 * app's service of the "android.content.SyncAdapter" action and starts the sync through the
 * adapter's binder, which runs onPerformSync on a thread of its own; a request that comes while a
 * sync runs is started again after it. Results are kept per account.
 */
@Implements(ContentResolver.class)
public class RunningSyncManager extends ShadowContentResolver {
    /**
     * Both are written from onFinished, on the adapter's own thread, hence the concurrent types.
     */
    private static final Map<Account, SyncResult> RESULTS = new ConcurrentHashMap<>();
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static Object application;
    private static IBinder binder;

    /**
     * Robolectric does not reset the state of a shadow given in @Config: it starts again with each
     * test's application. The app keeps its adapter in a static field, bound to the application
     * that made it: the new application gets a new one.
     */
    private static synchronized void forApplication() {
        // Compared by identity: a new application object means a new test.
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            RESULTS.clear();
            PENDING.set(0);
            // Drops the adapter made for the previous application; otherwise syncs would run
            // against that application.
            fr.pelnodex.pubreader.core.sync.SyncService.syncAdapter = null;
            binder = null;
        }
    }

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        // Kept so that Robolectric still records the request for its own queries.
        ShadowContentResolver.requestSync(account, authority, extras);
        forApplication();
        // A null or non-syncable account runs nothing and leaves PENDING alone, so isIdle stays
        // true.
        if (account == null || ContentResolver.getIsSyncable(account, authority) <= 0) {
            return;
        }
        // Counted before posting, so isIdle turns false at once rather than when the post runs.
        PENDING.incrementAndGet();
        // Copied now, so later changes to the caller's bundle don't reach the sync that runs
        // later.
        Bundle copy = new Bundle(extras);
        new Handler(Looper.getMainLooper()).post(() -> start(account, authority, copy));
    }

    /** The result of the last sync of the account that finished, or null. */
    public static SyncResult lastResult(Account account) {
        forApplication();
        return RESULTS.get(account);
    }

    /** True when every sync asked for has finished. */
    public static boolean isIdle() {
        forApplication();
        return PENDING.get() == 0;
    }

    private static void start(Account account, String authority, Bundle extras) {
        NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Offline, the start is retried every 200 ms. PENDING stays up, so isIdle is false for as
        // long as there is no network.
        if (network == null || !network.isConnected()) {
            // The system waits for the network.
            new Handler(Looper.getMainLooper()).postDelayed(() -> start(account, authority, extras), 200);
            return;
        }
        // The application at start. A sync that finishes after the next test has begun is dropped
        // in onFinished.
        Object startedFor = application;
        try {
            ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(bind());
            if (adapter == null) {
                // With no adapter service, the request counts as done.
                PENDING.decrementAndGet();
                return;
            }
            // The adapter only takes requests from the system.
            int uid = android.os.Binder.getCallingUid();
            // Restored in finally, even when startSync throws.
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            try {
                adapter.startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        if (startedFor != application) {
                            return;
                        }
                        if (result.syncAlreadyInProgress) {
                            // One sync at a time: the system runs this one after the other.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> start(account, authority, extras), 100);
                            return;
                        }
                        // Stored before the decrement, so a caller that sees isIdle true also
                        // finds the result.
                        RESULTS.put(account, result);
                        PENDING.decrementAndGet();
                    }
                }, authority, account, extras);
            } finally {
                ShadowBinder.setCallingUid(uid);
            }
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private static IBinder bind() {
        // One binder per application; forApplication resets it.
        if (binder == null) {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = new Intent("android.content.SyncAdapter").setPackage(context.getPackageName());
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
            if (services.isEmpty()) {
                return null;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
                Service service = Robolectric.buildService(type, intent).create().get();
                binder = service.onBind(intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return binder;
    }
}
