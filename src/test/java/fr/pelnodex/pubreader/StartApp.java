package fr.pelnodex.pubreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.download2.DeviceContext;
import app.download2.FetchingDownloadManager;
import app.download2.FolderDocumentsProvider;
import app.download2.ShelfFixture;
import app.reader2.CountingPdfRenderer;
import app.sync2.RunningSyncManager;

import backoffice.BackOfficeServer;
import backoffice.SampleData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): runs the app under Robolectric the way Android does. Starts the
 * back-office stand-in on 127.0.0.1 with the sample data folder, lets Robolectric create
 * PubReaderApp from the manifest, launches the activity of the MAIN/LAUNCHER filter, follows the
 * activities it starts, runs the steps given in -Dpubreader.steps, and writes what each screen shows
 * (a PNG and a dump of the visible views and texts) and the log under target/start/ (or -Dpubreader.out).
 *
 * Steps (comma separated; @FILE stands for the steps of that file, one a line, # starting a
 * comment line): wait:MS; click:ID; text:ID=VALUE; enter:ID (the keyboard's action key in that
 * field); menu:ID (an item of the activity's options menu; menu:home opens the drawer);
 * tap:TEXT (the view showing that text or described by it, or the list item or clickable view that
 * holds it); dialog:positive|negative|neutral (a button of the alert shown, if one is);
 * result:ok|cancel (the answer of the other app the app last asked, e.g. a folder picker);
 * result:ok=FOLDER (a folder picker's answer: that folder, relative to the output folder, served by
 * FolderDocumentsProvider);
 * link:URI (a VIEW intent to the app); js:NAME.METHOD=ARG|ARG (a call that the page makes to the
 * interface NAME that the app gave the WebView shown); loaded (the WebView shown has loaded its
 * page); sdcard (a removable storage is mounted); back. IDs are resource names of the app's R.id
 * (or of android.R.id), ID#N the Nth view of that id shown; click, text and tap look in the popup
 * or the dialog shown, if any, then in the activity. The services that the app starts run as
 * Android runs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FetchingDownloadManager.class, RunningSyncManager.class, DeviceContext.class, CountingPdfRenderer.class})
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final File OUT = new File(System.getProperty("pubreader.out", "target/start"));
    private static BackOfficeServer server;
    private static File data;
    private int screen;
    /** The last intent the app sent to another app (a picker): result: answers it. */
    private Intent pending;
    /** The last toast written in a screen's dump. */
    private Toast toast;
    /** The activities started, the one shown on top. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @BeforeClass
    public static void startServer() throws IOException {
        OUT.mkdirs();
        data = new File(System.getProperty("pubreader.data", new File(OUT, "data").getPath()));
        // users.json marks a data folder that was already written; an existing one, edits
        // included, is kept across runs.
        if (!new File(data, "users.json").exists()) {
            SampleData.write(data);
        }
        // Port 0 unless -Dpubreader.port is given; the URL in use is read back from getBaseUrl.
        server = new BackOfficeServer(data, Integer.getInteger("pubreader.port", 0));
        server.start();
        // Must be set before the application is created, which reads it at start.
        System.setProperty("pubreader.baseUrl", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Null when startServer failed before creating it.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void run() throws Exception {
        // The search indexes are written only when the first book has none.
        if (!new File(data, "books/" + SampleData.BOOKS[0] + "/search-1.db").exists()) {
            SampleData.writeSearchIndexes(data);
        }
        File imports = new File(OUT, "import");
        // list() returns null when the folder doesn't exist.
        String[] held = imports.list();
        // Seeded only when empty, so files put there by hand stay.
        if (held == null || held.length == 0) {
            // The folder that import.steps picks (README): a package of the second book, and a broken one.
            ShelfFixture.data = data;
            ShelfFixture.jdp(new File(imports, "book.jdp"), SampleData.BOOKS[1], "book.epub", "2024-09-01T08:00:00GMT", true);
            Files.write(new File(imports, "broken.jdp").toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        }
        // Robolectric's media player decodes nothing: each sound plays as ten seconds long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // The launcher intent gets the resolved class, since launch needs an explicit component.
        Activity current = follow(launch(main.setClassName(app, launcher.activityInfo.name)));
        String steps = System.getProperty("pubreader.steps", "");
        List<String> list = new ArrayList<>();
        // An empty property splits to one empty step, which runSteps skips. @FILE paths are
        // relative to the working folder.
        for (String part : steps.split(",")) {
            list.addAll(part.startsWith("@") ? Files.readAllLines(new File(part.substring(1)).toPath()) : List.of(part));
        }
        // The log is written even when a step throws.
        try {
            runSteps(list, current, app);
        } finally {
            Files.write(new File(OUT, "log.txt").toPath(), logText().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void runSteps(List<String> list, Activity current, Application app) throws Exception {
        for (String step : list) {
            step = step.trim();
            if (step.isEmpty() || step.startsWith("#")) {
                continue;
            }
            log("step " + step);
            if (step.startsWith("wait:")) {
                idle(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("click:")) {
                find(current, step.substring(6)).performClick();
            } else if (step.startsWith("text:")) {
                // Limit 2, so the value may contain '='. With no '=', pair[1] throws.
                String[] pair = step.substring(5).split("=", 2);
                ((EditText) find(current, pair[0])).setText(pair[1]);
            } else if (step.startsWith("dialog:")) {
                // Any word other than positive or negative picks the neutral button.
                int which = step.endsWith("positive") ? DialogInterface.BUTTON_POSITIVE
                        : step.endsWith("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The AppCompat dialog is not an android.app.AlertDialog, hence two branches. With
                // no dialog shown, the step does nothing.
                if (dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing()) {
                    ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
                } else if (dialog instanceof AlertDialog && dialog.isShowing()) {
                    ((AlertDialog) dialog).getButton(which).performClick();
                }
            } else if (step.startsWith("link:")) {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(step.substring(5))).setPackage(app.getPackageName());
                ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
                current = launch(view.setClassName(app, target.activityInfo.name));
            } else if (step.startsWith("result:") && pending != null) {
                // Only reached when an answer is pending; otherwise result: steps are ignored. 10
                // is the length of "result:ok=", and the rest is the folder relative to OUT.
                Shadows.shadowOf(current).receiveResult(pending, step.startsWith("result:ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        step.startsWith("result:ok=") ? picked(OUT.toPath().resolve(step.substring(10)).toFile()) : null);
                pending = null;
            } else if (step.startsWith("menu:")) {
                Shadows.shadowOf(current).clickMenuItem(id(step.substring(5)));
            } else if (step.startsWith("js:")) {
                // Limit 2 keeps any '=' inside the arguments. Splitting with -1 keeps empty
                // trailing arguments, so "a|" gives two. With no '=', the method gets no
                // arguments.
                String[] call = step.substring(3).split("=", 2);
                // The step needs a dot: with none, dot is -1 and substring throws.
                int dot = call[0].indexOf('.');
                call(Shadows.shadowOf(webView(current.getWindow().getDecorView())).getJavascriptInterface(call[0].substring(0, dot)),
                        call[0].substring(dot + 1), call.length > 1 ? call[1].split("\\|", -1) : new String[0]);
            } else if (step.startsWith("tap:")) {
                View shown = find(current, null, step.substring(4));
                // When nothing matches, tap(null) below does nothing, because its loop starts at
                // null.
                if (shown == null) {
                    log("nothing shows " + step.substring(4));
                }
                tap(shown);
            } else if (step.startsWith("enter:")) {
                TextView field = (TextView) find(current, step.substring(6));
                // The mask keeps only the action part of imeOptions.
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
            } else if (step.equals("sdcard")) {
                DeviceContext.insertSdCard();
            } else if (step.equals("loaded")) {
                WebView page = webView(current.getWindow().getDecorView());
                Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());
            } else if (step.equals("back")) {
                current.onBackPressed();
            }
            // After every step, even one that matched nothing, new activities are followed and the
            // screen is recorded.
            current = follow(current);
        }
    }

    /** The view of that id in the popup or the dialog shown, else in the activity. */
    private static View find(Activity activity, String name) {
        return find(activity, name, null);
    }

    /** The view of that id (or, with no id, showing that text) in the popup or the dialog shown, else in the activity. */
    private static View find(Activity activity, String name, String text) {
        for (View root : windows(activity)) {
            if (root == null) {
                continue;
            }
            // Text is looked up among the shown views first, then among all views, before moving
            // on to the next window.
            View view = name != null ? nth(root, name) : withText(root, text, true);
            if (view == null && name == null) {
                view = withText(root, text, false);
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** What the user sees, topmost first: the popup shown, the dialog shown (each null if none), the activity. */
    private static View[] windows(Activity activity) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A hidden popup or dialog gives null, and callers skip it.
        return new View[] {popup != null && popup.isShowing() ? popup.getContentView() : null,
                dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null, activity.getWindow().getDecorView()};
    }

    /** The views under that view (itself included) that are wanted, in the order of the screen's tree. */
    private static List<View> views(View view, Predicate<View> wanted, List<View> found) {
        // Depth first, parent before children, so the first match is the one highest in the tree.
        if (wanted.test(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), wanted, found);
        }
        return found;
    }

    /** ID, or ID#N for the Nth view of that id shown (the first by default). */
    private static View nth(View root, String name) {
        String[] parts = name.split("#");
        int id = id(parts[0]);
        List<View> found = views(root, view -> view.getId() == id && shown(view), new ArrayList<>());
        // N counts from 1. Out of range gives null; hidden views are not counted.
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) - 1 : 0;
        return index < found.size() ? found.get(index) : null;
    }

    /** Whether the view and the views that hold it are visible. */
    private static boolean shown(View view) {
        // The walk stops at the root, whose parent is not a View.
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** The view showing that text or described by it (the drawer's button), among the shown views or all. */
    private static View withText(View root, String text, boolean shown) {
        List<View> found = views(root, view -> {
            // A TextView matches on its text only, and other views on their content description;
            // the whole string must be equal.
            CharSequence said = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            return (!shown || shown(view)) && said != null && said.toString().equals(text);
        }, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    /** Clicks the view, or the list item or the clickable view that holds it. */
    private static void tap(View view) {
        for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
            // A direct child of an AdapterView is an item, so it gets an item click rather than
            // performClick.
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            // Otherwise the first clickable view going up is clicked; if there is none, nothing
            // happens.
            if (target.isClickable()) {
                target.performClick();
                return;
            }
        }
    }

    /** The WebView shown under that view. */
    private static WebView webView(View root) {
        // Returns null when no WebView is shown.
        List<View> found = views(root, view -> view instanceof WebView && view.isShown(), new ArrayList<>());
        return found.isEmpty() ? null : (WebView) found.get(0);
    }

    /** Calls the page's interface method of that name and count of arguments, given as text. */
    private static void call(Object target, String name, String[] args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            // Only methods the page could call are used: @JavascriptInterface, with a matching
            // name and argument count. The first match runs.
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && method.isAnnotationPresent(JavascriptInterface.class)) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    // boolean and int arguments are parsed, and any other type gets the text as
                    // is. A non-number for an int throws.
                    values[i] = type == boolean.class ? Boolean.valueOf(args[i]) : type == int.class ? Integer.valueOf(args[i]) : args[i];
                }
                method.invoke(target, values);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A folder picker's answer: the tree of that folder, served by FolderDocumentsProvider. */
    private static Intent picked(File folder) {
        return new Intent().setData(FolderDocumentsProvider.serve(folder, folder.listFiles()));
    }

    /** Starts the activity of that intent over the one shown, which stops (or ends, if it is finishing). */
    private Activity launch(Intent intent) throws ClassNotFoundException {
        if (!stack.isEmpty()) {
            // A finishing top activity is destroyed rather than kept under the new one.
            if (stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
            } else {
                stack.peek().pause().stop();
            }
        }
        // The intent must name its class.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
        return stack.peek().get();
    }

    /** Ends the activities that finished and hands their result to the one under them, which comes back. */
    private Activity back(Activity activity) {
        // Several activities may finish in a row; the bottom one is never popped.
        while (activity.isFinishing() && stack.size() > 1) {
            ActivityController<? extends Activity> ended = stack.pop();
            ended.pause().stop().destroy();
            ActivityController<? extends Activity> under = stack.peek();
            try {
                // receiveResult throws when the ended activity was not started for a result.
                Shadows.shadowOf(under.get()).receiveResult(ended.getIntent(), Shadows.shadowOf(ended.get()).getResultCode(),
                        Shadows.shadowOf(ended.get()).getResultIntent());
            } catch (RuntimeException notForResult) {
                // it was not started for a result
            }
            activity = under.restart().resume().get();
            log("back to " + activity.getClass().getSimpleName());
        }
        return activity;
    }

    /** Records the screen, then each activity the app starts from it, until it starts none. */
    private Activity follow(Activity activity) throws Exception {
        // Lets the app's posted work and the services it starts run first.
        idle(2000);
        activity = back(activity);
        record(activity);
        // At most 10 hops, so activities that keep starting others can't loop forever.
        for (int hops = 0; hops < 10; hops++) {
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // With no component or another package, the intent is for another app. It is kept for
            // result: and following stops.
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

    /**
     * Runs the main looper for that long (the app's background threads post back to it), and the
     * services that the app starts meanwhile.
     */
    private static void idle(long millis) throws Exception {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        Application app = RuntimeEnvironment.getApplication();
        // Steps of 50 ms of both looper time and real time, since background threads run on the
        // real clock and post back.
        for (long waited = 0; waited < millis; waited += 50) {
            looper.idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // At most one started service per step, and only the app's own.
            Intent start = Shadows.shadowOf(app).getNextStartedService();
            if (start != null && start.getComponent() != null && start.getComponent().getPackageName().equals(app.getPackageName())) {
                log("service " + start);
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(start.getComponent().getClassName());
                // The startId is the elapsed milliseconds, so it differs from step to step within
                // one idle call.
                Robolectric.buildService(type, start).create().startCommand(0, (int) waited);
            }
        }
    }

    private void record(Activity activity) throws IOException {
        // For example, the third screen, a ShelfActivity with a dialog shown, is
        // "03-ShelfActivity-dialog".
        String name = String.format("%02d-%s", ++screen, activity.getClass().getSimpleName());
        View[] windows = windows(activity);
        name += (windows[1] != null ? "-dialog" : "") + (windows[0] != null ? "-popup" : "");
        // The topmost window is the one dumped and drawn.
        View root = windows[0] != null ? windows[0] : windows[1] != null ? windows[1] : windows[2];
        try (PrintWriter dump = new PrintWriter(new File(OUT, name + ".txt"), "UTF-8")) {
            dump(root, "", dump);
            // Compared by identity, so each toast is written once, in the first dump after it
            // shows.
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                dump.println("Toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
        }
        // A root that is not laid out has zero size, and createBitmap throws on that.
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
        // Invisible and gone views are left out, along with everything they hold.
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
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            line.append(" (").append(((AdapterView<?>) view).getAdapter().getCount()).append(" items)");
        }
        if (view instanceof WebView) {
            line.append(" ").append(Shadows.shadowOf((WebView) view).getLastLoadedUrl())
                    .append(" js: ").append(Shadows.shadowOf((WebView) view).getLastEvaluatedJavascript());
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
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // The app's own id comes first, then android's; the result is 0 if neither has it.
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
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
