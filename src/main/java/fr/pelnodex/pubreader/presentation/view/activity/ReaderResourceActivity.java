/*
 * Shows a single resource from the open book and picks a fragment from the action id in the launch
 * intent: a video fragment with its own window flags and orientation, a PDF fragment, or a generic
 * resource fragment. createResourceIntent builds the intent onCreate expects, with the resource
 * href as data and the action id and optional chapter and type filter lists as extras. When a
 * ResourceEntity is found for the href, it is tracked through MediaUtils.trackPageDisplay and
 * supplies the title. createFileViewIntent separately wraps a local file in a content URI intent
 * for an external viewer.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.download.AppContainer;

import app.reader2.ReaderResourceFragment;
import app.reader2.PdfFragment;
import app.reader2.TocFragment2;

import app.util.MediaUtils;

import app.util2.AppUtils;

import app.util3.AccountPrefs;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;

public class ReaderResourceActivity extends AppCompatActivity {

    public static Intent createFileViewIntent(Context context, File file) throws IOException {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The MIME type is first guessed from the file's leading bytes and only falls back to the
        // name when that yields null. It may still be null, for example for unrecognized content
        // with an unknown extension.
        String mimeType;
        // try-with-resources closes the stream even if guessing throws, and an unreadable file
        // propagates as an IOException.
        try (InputStream inputStream = new FileInputStream(file)) {
            mimeType = URLConnection.guessContentTypeFromStream(inputStream);
        }
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName(file.getName());
        }

        // FileProvider only resolves files under paths configured for the provider whose authority
        // is the package name plus ".fileprovider"; other files make getUriForFile throw
        // IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);

        intent.setDataAndType(fileUri, mimeType);
        // Grants the receiving app read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }

    public static Intent createResourceIntent(ReaderActivity readerActivity, String href, String actionId, AbstractList<String> chapters, AbstractList<String> types) {
        Intent intent = new Intent(readerActivity, ReaderResourceActivity.class);
        Uri hrefUri = Uri.parse(href);
        intent.setAction("android.intent.action.VIEW");
        intent.setData(hrefUri);
        intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_TYPE", actionId);
        // The lists are copied into ArrayList because this extra requires that type. A null list
        // adds no extra, so onCreate reads null for it.
        if (chapters != null) {
            intent.putStringArrayListExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_FILTER_CHAPTERS", new ArrayList<>(chapters));
        }
        if (types != null) {
            intent.putStringArrayListExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_FILTER_TYPES", new ArrayList<>(types));
        }
        return intent;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceEntity resourceEntity = null;
        String href = getIntent().getData().getPath();
        String actionId = getIntent().getStringExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_TYPE");
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bar_back_book);
        getSupportActionBar().show();
        setContentView(R.layout.activity_reader_resource);

        ArrayList<String> chapters = getIntent().getStringArrayListExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_FILTER_CHAPTERS");
        ArrayList<String> types = getIntent().getStringArrayListExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_FILTER_TYPES");

        if (savedInstanceState == null) {
            boolean isVideo = false;
            // A null action id counts as neither video nor PDF and leads to the generic resource
            // fragment.
            if (actionId != null) {
                isVideo = actionId.contains("pelnodex-open-video");
            }

            if (isVideo) {
                // The video is tracked here with its spine idref, or with an empty reference when
                // the href matches no spine item. resourceEntity stays null on this path, so the
                // later tracking block does not count the video again.
                SpineItem spineItem = AccountPrefs.findSpineItemByHref(href, ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItems());
                String reference = "";
                if (spineItem != null) {
                    reference = spineItem.getIdRef();
                }
                // This map's entry for href, possibly null, is passed to the tracking call.
                Map thumbnailMap = androidx.appcompat.app.a_2.T();
                MediaUtils.trackPageDisplay(
                        this,
                        AppContainer.downloadQueue.document,
                        AppContainer.downloadQueue.book,
                        actionId.replace("pelnodex-open-", ""),
                        reference,
                        (String) thumbnailMap.get(href),
                        chapters,
                        types);
                // The window's system UI flags and requested orientation are set before the video
                // fragment is added.
                getWindow().getDecorView().setSystemUiVisibility(5);
                setRequestedOrientation(6);
                FragmentManager supportFragmentManager = getSupportFragmentManager();

                FragmentTransaction backStackRecord = supportFragmentManager.beginTransaction();
                TocFragment2 videoReaderFragment = new TocFragment2();
                Intent intent = getIntent();
                videoReaderFragment.setArguments(BaseActivity.intentToFragmentArguments(intent));
                backStackRecord.add(R.id.container, videoReaderFragment);
                backStackRecord.commit();
            } else {
                boolean isPdf = false;
                if (actionId != null) {
                    isPdf = actionId.contains("pelnodex-open-pdf");
                }
                if (isPdf) {
                    // The entity is looked up by href and, failing that, with the first slash
                    // removed, so "/OEBPS/doc.pdf" is retried as "OEBPS/doc.pdf". replaceFirst
                    // removes the first slash wherever it appears.
                    resourceEntity = androidx.appcompat.app.a_2.Z(href);
                    if (resourceEntity == null) {
                        String newHref = href.replaceFirst("/", "");
                        ResourceEntity entityWithoutSlash = androidx.appcompat.app.a_2.Z(newHref);
                        resourceEntity = entityWithoutSlash;
                    }

                    FragmentManager supportFragmentManager = getSupportFragmentManager();

                    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                    PdfFragment pdfFragment = new PdfFragment();
                    // The PDF fragment gets its path through its public resourcePath field rather
                    // than through arguments.
                    pdfFragment.resourcePath = href;
                    fragmentTransaction.add(R.id.container, pdfFragment);
                    fragmentTransaction.commit();
                } else {
                    // Non-PDF resources are looked up with a different helper, using the href
                    // after AppUtils.stripParentPrefix.
                    String absHref = AppUtils.stripParentPrefix(href);
                    resourceEntity = androidx.appcompat.app.a_2.Y(absHref);

                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                    Intent intent = getIntent();
                    ReaderResourceFragment readerResourceFragment = new ReaderResourceFragment();
                    readerResourceFragment.setArguments(BaseActivity.intentToFragmentArguments(intent));
                    fragmentTransaction.add(R.id.container, readerResourceFragment);
                    fragmentTransaction.commit();
                }
            }
        }

        // Tracking needs both an entity and an action id, so after recreation, when no entity was
        // looked up, nothing is tracked. The reference defaults to the entity id and becomes the
        // spine idref when the entity's href matches a spine item. The action name drops its
        // prefix, so "pelnodex-open-pdf" becomes "pdf".
        if (resourceEntity != null && actionId != null) {
            List<SpineItem> spineItems = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItems();
            ResourceEntity entity = resourceEntity;
            String entityReference = entity.getId();

            SpineItem entitySpineItem = AccountPrefs.findSpineItemByHref(resourceEntity.getHref(), spineItems);
            if (entitySpineItem != null) {
                entityReference = entitySpineItem.getIdRef();
            }
            MediaUtils.trackPageDisplay(
                    this,
                    AppContainer.downloadQueue.document,
                    AppContainer.downloadQueue.book,
                    actionId.replace("pelnodex-open-", ""),
                    entityReference,
                    entity.getTitle(),
                    chapters,
                    types);
        }

        // The title stays empty unless the entity has a non-empty title.
        if (resourceEntity != null && resourceEntity.getTitle() != null && !resourceEntity.getTitle().isEmpty()) {
            setTitle(resourceEntity.getTitle());
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes this screen, and other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
