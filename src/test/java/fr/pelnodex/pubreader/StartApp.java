package fr.pelnodex.pubreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import app.download2.DeviceContext;
import app.download2.FetchingDownloadManager;
import app.sync2.RunningSyncManager;

import backoffice.BackOfficeServer;
import backoffice.SampleData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): runs the app under Robolectric the way Android does. Starts the
 * back-office stand-in on 127.0.0.1 with the sample data folder, lets Robolectric create
 * PubReaderApp from the manifest, launches the activity of the MAIN/LAUNCHER filter, follows the
 * activities it starts, runs the steps given in -Dpubreader.steps, and writes what each screen shows
 * (a PNG and a dump of the visible views and texts) and the log under target/start/.
 *
 * Steps (comma separated): wait:MS, click:ID, text:ID=VALUE, link:URI (a VIEW intent to the app),
 * dialog:positive|negative|neutral (a button of the dialog shown), result:ok|cancel (the answer of
 * the other app the app last asked, e.g. a folder picker), back. IDs are resource names of
 * the app's R.id; click and text look in the dialog shown, if any, then in the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FetchingDownloadManager.class, RunningSyncManager.class, DeviceContext.class})
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final File OUT = new File("target/start");
    private static BackOfficeServer server;
    private static File data;
    private int screen;
    /** The last intent the app sent to another app (a picker): result: answers it. */
    private Intent pending;

    @BeforeClass
    public static void startServer() throws IOException {
        OUT.mkdirs();
        data = new File(System.getProperty("pubreader.data", new File(OUT, "data").getPath()));
        if (!new File(data, "users.json").exists()) {
            SampleData.write(data);
        }
        server = new BackOfficeServer(data, Integer.getInteger("pubreader.port", 0));
        server.start();
        System.setProperty("pubreader.baseUrl", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void run() throws Exception {
        if (!new File(data, "books/" + SampleData.BOOKS[0] + "/search-1.db").exists()) {
            SampleData.writeSearchIndexes(data);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Activity current = follow(launch(main.setClassName(app, launcher.activityInfo.name)));
        for (String step : System.getProperty("pubreader.steps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            log("step " + step);
            if (step.startsWith("wait:")) {
                idle(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("click:")) {
                find(current, step.substring(6)).performClick();
            } else if (step.startsWith("text:")) {
                String[] pair = step.substring(5).split("=", 2);
                ((EditText) find(current, pair[0])).setText(pair[1]);
            } else if (step.startsWith("dialog:")) {
                int which = step.endsWith("positive") ? DialogInterface.BUTTON_POSITIVE
                        : step.endsWith("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                Dialog dialog = ShadowDialog.getLatestDialog();
                Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                        ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which) : ((AlertDialog) dialog).getButton(which);
                button.performClick();
            } else if (step.startsWith("link:")) {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(step.substring(5))).setPackage(app.getPackageName());
                ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
                current = launch(view.setClassName(app, target.activityInfo.name));
            } else if (step.startsWith("result:") && pending != null) {
                Shadows.shadowOf(current).receiveResult(pending,
                        step.endsWith("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                pending = null;
            } else if (step.equals("back")) {
                current.onBackPressed();
            }
            current = follow(current);
        }
        Files.write(new File(OUT, "log.txt").toPath(), logText().getBytes(StandardCharsets.UTF_8));
    }

    /** The view of that id in the dialog shown, else in the activity. */
    private static View find(Activity activity, String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id(name)) : null;
        return view != null ? view : activity.findViewById(id(name));
    }

    private Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Records the screen, then each activity the app starts from it, until it starts none. */
    private Activity follow(Activity activity) throws Exception {
        idle(2000);
        record(activity);
        for (int hops = 0; hops < 10; hops++) {
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(activity.getPackageName())) {
                log("asked the system for " + next + " (answer it with result:ok|cancel)");
                pending = next;
                break;
            }
            log("started " + next);
            activity = launch(next);
            idle(2000);
            record(activity);
        }
        return activity;
    }

    /** Runs the main looper for that long (the app's background threads post back to it). */
    private static void idle(long millis) throws InterruptedException {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (long waited = 0; waited < millis; waited += 50) {
            looper.idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void record(Activity activity) throws IOException {
        String name = String.format("%02d-%s", ++screen, activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            name += "-dialog";
            root = dialog.getWindow().getDecorView();
        }
        try (PrintWriter dump = new PrintWriter(new File(OUT, name + ".txt"), "UTF-8")) {
            dump(root, "", dump);
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(OUT, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
        log("screen " + name);
    }

    private static void dump(View view, String indent, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof Checkable) {
            line.append(((Checkable) view).isChecked() ? " [x]" : " [ ]");
        }
        out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static void log(String message) {
        System.out.println("[start] " + message);
    }

    private static String logText() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            text.append(item.type).append(' ').append(item.tag).append(": ").append(item.msg).append('\n');
            if (item.throwable != null) {
                text.append(android.util.Log.getStackTraceString(item.throwable));
            }
        }
        return text.toString();
    }
}
