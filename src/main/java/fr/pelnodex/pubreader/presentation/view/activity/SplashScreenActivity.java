/*
 * Start screen that routes the app either into a book import or to ShelfActivity. On API levels
 * below 29 without read-storage permission, onCreate first shows a dialog, and
 * onRequestPermissionsResult resumes the flow. handleDataIntent treats an importSD data URI as an
 * import request and checks the folder from a_2.a0 and then the public import_jdp folder. From API
 * 29 on, an existing folder leads to a confirmation dialog; below 29, a folder that lists entries
 * starts ImportActivity with type 2 or type 1. Any other launch starts a SyncHandler. Every
 * ImportActivity run uses request code 100 and ends in openShelf, which finishes this screen.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import app.di.AuthSession;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.Window;

import androidx.appcompat.app.a_2;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import app.download.AppContainer;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.sync.SyncHandler;

import java.io.File;
import java.util.Objects;

import app.shelf2.StorageDialogRunnable;
import app.shelf2.ActionDispatcher;
import app.shelf2.MultiActionDialogListener;
import app.shelf2.DialogClickListener;

public class SplashScreenActivity extends FragmentActivity {

    public static final int UNSET_VALUE = 0;

    public SharedPreferences preferences;

    /* Duration of wait **/
    public final int splashDelay = 1000; //1 giây

    /**
     * runOnUiThread lets callers on any thread post the storage dialog; the runnable runs on the
     * main thread.
     */
    public static void showStorageDialog(final SplashScreenActivity activity,
                                         final ActionDispatcher dispatcher, final boolean flag) {
        activity.runOnUiThread(new StorageDialogRunnable(activity, dispatcher, flag));
    }

    /**
     * The dialog cannot be cancelled, so only its OK button moves the flow on. A folder that does
     * not exist skips the dialog and opens the shelf.
     */
    public final void confirmImport(final File folder) {
        if (folder.exists()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.import_permission_dialog_title);
            builder.setMessage(R.string.import_permission_dialog_message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new MultiActionDialogListener(
                    this, 4, folder));
            builder.show();
        } else {
            openShelf();
        }
    }

    /**
     * The splash finishes first, and NEW_TASK with CLEAR_TASK starts the shelf as the root of a
     * fresh task. The user id extra is added only when AppContainer.settings reports an
     * authenticated session. The launch data URI, if any, is passed through unchanged.
     */
    public final void openShelf() {
        finish();

        Objects.toString(getIntent().getData());
        Uri mediaUrl = getIntent().getData();

        final Intent intent = new Intent(this, ShelfActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final AuthSession settings = AppContainer.settings;
        if (settings.isAuthenticated()) {
            intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_USER_ID",
                    settings.getAuthenticatedAccountName());
        }
        if (mediaUrl != null) {
            intent.setData(mediaUrl);
        }
        startActivity(intent);
    }

    public final void handleDataIntent() {
        final Uri data = getIntent().getData();
        // TextUtils.equals is null-safe, so a URI without a host, or no URI at all, takes the sync
        // branch.
        if((data != null) && TextUtils.equals(data.getHost(), "importSD")) {
            // Import.
            final File privateIntStore = a_2.a0(this);
            final File folder = Environment
                    .getExternalStoragePublicDirectory("import_jdp");
            // The import sources are checked in order: the a_2.a0 folder, then the public
            // import_jdp folder, then the shelf. Below API 29, a folder counts only when a_2.U
            // returns at least one entry. For example, on API 28 a non-empty a_2.a0 folder starts
            // ImportActivity with type 2.
            if ((Build.VERSION.SDK_INT >= 29) && (privateIntStore != null) && privateIntStore.exists()) {
                importFromPrivateFolder();
            } else {
                final File internalStorage = a_2.a0(getApplicationContext());
                final File[] privateFiles = a_2.U(internalStorage);
                if ((Build.VERSION.SDK_INT >= 29) ? internalStorage.exists() : ((privateFiles != null) && (privateFiles.length > 0))) {
                    final Intent importIntent = new Intent(this,
                            ImportActivity.class);
                    importIntent.putExtra("ImportActivity.EXTRA_TYPE", 2);
                    startActivityForResult(importIntent, 100);
                } else if ((Build.VERSION.SDK_INT >= 29) && (folder != null) && folder.exists()) {
                    // Scan folder file://sdcard/import_jdp
                    importFromPublicFolder();
                } else {
                    final File publicFolder = Environment.getExternalStoragePublicDirectory("import_jdp");
                    final File[] publicFiles = a_2.U(publicFolder);
                    if ((Build.VERSION.SDK_INT >= 29) ? publicFolder.exists() : ((publicFiles != null) && (publicFiles.length > 0))) {
                        final Intent importIntent = new Intent(this,
                                ImportActivity.class);
                        importIntent.putExtra("ImportActivity.EXTRA_TYPE", 1);
                        startActivityForResult(importIntent, 100);
                    } else {
                        openShelf();
                    }
                }
            }
        } else {
            // Normal launches do no import here; the SyncHandler is started with this activity.
            final SyncHandler mSyncHandler = new SyncHandler(this);
            mSyncHandler.start();
        }
    }

    /**
     * From API 29 on, an existing import_jdp folder goes through the confirmation dialog. Below
     * 29, the folder must list entries before ImportActivity is started with type 1; otherwise the
     * shelf opens.
     */
    public final void importFromPublicFolder() {
        if(Build.VERSION.SDK_INT >= 29) {
            final File folder = Environment.getExternalStoragePublicDirectory("import_jdp");
            if((folder != null) && folder.exists()) {
                confirmImport(folder);
            } else {
                openShelf();
            }
        } else {
            final File folder = Environment.getExternalStoragePublicDirectory("import_jdp");
            final File[] files = a_2.U(folder);
            if ((Build.VERSION.SDK_INT >= 29) ? folder.exists() : ((files != null) && (files.length > 0))) {
                final Intent intent = new Intent(this,
                        ImportActivity.class);
                intent.putExtra("ImportActivity.EXTRA_TYPE", 1);
                startActivityForResult(intent, 100);
            } else {
                openShelf();
            }
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shelf opens after any ImportActivity run, whatever its resultCode.
        if (requestCode == 100) {
            openShelf();
        } else if (requestCode == 2) {
            // A cancelled pick, or a result without a URI, goes straight to the shelf.
            if ((resultCode != RESULT_OK) || (data == null) || (data.getData() == null)) {
                openShelf();
                return;
            }
            // Check file validity.
            final Uri treeUri = data.getData();
            // A persistable read grant keeps the chosen tree readable beyond this activity's
            // lifetime, so ImportActivity can still open it.
            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            DocumentFile documentTree = DocumentFile.fromTreeUri(getApplicationContext(), treeUri);
            DocumentFile[] documents = documentTree.listFiles();
            boolean importFile = false;
            // The scan stops at the first readable file whose name is not hidden and ends in
            // ".jdp". The check is case-sensitive: "book.jdp" matches, while ".book.jdp" and
            // "book.JDP" do not.
            for(DocumentFile document : documents) {
                final String title = document.getName();
                if(document.canRead()) {
                    if(!title.startsWith(".") && title.endsWith(".jdp")) {
                        importFile = true;
                        break;
                    }
                }
            }
            // No importable book was found, so the user sees a dialog and ImportActivity is not
            // started.
            if(!importFile) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.import_no_book_dialog_title);
                builder.setMessage(R.string.import_no_book_dialog_message);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new DialogClickListener(this, 0));
                builder.show();
                return;
            }
            final Uri fileUri = data.getData();
            final Intent intent = new Intent(this, ImportActivity.class);
            intent.putExtra("ImportActivity.EXTRA_URI", fileUri);
            intent.putExtra("ImportActivity.EXTRA_TYPE", 3);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the splash layout so that the views match the new configuration.
        setContentView(R.layout.activity_splash_screen);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView; the platform rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash_screen);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The permission check only applies below API 29. Otherwise handleDataIntent runs at once.
        if((Build.VERSION.SDK_INT < 29) && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.storage_setting_dialog_title)
                    .setMessage(R.string.storage_permission_requested)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener(this, 1))
                    .show();
        } else {
            handleDataIntent();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 is handled. A grant resumes the data-intent flow, while a denial or
        // an empty result finishes the splash without opening the shelf.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleDataIntent();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Mirrors importFromPublicFolder for the folder from a_2.a0, and uses ImportActivity type 2.
     */
    public final void importFromPrivateFolder() {
        if(Build.VERSION.SDK_INT >= 29) {
            final File filesDir = a_2.a0(this);
            if((filesDir != null) && filesDir.exists()) {
                confirmImport(filesDir);
            } else {
                openShelf();
            }
        } else {
            final File folder = a_2.a0(getApplicationContext());
            final File[] files = a_2.U(folder);
            if ((Build.VERSION.SDK_INT >= 29) ? folder.exists() : ((files != null) && (files.length > 0))) {
                final Intent intent = new Intent(this,
                        ImportActivity.class);
                intent.putExtra("ImportActivity.EXTRA_TYPE", 2);
                startActivityForResult(intent, 100);
            } else {
                openShelf();
            }
        }
    }
}
