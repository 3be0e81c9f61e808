/*
 * Tests signing in from the shelf's login view, from the system's account screen through the app's
 * authenticator activity, the refusal of a wrong password, and an offline sign-in with a stored
 * token. Each test checks the result where it is kept: the AccountManager account and its password
 * or token, the authentication preferences, the default preferences' chosen account, and the
 * shelf's views. ShelfSession starts one server for the whole class, and the shelf is closed after
 * every test, so each test launches its own shelf. The main looper is paused, so the tests poll
 * with waitFor until background work has posted its results.
 */
package fr.pelnodex.pubreader.auth;

import static app.shelf.ShelfSession.ACCOUNT_TYPE;
import static app.shelf.ShelfSession.AUTO_DEMO;
import static app.shelf.ShelfSession.shownTexts;
import static app.shelf.ShelfSession.signIn;
import static app.shelf.ShelfSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.emoji2.text.n_2;

import app.download.AppContainer;
import app.shelf.ShelfSession;
import app.sync2.RunningSyncManager;

import backoffice.SampleData;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** Sign-in from the shelf's login view, its failures, and the offline sign-in with a stored token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningSyncManager.class, qualifiers = "w360dp-h1600dp")
@LooperMode(LooperMode.Mode.PAUSED)
public class SignInTest {

    /**
     * Runs once, before any test of the class, so every sign-in below talks to the same server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ShelfSession.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ShelfSession.stopServer();
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void closeShelf() {
        ShelfSession.closeShelf();
    }

    @Test
    public void signInFromTheLoginViewAddsTheAccountAndShowsTheUsersBooks() throws Exception {
        ShelfActivity shelf = ShelfSession.launchShelf();
        // Signs in with the sample login, which replaces the demo account that was signed in
        // before.
        signIn(shelf, SampleData.LOGIN, SampleData.PASSWORD);
        Context context = RuntimeEnvironment.getApplication();

        Account account = new Account(SampleData.LOGIN, ACCOUNT_TYPE);
        AccountManager accounts = AccountManager.get(context);
        assertTrue(Arrays.asList(accounts.getAccountsByType(ACCOUNT_TYPE)).contains(account));
        assertEquals(SampleData.PASSWORD, accounts.getPassword(account));
        // Mode 0 is Context.MODE_PRIVATE; the preference names are the keys the app reads.
        SharedPreferences auth = context.getSharedPreferences("authentication_preferences", 0);
        assertEquals(SampleData.LOGIN, auth.getString("pref_authenticated_account_name", null));
        assertTrue(auth.getBoolean("pref_is_authenticated", false));
        // The account signed in before is the one a switch goes back to.
        assertEquals(AUTO_DEMO, auth.getString("pref_last_account_name_for_switch", null));
        assertEquals(SampleData.LOGIN, PreferenceManager.getDefaultSharedPreferences(context).getString("chosen_account", null));

        // The account sync stored the user's books; the shelf shows them from the database.
        assertEquals(2, RunningSyncManager.lastResult(account).stats.numEntries);
        // Counts this user's rows in users_books; the 2 matches the sync's numEntries just above.
        assertEquals(2, DatabaseUtils.queryNumEntries(((n_2) AppContainer.config.primary).b().database,
                "users_books", "user_id=?", new String[] {SampleData.LOGIN}));
        View content = shelf.findViewById(R.id.container);
        // Both lists are in shown order, so a change in the order of collections or books fails
        // here.
        assertEquals(Arrays.asList("Mes livres", "Livres gratuits"), shownTexts(content, R.id.collection_header_tv));
        assertEquals(Arrays.asList("Mathématiques 6e", "Histoire-Géographie 5e"), shownTexts(content, R.id.shelf_item_title_tv));
        // The login view is hidden only once the sign-in has finished.
        assertEquals(View.GONE, shelf.findViewById(R.id.shelf_login_view).getVisibility());
    }

    @Test
    public void theAccountScreenOfTheSystemAddsTheAccount() throws Exception {
        // Settings > Accounts > Add: the system asks the app's authenticator, which answers with its
        // sign-in screen. That screen signs in with an access token (AuthSession.login).
        AccountService service = Robolectric.buildService(AccountService.class).create().get();
        // addAccount answers with a Bundle whose "intent" entry is the intent that opens the
        // sign-in screen.
        Intent intent = service.authenticator.addAccount(null, ACCOUNT_TYPE, null, null, null).getParcelable("intent");
        AuthenticatorActivity screen = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        // The button stays disabled while either field is empty.
        assertFalse(screen.signInButton.isEnabled());
        screen.usernameField.setText(AUTO_DEMO);
        screen.passwordField.setText(SampleData.DEMO_TOKEN);
        // Both fields filled: the button can be tapped.
        assertTrue(screen.signInButton.isEnabled());
        // Sends R.id.login as the editor action, as the keyboard's action key would, to start the
        // sign-in.
        screen.passwordField.onEditorAction(R.id.login);
        assertTrue(waitFor(screen::isFinishing));

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Account account = new Account(AUTO_DEMO, ACCOUNT_TYPE);
        assertTrue(Arrays.asList(AccountManager.get(screen).getAccountsByType(ACCOUNT_TYPE)).contains(account));
        // The token is stored under the "user.accesstoken" token type, not as the account's
        // password.
        assertEquals(SampleData.DEMO_TOKEN, AccountManager.get(screen).peekAuthToken(account, "user.accesstoken"));
        assertEquals(AUTO_DEMO, PreferenceManager.getDefaultSharedPreferences(screen).getString("chosen_account", null));
        assertTrue(AppContainer.settings.isAuthenticated());

        // A password is no access token: the screen stays with the error.
        screen = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        screen.usernameField.setText(SampleData.LOGIN);
        screen.passwordField.setText(SampleData.PASSWORD);
        screen.passwordField.onEditorAction(R.id.login);
        // The reassigned screen variable can't be captured by the lambda, so it is copied into a
        // variable that is never reassigned.
        AuthenticatorActivity failed = screen;
        assertTrue(waitFor(() -> !failed.inProgress));
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.shelf_auth_error_unknown_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheDemoAccountIsSignedIn() throws Exception {
        ShelfActivity shelf = ShelfSession.launchShelf();
        signIn(shelf, SampleData.LOGIN, "wrong");
        // A refused password ends with the demo account signed in again, so the test waits for
        // that name.
        assertTrue(waitFor(() -> SampleData.DEMO.equals(AppContainer.settings.getAuthenticatedAccountName())));

        assertEquals(shelf.getString(R.string.shelf_auth_error_unauthorized), ShadowToast.getTextOfLatestToast());
        List<Account> accounts = Arrays.asList(AccountManager.get(shelf).getAccountsByType(ACCOUNT_TYPE));
        // The refused login never gets an account.
        assertFalse(accounts.contains(new Account(SampleData.LOGIN, ACCOUNT_TYPE)));
        // The demo account's shelf asks for a sign-in again.
        assertTrue(waitFor(() -> shelf.findViewById(R.id.shelf_login_view) != null
                && shelf.findViewById(R.id.shelf_login_view).getVisibility() == View.VISIBLE));
    }

    @Test
    public void offlineTheStoredTokenSignsInAgainAndAnotherTokenIsRefused() throws Exception {
        ShelfActivity shelf = ShelfSession.launchShelf();
        signIn(shelf, SampleData.LOGIN, SampleData.PASSWORD);
        ConnectivityManager connectivity = (ConnectivityManager) shelf.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the code that checks
        // connectivity.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);

        // Back to the demo account signed in before: its token is in the database.
        ShelfActivity.loginWithAccount(shelf, AUTO_DEMO);
        assertTrue(waitFor(() -> AUTO_DEMO.equals(AppContainer.settings.getAuthenticatedAccountName())));
        assertTrue(AppContainer.settings.isAuthenticated());

        // Offline, a token that differs from the one stored for this account is refused.
        AppContainer.settings.login(AUTO_DEMO, "another-token", null, null);
        // The result is ignored; this only runs the looper until the login has stopped loading.
        waitFor(() -> !AppContainer.settings.loading);
        assertFalse(AppContainer.settings.isAuthenticated());
    }
}
