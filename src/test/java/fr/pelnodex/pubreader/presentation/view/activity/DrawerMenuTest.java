/*
 * Drives the shelf's drawer menu under Robolectric against a local back-office server, with the
 * main looper paused and RunningSyncManager shadowed. The class setup adds two linked teacher
 * accounts to the server's users file and restarts the server so it loads them, then points the
 * app at the new server through a system property. Each test launches the shelf and opens an entry
 * through select, which clicks the toolbar's image buttons and then clicks the list row whose
 * MenuEntry id matches. It then checks the activity started, the dialog shown or the account state
 * that results. The shelf is closed after each test.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import static app.shelf.ShelfSession.shownTexts;
import static app.shelf.ShelfSession.signIn;
import static app.shelf.ShelfSession.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.download.AppContainer;
import app.shelf.ShelfSession;
import app.sync2.RunningSyncManager;

import backoffice.SampleData;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import drawer.MenuEntry;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.core.preferences.SettingsActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The shelf's drawer: settings, support, about, sign-out and the switch between two linked accounts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningSyncManager.class, qualifiers = "w360dp-h1600dp")
@LooperMode(LooperMode.Mode.PAUSED)
public class DrawerMenuTest {
    /** Two accounts of one teacher on the two platforms a school links (GAR-BBM, GAR-IMAN). */
    private static final String BBM = "prof-bbm";
    /**
     * Each password is the login with a fixed suffix, as teacher builds it; the tests repeat that
     * rule when they sign in.
     */
    private static final String IMAN = "prof-iman";

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started, then stopped, so that its users file can be edited and read again
        // by a new server on the same data directory.
        ShelfSession.startServer();
        // The stand-in reads its users when it starts: the two accounts join the sample ones.
        ShelfSession.server.stop();
        // users.json holds an object whose "users" array receives the two teachers, and the whole
        // object is written back as UTF-8.
        File users = new File(ShelfSession.data, "users.json");
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(users.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray list = json.getAsJsonArray("users");
        // Each teacher gets one sample book: the GAR-BBM account gets the first and the GAR-IMAN
        // account gets the second.
        list.add(teacher("3001", BBM, "GAR-BBM", SampleData.BOOKS[0]));
        list.add(teacher("3002", IMAN, "GAR-IMAN", SampleData.BOOKS[1]));
        Files.write(users.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        // The new server is built on port 0 and its base URL is read back from it, so the property
        // is set only once the real address is known.
        ShelfSession.server = new backoffice.BackOfficeServer(ShelfSession.data, 0);
        ShelfSession.server.start();
        System.setProperty("pubreader.baseUrl", ShelfSession.server.getBaseUrl());
    }

    /**
     * Builds one user record by concatenating JSON text: a teacher profile with the given link
     * rule, and one book with no downloads yet, a limit of three and an expiry far ahead. Values
     * are pasted in unescaped, so they must not contain quotes.
     */
    private static JsonObject teacher(String id, String login, String rule, String book) {
        return JsonParser.parseString("{\"id\": \"" + id + "\", \"login\": \"" + login + "\", \"password\": \"" + login + "-secret\","
                + " \"details\": {\"profile\": \"teacher\", \"local_link_rule\": \"" + rule + "\"},"
                + " \"books\": [{\"id\": \"" + book + "\", \"number_downloads\": 0, \"number_downloads_limit\": 3,"
                + " \"expired_at\": \"2099-12-31T00:00:00GMT\"}]}").getAsJsonObject();
    }

    @AfterClass
    public static void stopServer() {
        ShelfSession.stopServer();
    }

    @After
    public void closeShelf() {
        // Runs after every test, so each test launches its own shelf.
        ShelfSession.closeShelf();
    }

    @Test
    public void settingsSwapTheStorageSectionWithTheChoice() throws Exception {
        ShelfActivity shelf = ShelfSession.launchShelf();
        // Drawer entry id 1 asks for SettingsActivity; Robolectric only records the intent, so the
        // test builds the activity itself from that same intent.
        select(shelf, 1);
        Intent next = Shadows.shadowOf(shelf).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        // setup() takes the activity to resumed, so the preference fragment in
        // android.R.id.content is attached; purge, cookies and SD card import all start checked.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(((CheckBoxPreference) fragment.findPreference("storage_allow_purge")).isChecked());
        assertTrue(((CheckBoxPreference) fragment.findPreference("allow_cookies")).isChecked());
        CheckBoxPreference storage = (CheckBoxPreference) fragment.findPreference("storage_use_sdcard_for_import");
        assertTrue(storage.isChecked());
        assertEquals(settings.getString(R.string.preferences_storage_sdcard_summary_on), storage.getSummary());

        // A tap on the SD card choice: the section of the device storage takes its place.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Rows exist only once the paused looper has run. The loop then clicks the row whose item
        // is the SD card preference object itself, matched by identity rather than by a fixed
        // position.
        waitFor(() -> list.getChildCount() > 0);
        for (int position = 0; position < list.getCount(); position++) {
            if (list.getItemAtPosition(position) == storage) {
                Shadows.shadowOf(list).performItemClick(position);
            }
        }
        // The default of true in this lookup makes the check fail if the click never wrote the
        // key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("storage_use_sdcard_for_import", true));
        // The preference is looked up again after the swap. It must now be unchecked with the off
        // summary, and the screen must hold three preferences.
        CheckBoxPreference swapped = (CheckBoxPreference) fragment.findPreference("storage_use_sdcard_for_import");
        assertFalse(swapped.isChecked());
        assertEquals(settings.getString(R.string.preferences_storage_sdcard_summary_off), swapped.getSummary());
        assertEquals(3, fragment.getPreferenceScreen().getPreferenceCount());
    }

    @Test
    public void supportWritesAMailAndAboutShowsTheVersion() throws Exception {
        ShelfActivity shelf = ShelfSession.launchShelf();
        // Entry id 3 must produce an ACTION_SEND intent whose EXTRA_EMAIL is exactly the one
        // support address.
        select(shelf, 3);
        Intent mail = Shadows.shadowOf(shelf).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // getNextStartedActivity removes each intent it returns, so once the mail intent is taken
        // the next one must be the About screen, started by entry id 7.
        select(shelf, 7);
        Intent next = Shadows.shadowOf(shelf).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("Version 3.12.1 (527)", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void signingOutAsksFirstThenLeavesTheDemoAccount() throws Exception {
        ShelfActivity shelf = ShelfSession.launchShelf();
        // The sign-out entry (id 2) must exist in the drawer for the signed-in sample account,
        // because select asserts that the entry is there.
        signIn(shelf, SampleData.LOGIN, SampleData.PASSWORD);

        select(shelf, 2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling with the negative button must leave the sample account signed in.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertEquals(SampleData.LOGIN, AppContainer.settings.getAuthenticatedAccountName());

        select(shelf, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button signs out and must end on the demo account. waitFor's result is
        // asserted, so a timeout fails the test rather than passing silently.
        assertTrue(waitFor(() -> SampleData.DEMO.equals(AppContainer.settings.getAuthenticatedAccountName())));
        // The chosen_account preference is read only after the sync shadow reports idle.
        waitFor(RunningSyncManager::isIdle);
        assertEquals(SampleData.DEMO, PreferenceManager.getDefaultSharedPreferences(shelf).getString("chosen_account", null));
        assertTrue(AppContainer.settings.isDemoAccount());
        // The demo account's shelf: its books, the login view, and no sign-out entry.
        assertTrue(waitFor(() -> shelf.findViewById(R.id.shelf_login_view) != null && shelf.findViewById(R.id.shelf_login_view).isShown()));
        assertEquals(Arrays.asList("Livres gratuits"), shownTexts(shelf.findViewById(R.id.container), R.id.collection_header_tv));
        // position returns -1 when no entry has the id, which shows that the demo account's drawer
        // has no sign-out entry.
        assertEquals(-1, position(shelf, 2));
    }

    @Test
    public void theDrawerSwitchesToTheLinkedAccount() throws Exception {
        ShelfActivity shelf = ShelfSession.launchShelf();
        // The IMAN account signs in through the shelf's form. The BBM account is then signed in
        // directly through the settings object.
        signIn(shelf, IMAN, IMAN + "-secret");
        // The school's link signs the other account in (the "connect" link does so).
        AppContainer.settings.loginWithAccount(BBM, BBM + "-secret", null, null);
        assertTrue(waitFor(() -> BBM.equals(AppContainer.settings.getAuthenticatedAccountName())));
        waitFor(RunningSyncManager::isIdle);
        assertEquals(Arrays.asList("Mes livres"), shownTexts(shelf.findViewById(R.id.container), R.id.collection_header_tv));

        // Entry id 6 switches accounts. After confirming, IMAN is authenticated again and BBM is
        // kept under pref_last_account_name_for_switch in the authentication preferences.
        select(shelf, 6);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> IMAN.equals(AppContainer.settings.getAuthenticatedAccountName())));
        waitFor(RunningSyncManager::isIdle);
        assertEquals(BBM, shelf.getSharedPreferences("authentication_preferences", 0).getString("pref_last_account_name_for_switch", null));
        assertEquals(Arrays.asList("Livres gratuits"), shownTexts(shelf.findViewById(R.id.container), R.id.collection_header_tv));
    }

    /** Opens the drawer with the toolbar's button and taps the entry of that id. */
    private static void select(ShelfActivity shelf, int id) throws InterruptedException {
        // Every ImageButton child of the toolbar is clicked. The entry is then found by MenuEntry
        // id rather than by row, because which entries show depends on the account.
        for (int child = 0; child < shelf.toolbar.getChildCount(); child++) {
            if (shelf.toolbar.getChildAt(child) instanceof ImageButton) {
                shelf.toolbar.getChildAt(child).performClick();
            }
        }
        // The drawer slides in as the screen draws, which Robolectric doesn't: its list is there.
        int position = position(shelf, id);
        // A missing entry fails with its id in the message instead of clicking an unrelated row.
        assertTrue("no drawer entry " + id, position >= 0);
        Shadows.shadowOf(shelf.drawerMenuList).performItemClick(position);
        waitFor(() -> true);
    }

    /**
     * Searches the shelf's menu items in order and returns the index of the first MenuEntry with
     * the id, or -1 when none has it. Every item must be a MenuEntry, or the cast throws.
     */
    private static int position(ShelfActivity shelf, int id) {
        for (int position = 0; position < shelf.menuItems.size(); position++) {
            if (((MenuEntry) shelf.menuItems.get(position)).getId() == id) {
                return position;
            }
        }
        return -1;
    }
}
