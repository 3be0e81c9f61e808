package app.shelf;

import android.accounts.Account;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.download.AppContainer;
import app.sync2.RunningSyncManager;

import backoffice.BackOfficeServer;
import backoffice.SampleData;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Test set-up of the sign-in and shelf tests: the back-office stand-in with the sample data, the
 * shelf launched as the splash screen opens it (it signs the demo account in by itself), and a
 * sign-in through the shelf's login view. Tests using it run with RunningSyncManager as a shadow.
 */
public final class ShelfSession {
    public static final String ACCOUNT_TYPE = "ean3133091123925.com.bordasnathan.bibliomanuels";
    /** The account the shelf signs in when nobody is signed in (androidx.activity.ActivityTask 13). */
    public static final String AUTO_DEMO = "sampleaccount";
    public static BackOfficeServer server;
    public static File data;
    public static ActivityController<ShelfActivity> controller;

    private ShelfSession() {
    }

    /** For @BeforeClass: before the app is created, so PubReaderApp points at the stand-in. */
    public static void startServer() throws IOException {
        data = SampleData.write(Files.createTempDirectory("backoffice").toFile());
        server = new BackOfficeServer(data, 0);
        server.start();
        // Set before the app is created, so the app reads the base URL of the server just started.
        System.setProperty("pubreader.baseUrl", server.getBaseUrl());
    }

    /** For @AfterClass. */
    public static void stopServer() {
        server.stop();
        // Cleared so that an app created by a later class doesn't point at this stopped server.
        System.clearProperty("pubreader.baseUrl");
    }

    /** Launches the shelf and waits for its own sign-in of the demo account and the sync after it. */
    public static ShelfActivity launchShelf() throws InterruptedException {
        controller = Robolectric.buildActivity(ShelfActivity.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)).setup();
        // The shelf signs the demo account in on its own, so this waits both for that account and
        // for a sync result for it.
        waitFor(() -> AppContainer.settings.isAuthenticated() && AUTO_DEMO.equals(AppContainer.settings.getAuthenticatedAccountName())
                && RunningSyncManager.lastResult(new Account(AUTO_DEMO, ACCOUNT_TYPE)) != null);
        waitFor(RunningSyncManager::isIdle);
        return controller.get();
    }

    /** For @After: the shelf goes (its sign-in thread stops), as when the user leaves it. */
    public static void closeShelf() {
        if (controller != null) {
            controller.pause().stop().destroy();
            // Null after destroy, so a second call does nothing.
            controller = null;
        }
    }

    /** Types the credentials in the shelf's login view and taps "sign in"; waits for the answer. */
    public static void signIn(ShelfActivity activity, String login, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.login_view_username)).setText(login);
        ((EditText) activity.findViewById(R.id.login_view_password)).setText(password);
        activity.findViewById(R.id.login_view_sign_in_button).performClick();
        // Waits for the sign-in answer, then for the sync that follows it.
        waitFor(() -> !AppContainer.settings.loading);
        waitFor(RunningSyncManager::isIdle);
    }

    /** The texts of the shown views of that id under root, in layout order. */
    public static List<String> shownTexts(View root, int id) {
        List<String> texts = new ArrayList<>();
        // A view that isn't VISIBLE hides its whole subtree, so none of its children are walked.
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Only TextViews with the id are read; a non-text view with the same id is skipped but its
        // children are still searched.
        if (root.getId() == id && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** Runs the main looper (where answers and broadcasts land) until condition holds, 10 s at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Real time: under Robolectric System.currentTimeMillis() follows the looper's clock.
        long end = System.nanoTime() + 10_000_000_000L;
        // Each turn advances the looper by 20 ms and also sleeps 20 ms of real time, so background
        // threads can answer; that is about 250 turns in 10 s.
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // One last idle, then the condition is checked again, so work finished on the last turn
        // still counts; on timeout this returns false.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
