/*
 * Robolectric tests of how ImportActivity imports .jdp packages from three sources: the app's own
 * folder, the public "import_jdp" folder and a folder picked through a document tree URI. Each
 * test writes real packages with ShelfFixture.jdp, plus broken or oversized files where needed,
 * and starts the activity with the source number in "ImportActivity.EXTRA_TYPE". It then waits
 * until the activity finishes or shows a dialog. After that it checks the stored book, that the
 * package file is gone and what the result dialog lists. A fixture server is started once for the
 * whole class and stopped after it.
 */
package app.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.app.a_2;

import app.download.AppContainer;
import app.importing.dialog.ImportListDialogFragment;
import app.model.Book;
import app.model.StorageType;

import backoffice.SampleData;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ImportActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.zip.ZipFile;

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
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Import of .jdp packages from the import folders, as the splash screen starts ImportActivity. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = DeviceContext.class)
public class BookImportTaskTest {
    /**
     * The package's "updated_at" value. The format used in assertImported reads it back with a
     * zone letter, and the stored book's lastLocalUpdateDate must equal that instant.
     */
    private static final String UPDATED_AT = "2024-09-01T08:00:00GMT";

    @BeforeClass
    public static void startServer() throws Exception {
        ShelfFixture.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ShelfFixture.stopServer();
    }

    /**
     * Type 1 is the public folder, 2 the app folder and 3 a picked folder, as the tests below use
     * them. setup() runs the activity up to resumed.
     */
    private static ImportActivity runImport(int type) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportActivity.class).putExtra("ImportActivity.EXTRA_TYPE", type);
        ActivityController<ImportActivity> controller = Robolectric.buildActivity(ImportActivity.class, intent).setup();
        ImportActivity activity = controller.get();
        // Import outcomes end one of two ways: a clean run finishes the activity, and any question
        // or failure list shows a dialog. The activity is returned in both cases, and the caller's
        // asserts decide which was expected.
        ShelfFixture.waitFor(() -> activity.isFinishing() || ShadowDialog.getLatestDialog() != null, 20000);
        return activity;
    }

    /** The book stored by an import, with its files where a download puts them. */
    private static void assertImported(Application app, String id, boolean extras) throws Exception {
        Book book = AppContainer.library.findBookById(id);
        assertNotNull(book);
        assertEquals(StorageType.LOCAL, book.storageType);
        assertEquals(1, book.storageFormatVersion);
        // "GMT" fits the "z" pattern letter. The expected value is that exact instant, not the
        // time of the import.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz").parse(UPDATED_AT), book.lastLocalUpdateDate);
        // The book's content is expected to be split. The zip at this path keeps the package
        // manifest but not the chapter, and the chapter must exist as a plain file under a second
        // directory.
        try (ZipFile header = new ZipFile(a_2.L(app, id, false))) {
            assertNotNull(header.getEntry("OEBPS/content.opf"));
            assertNull(header.getEntry("OEBPS/chap1.xhtml"));
        }
        assertTrue(new File(a_2.O(app, id, false), "OEBPS/chap1.xhtml").isFile());
        // extras must match the last flag given to ShelfFixture.jdp. A package built with it
        // yields both the extra file and at least one thumbnail, and one built without yields
        // neither.
        assertEquals(extras, a_2.P(app, id, false).isFile());
        String[] thumbnails = a_2.Q(app, id, false).list();
        assertEquals(extras, thumbnails != null && thumbnails.length > 0);
    }

    @Test
    public void packagesOfTheAppFolderAreImportedAndTheFailuresListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Search indexes are written to the fixture data before the import runs. Only this test
        // does so.
        SampleData.writeSearchIndexes(ShelfFixture.data);
        File folder = a_2.a0(app);
        // The a-, b-, c- prefixes give the three packages distinct, recognisable names for the
        // message checks.
        File good = ShelfFixture.jdp(new File(folder, "a-good.jdp"), SampleData.BOOKS[0], "content/book.epub", UPDATED_AT, true);
        File broken = new File(folder, "b-broken.jdp");
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        // A package bigger than the free space (a sparse file: nothing is written).
        File big = new File(folder, "c-big.jdp");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // The length equals the whole free space of the files dir, so importing this package
            // cannot fit. It must fail with the space message, not a parse error.
            file.setLength(app.getFilesDir().getFreeSpace());
        }

        ImportActivity activity = runImport(2);

        assertImported(app, SampleData.BOOKS[0], true);
        assertFalse("imported packages are removed", good.exists());
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = Shadows.shadowOf(result).getMessage().toString();
        // The message opens with the plural header for 2 failed files. Then comes one " - name\n"
        // line per failure, and it ends with the no-space text. The imported package must not be
        // listed.
        assertTrue(message, message.startsWith(app.getResources().getQuantityString(R.plurals.install_error_file_list, 2, 2)));
        assertTrue(message, message.contains(" - b-broken.jdp\n") && message.contains(" - c-big.jdp\n"));
        assertTrue(message, message.endsWith(app.getString(R.string.import_not_available_space)));
        assertFalse(message, message.contains("a-good.jdp"));
        // Dismissing the failure list is what finishes the activity. Result code 100 is the same
        // one a failure-free import returns, as the public-folder test shows.
        result.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShelfFixture.waitFor(activity::isFinishing, 1000);
        assertTrue(activity.isFinishing());
        assertEquals(100, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void eachRowOfTheListShowsAndSetsTheChoiceOfItsOwnPackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A second storage is present, so the import first asks whether all packages go to one
        // storage.
        DeviceContext.insertSdCard();
        File folder = a_2.a0(app);
        ShelfFixture.jdp(new File(folder, "a.jdp"), SampleData.BOOKS[0], "book.epub", UPDATED_AT, false);
        ShelfFixture.jdp(new File(folder, "b.jdp"), SampleData.BOOKS[1], "book.epub", UPDATED_AT, false);
        ImportActivity activity = runImport(2);
        // "Non" to one storage for all: the list asks for each package.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShelfFixture.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ImportListDialogFragment") != null, 1000);
        ImportListDialogFragment list = (ImportListDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("ImportListDialogFragment");

        // The first package goes to the SD card; its row is then reused for the second one and back,
        // as a scrolled list does.
        ListView parent = new ListView(activity);
        View row = list.adapter.getView(0, null, parent);
        row.findViewById(R.id.import_epub_radio_sd).performClick();
        RadioGroup choice = row.findViewById(R.id.import_epub_radio_group);
        // The same row view is rebound to the second package. Its radio group must show that
        // package's own choice (device), not the SD choice left over from the first.
        list.adapter.getView(1, row, parent);
        assertEquals(R.id.import_epub_radio_device, choice.getCheckedRadioButtonId());
        // Rebinding to the first package must bring back its SD choice. This proves the click was
        // stored in the item, not only in the view.
        list.adapter.getView(0, row, parent);
        assertEquals(R.id.import_epub_radio_sd, choice.getCheckedRadioButtonId());
        // What OK hands to the import.
        assertTrue(list.items[0].sdCard);
        assertFalse(list.items[1].sdCard);
    }

    @Test
    public void packagesOfThePublicFolderAreImported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built without extras, so assertImported is called with false below.
        File good = ShelfFixture.jdp(new File(Environment.getExternalStoragePublicDirectory("import_jdp"), "book.jdp"),
                SampleData.BOOKS[1], "book.epub", UPDATED_AT, false);

        ImportActivity activity = runImport(1);

        // With nothing failing, no dialog is shown and the activity finishes on its own.
        assertTrue(activity.isFinishing());
        assertEquals(100, Shadows.shadowOf(activity).getResultCode());
        assertImported(app, SampleData.BOOKS[1], false);
        assertFalse(good.exists());
    }

    @Test
    public void packagesOfAPickedFolderAreImported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picked = Files.createTempDirectory("picked").toFile();
        File good = ShelfFixture.jdp(new File(picked, "book.jdp"), SampleData.BOOKS[1], "book.epub", UPDATED_AT, false);
        File broken = new File(picked, "broken.jdp");
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        // A dot-prefixed package is written but not passed to serve(). The import never sees it,
        // and it must survive.
        File hidden = ShelfFixture.jdp(new File(picked, ".hidden.jdp"), SampleData.BOOKS[0], "book.epub", UPDATED_AT, false);
        // The packages' content as the picker's provider serves it (see FolderDocumentsProvider).
        Uri tree = FolderDocumentsProvider.serve(picked, good, broken);

        Intent intent = new Intent(app, ImportActivity.class).putExtra("ImportActivity.EXTRA_TYPE", 3)
                .putExtra("ImportActivity.EXTRA_URI", tree);
        Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
        // Unlike runImport, this waits only for a dialog: the broken package guarantees a failure
        // list.
        ShelfFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null, 20000);

        assertImported(app, SampleData.BOOKS[1], false);
        // Files from a picked folder are deleted whether they imported or failed, unlike a folder
        // package that fails.
        assertFalse("picked packages are removed", good.exists() || broken.exists());
        assertTrue(hidden.exists());
        String message = Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // Only one failure is listed, so the message ends with the broken package's line and has
        // no space text.
        assertTrue(message, message.endsWith(" - broken.jdp\n"));
    }
}
