package app.download2;

import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric's context, with two things of a device that the book jobs need
 * (use with @Config(shadows = DeviceContext.class)):
 * - Ordered broadcasts. Robolectric sets the receiver's pending result when an ordered broadcast
 *   is sent and runs the receiver later on the main looper, so two of them sent to one receiver
 *   before the looper runs (the download service sends one per progress step) finish the same
 *   result twice. Android delivers them one after the other; with one receiver per action and no
 *   result read back, that is what a plain broadcast does.
 * - A removable storage (SD card): Robolectric lists one external files folder only. After
 *   insertSdCard(), getExternalFilesDirs lists a second one, mounted.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DeviceContext extends ShadowContextImpl {
    /**
     * Static, so every context shadow of the test sees it; the resetter clears it between tests.
     */
    private static File sdCard;

    /** Mounts a removable storage; returns the app's files folder on it. */
    public static File insertSdCard() {
        File root = ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        sdCard = root;
        return root;
    }

    @Resetter
    public static void reset() {
        // Keeps Robolectric's own reset of the context shadow.
        ShadowContextImpl.reset();
        sdCard = null;
    }

    @Override
    @Implementation
    protected void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        // Receivers get a plain broadcast: no result can be set or read back, and delivery is not
        // chained.
        sendBroadcast(intent, receiverPermission);
    }

    @Override
    @Implementation
    protected File[] getExternalFilesDirs(String type) {
        // The primary folder stays first; only the second entry is the removable storage.
        File primary = getExternalFilesDir(type);
        if (sdCard == null) {
            return new File[] {primary};
        }
        // Same per-app layout as on the primary storage, created here because the system creates
        // these folders when they are listed.
        File files = new File(sdCard, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files");
        // A null type means the files folder itself.
        if (type != null) {
            files = new File(files, type);
        }
        files.mkdirs();
        return new File[] {primary, files};
    }
}
