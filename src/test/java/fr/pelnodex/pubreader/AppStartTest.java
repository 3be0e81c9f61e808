/*
 * Starts a back-office server over freshly written sample data once for the class and publishes
 * its address in the pubreader.baseUrl system property before Robolectric creates the application
 * from the manifest. The test checks that the launcher filter resolves to the splash screen and
 * that the app's setup used that address and received the server's key. It then runs the splash
 * screen, answers the first-start dialog and checks the hand-over to the shelf.
 */
package fr.pelnodex.pubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import app.download.AppContainer;
import app.util3.AccountPrefs;

import backoffice.BackOfficeServer;
import backoffice.SampleData;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;
import fr.pelnodex.pubreader.presentation.view.activity.SplashScreenActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** App start as Android runs it: PubReaderApp from the manifest, the launcher, then the shelf. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStartTest {
    /**
     * Shared by the class-level setup and teardown and by the test; it must be started before any
     * test method runs.
     */
    private static BackOfficeServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        File data = SampleData.write(Files.createTempDirectory("backoffice").toFile());
        // Port 0 is passed here, so the address actually in use is read back from getBaseUrl
        // rather than fixed.
        server = new BackOfficeServer(data, 0);
        server.start();
        System.setProperty("pubreader.baseUrl", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so test classes that run later in the same JVM do not inherit this server's
        // address.
        System.clearProperty("pubreader.baseUrl");
    }

    @Test
    public void launcherLeadsToTheShelfWithTheAppSetUp() throws Exception {
        PubReaderApp app = (PubReaderApp) RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertEquals(SplashScreenActivity.class.getName(), launcher.activityInfo.name);

        // The client points at the stand-in, and the crypto key it serves reaches the app.
        assertEquals(server.getBaseUrl(), AppContainer.imageLoader.config.target);
        // The key reaches the app from background work, so it is polled rather than asserted at
        // once.
        waitFor(() -> server.getCryptoKey().equals(AccountPrefs.secretSalt));
        assertNotNull(AppContainer.settings);
        assertNotNull(AppContainer.library);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, main).setup().get();
        // With the looper paused, posted work such as showing the dialog runs only when the looper
        // is idled.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // First start: where to keep imported books; "no" leaves the device and opens the shelf.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started intent instead of launching the activity, so the target
        // is read from it.
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(ShelfActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Polls at most 100 times, each advancing the main looper 50 ms and sleeping 50 ms of real
     * time so background threads can post back, which is about five seconds in all. The final
     * assert fails the test on timeout.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
