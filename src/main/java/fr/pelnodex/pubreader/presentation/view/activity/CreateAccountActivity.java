package fr.pelnodex.pubreader.presentation.view.activity;

/**
 * The account creation page: its web view client (ReaderWebViewClient mode 2) signs the new
 * account in when the page redirects to the login, and closes this activity.
 */
public class CreateAccountActivity extends BaseActivity {
}
