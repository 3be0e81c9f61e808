/*
 * Imports book files chosen by the integer import type from the intent and shows progress while
 * doing so. onCreate reads the type and source URI, restores the saved progress bar and text, and
 * finds or adds an ImportFragment by tag. onStart, only when that fragment holds no task, lists
 * and sorts the candidate files, then either shows a yes/no dialog or calls startImport or
 * startImportFromFiles directly. Those store a new ImportTask on the fragment, and results come
 * back through updateProgress and showResult, with importState carrying the latest result between
 * them. With nothing to import, the activity finishes with result code 100.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.shelf.ImportTask;
import app.shelf.ImportCallbacks;
import app.shelf.ImportFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.download2.ImportTaskResult;
import app.download2.ImportFailure;
import app.download2.TaskState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import app.shelf2.ImportItemsListener;
import app.shelf2.ImportFilesListener;
import app.shelf2.DialogClickListener;

import app.shelf.ImportHost;

import app.epub.EpubFile;

import app.document.DocumentItem;

public class ImportActivity
        extends BaseActivity
        implements ImportCallbacks, ImportHost {
    /**
     * An importType of 0 reaches none of the branches in onStart that build a file list, so files
     * stays null and the activity finishes at once with result 100.
     */
    public static final int NO_TYPE = 0;

    /**
     * Selects the source in onStart: 1 and 2 read a File array, 3 reads the children of the tree
     * at sourceUri, and any other value imports nothing.
     */
    public int importType;
    /**
     * Only used when importType is 3, and it must then be a document tree URI, because
     * DocumentsContract.getTreeDocumentId throws for other URIs.
     */
    public Uri sourceUri;
    public ImportFragment importFragment;
    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * Latest result passed to updateProgress; it is null until the first update, and showResult
     * treats null like a run without failures.
     */
    public ImportTaskResult importState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressText = (TextView) findViewById(R.id.import_progress_text);

        // Set up the toolbar as action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.library_app_logo); // set app logo
        toolbar.setTitle(R.string.shelf_screen_title); // set screen title
        setSupportActionBar(toolbar);
        // A missing type extra defaults to 1.
        importType = getIntent().getIntExtra("ImportActivity.EXTRA_TYPE", 1);
        sourceUri = (Uri) getIntent().getParcelableExtra("ImportActivity.EXTRA_URI");
        if (savedInstanceState != null) {
            // The default of -1 marks a bundle without saved progress, so the bar and text are
            // restored only when onSaveInstanceState stored a real value.
            int progress = savedInstanceState.getInt("ImportActivity.STATE_PROGRESS", -1);
            int total = savedInstanceState.getInt("ImportActivity.STATE_TOTAL", 1);
            String text = savedInstanceState.getString("ImportActivity.STATE_TEXT", "");
            if (progress != -1) {
                progressBar.setMax(total);
                progressBar.setProgress(progress);
                progressText.setText(text);
            }
        }
        // The fragment is looked up by tag before one is created, so a recreated activity reuses
        // the fragment already in the manager instead of adding a second one; it is added without
        // a container id.
        FragmentManager fm = getSupportFragmentManager();
        importFragment = (ImportFragment) fm.findFragmentByTag("ImportActivity.import_fragment");
        if (importFragment == null) {
            importFragment = new ImportFragment();
            FragmentTransaction tr = fm.beginTransaction();
            tr.add(importFragment, "ImportActivity.import_fragment");
            tr.commit();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the bar position, the max and the text so that onCreate can show the same progress
        // after recreation.
        outState.putInt("ImportActivity.STATE_PROGRESS", progressBar.getProgress());
        outState.putInt("ImportActivity.STATE_TOTAL", progressBar.getMax());
        outState.putString("ImportActivity.STATE_TEXT", progressText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // don't start if task is running already
        AsyncTask task = importFragment.task;
        // onStart runs again each time the activity comes back to the foreground, so a scan and
        // import start only when no task exists yet.
        if (task == null) {

            final File[] files;
            int type = importType;
            // retrieve file array to import books from
            if (type == 1) {
                files = androidx.appcompat.app.a_2.U(Environment.getExternalStoragePublicDirectory("import_jdp"));
            } else if (type == 2) {
                files = androidx.appcompat.app.a_2.U(androidx.appcompat.app.a_2.a0(this));
            } else {
                files = null;
            }
            // Turns off indeterminate mode so that the max set below, the number of books, drives
            // the bar.
            progressBar.setIndeterminate(false);
            if (importType == 3) {
                Uri uri = sourceUri;
                Uri documentUri =
                        DocumentsContract.buildDocumentUriUsingTree(uri,
                                DocumentsContract.getTreeDocumentId(uri));

                DocumentItem parentItem = new DocumentItem(this, documentUri);

                // Filter all JDP books.
                ArrayList<DocumentItem> jdpItems =
                        new ArrayList<DocumentItem>();
                // Only direct children of the picked tree are scanned. Null names, names starting
                // with a dot and names not ending in .jdp (case-sensitive) are dropped, so the
                // comparator below never sees a null name.
                for (DocumentItem item : parentItem.listChildren()) {
                    String name = item.getName();
                    if (name != null && !name.startsWith(".") &&
                            name.endsWith(".jdp")) {
                        jdpItems.add(item);
                    }
                }
                progressBar.setMax(jdpItems.size());
                // Sorting ignores case, so a.jdp, B.jdp and c.jdp keep that order; import order
                // and progress text follow it.
                Collections.sort(
                        jdpItems,
                        new Comparator<DocumentItem>() {
                            @Override
                            public int compare(DocumentItem file1, DocumentItem file2) {
                                String name1 = file1.getName();
                                String name2 = file2.getName();
                                return name1.compareToIgnoreCase(name2);
                            }
                        });
                if (jdpItems.isEmpty()) {
                    // nothing to import
                    setResult(100);
                    finish();
                } else if (androidx.appcompat.app.a_2.c(this)) {
                    // When a_2.c(this) returns true, a non-cancelable dialog hands the list to
                    // ImportItemsListener, with 0 for yes and 1 for no. Otherwise the import
                    // starts at once with overwrite false.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(R.string.import_all_epubs_storage_title);
                    alert.setMessage(R.string.import_all_epubs_storage);
                    alert.setCancelable(false);
                    alert.setPositiveButton(R.string.yes,
                            new ImportItemsListener(this, jdpItems, 0));
                    alert.setNegativeButton(R.string.no,
                            new ImportItemsListener(this, jdpItems, 1));
                    alert.show();
                } else {
                    startImport(jdpItems, false);
                }
            } else {
                // files is null for types other than 1 and 2, and may also be empty; both cases
                // finish with result 100.
                if (files != null && files.length > 0) {
                    progressBar.setMax(files.length);
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            String name1 = f1.getName();
                            String name2 = f2.getName();
                            return name1.compareToIgnoreCase(name2);
                        }
                    });

                    // Same dialog as the tree branch, but ImportFilesListener receives the sorted
                    // File array.
                    if (androidx.appcompat.app.a_2.c(this)) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle(R.string.import_all_epubs_storage_title);
                        alert.setMessage(R.string.import_all_epubs_storage);
                        alert.setCancelable(false);
                        alert.setPositiveButton(R.string.yes,
                                new ImportFilesListener(this, files, 0));
                        alert.setNegativeButton(R.string.no,
                                new ImportFilesListener(this, files, 1));
                        alert.show();
                    } else {
                        startImportFromFiles(files, false);
                    }
                } else {
                    setResult(100);
                    finish();
                }
            }
        }
    }

    /**
     * Wraps each document in an EpubFile with the same overwrite flag and runs one ImportTask over
     * all of them. items must not be empty, because the first name is read for the initial text;
     * for example, 3 items show the first name as 1 of 3. onStart only calls this with a non-empty
     * list.
     */
    public final void startImport(ArrayList<DocumentItem> items,
                            boolean overwrite) {

        EpubFile[] epubFiles = new EpubFile[items.size()];
        for (int i = 0; i < items.size(); i++) {
            epubFiles[i] = new EpubFile(items.get(i), overwrite);
        }

        progressText.setText(getString(R.string.import_progress_message,
                epubFiles[0].getName(), 1, items.size()));
        // Storing the task on the fragment makes later onStart calls skip a new scan; the
        // application context is passed rather than the activity.
        ImportFragment fragment = importFragment;
        (fragment.task = new ImportTask(fragment, fragment.getContext().getApplicationContext(), 1)).execute(epubFiles);
    }

    /**
     * Same as startImport but for plain File objects; the last ImportTask argument here is 0
     * instead of 1.
     */
    public final void startImportFromFiles(File[] items, boolean overwrite) {
        EpubFile[] epubFiles = new EpubFile[items.length];
        for (int i = 0; i < items.length; i++) {
            epubFiles[i] = new EpubFile(items[i], overwrite);
        }

        progressText.setText(getString(R.string.import_progress_message,
                epubFiles[0].getName(), 1, items.length));
        ImportFragment fragment = importFragment;
        (fragment.task = new ImportTask(fragment, fragment.getContext().getApplicationContext(), 0)).execute(epubFiles);
    }

    /**
     * With at least one failure, builds a message from a plural header for the failure count, one
     * " - name" line per item whose state is FAILURE (states and items share indexes), and one
     * extra note for each UNAVAILABLE_SPACE entry in errors, so repeated entries repeat the note.
     * The dialog cannot be cancelled, and its button goes to DialogClickListener with 2. Otherwise
     * the activity finishes with result 100.
     */
    public final void showResult() {
        if (this.importState != null &&
                importState.countFailures() > 0) {

            ArrayList<String> fails = new ArrayList<>();
            for (int i = 0; i < importState.states.size(); i++) {
                if (importState.states.get(i) ==
                        TaskState.FAILURE) {
                    fails.add(((EpubFile) importState.items.get(i)).getName());
                }
            }

            String message =
                    getResources().getQuantityString(
                            R.plurals.install_error_file_list,
                            this.importState.countFailures(),
                            this.importState.countFailures()) +
                            "\n";
            for (String s : fails) {
                message += " - " + s + "\n";
            }
            for (ImportFailure e : (ArrayList<ImportFailure>) importState.errors) {
                if (e.equals(ImportFailure.UNAVAILABLE_SPACE)) {
                    message += "\n" + getString(R.string.import_not_available_space);
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setNeutralButton(R.string.ok,
                    new DialogClickListener(this, 2));
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            setResult(100);
            finish();
        }
    }

    /**
     * nbFiles counts items already processed, whether they succeeded or failed. For example, total
     * 5 with 2 successes and 1 failure puts the bar at 3 of 5 and the text names items.get(3) as
     * number 4 of 5. Once nbFiles reaches total, the text is left as it was.
     */
    public final void updateProgress(ImportTaskResult result) {
        importState = result;
        int nbFiles = importState.countFailures() + importState.countSuccesses();
        int total = importState.total;
        int success = importState.countSuccesses();
        int failed = importState.countFailures();

        progressBar.setMax(importState.total);
        progressBar.setProgress(nbFiles);
        if (nbFiles < importState.total) {
            progressText.setText(getString(R.string.import_progress_message,
                    ((EpubFile) importState.items.get(nbFiles)).getName(), nbFiles + 1, importState.total));
        }
    }
}
