/*
 * Shows one PDF resource of the current book. onCreate trims resourcePath, which must be set
 * before onCreate runs. It then starts a mode 0 BackgroundTask that copies the PDF from the local
 * server into a cache file and loads it into the pdfView assigned by onCreateView. When the
 * download queue reports a teacher-edition-only book and the host is a ReaderResourceActivity, the
 * options menu gains an action that opens a SlideshowDialog for the matching resource.
 */
package app.reader2;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderResourceActivity;
import fr.pelnodex.pubreader.presentation.view.component.pdfview.WebviewPdfView;

import org.readium.sdk.android.Container;

import androidx.appcompat.app.a_2;
import app.dialog.SlideshowDialog;
import app.download.AppContainer;
import app.model.ResourceType;
import app.shelf.LoadingFragment;
import app.util2.AppUtils;

public class PdfFragment extends LoadingFragment {
    public static final int DEFAULT_MODE = 0;

    public WebviewPdfView pdfView;
    public String resourcePath;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        String p = resourcePath;
        // A single leading slash is removed, so /OEBPS/doc.pdf becomes OEBPS/doc.pdf; a null path
        // is passed on unchanged.
        if (p != null && p.startsWith("/")) {
            p = p.replaceFirst("/", "");
        }
        p = AppUtils.toRelativePath(p, ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getBasePath
                (), false);
        // BackgroundTask runs the stored value through toRelativePath once more before building
        // its URL.
        resourcePath = p;

        // The empty Void array is enough because mode 0 reads nothing from its arguments.
        new BackgroundTask(0, this).execute(new Void[0]);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pdf, container, false);
        pdfView = (WebviewPdfView) view.findViewById(R.id.pdfview);
        loadingOverlay = (RelativeLayout) view.findViewById(R.id.noAnnotationMessage);

        GestureDetector detector = new GestureDetector(getContext(), new PageGestureListener(this, 3));
        pdfView.setOnTouchListener(new ReaderTouchListener(detector, 2));

        return view;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (AppContainer.downloadQueue.isTeacherEditionOnly() && getActivity() instanceof ReaderResourceActivity) {
            inflater.inflate(R.menu.menu_add_to_slideshow, menu);
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_add_to_slideshow);
        if (item != null) {
            // The action is shown only when all three checks pass: the book is teacher edition
            // only, a_2.Z finds a resource for this path, and the device is a tablet.
            if (AppContainer.downloadQueue.isTeacherEditionOnly() && a_2.Z(resourcePath) != null &&
                    AppUtils.isTablet(getContext())) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_to_slideshow) {
            // The resource is looked up again at click time, and a null result makes the click do
            // nothing.
            ResourceEntity resource = a_2.Z(resourcePath);
            if (resource != null) {
                String resourceTitle = resource.getTitle();
                String thumbnailPath = resource.getHref();
                // The resource's PDF path becomes current_url and its href becomes the thumbnail,
                // with title editing turned off.
                String videoPath = resource.getPdf();

                Intent intent =
                        SlideshowDialog.createResultIntent(thumbnailPath, resourceTitle);
                intent.putExtra("current_url", videoPath);
                intent.putExtra("current_subtype", ResourceType.PDF.toString());
                intent.putExtra("can_edit_title", false);

                SlideshowDialog.fromIntent(intent).show(getParentFragmentManager(), SlideshowDialog.class.getSimpleName());
            }
        }
        // Returns false even after handling the item, so normal menu processing continues.
        return false;
    }
}
