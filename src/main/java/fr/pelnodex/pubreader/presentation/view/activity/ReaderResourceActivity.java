package fr.pelnodex.pubreader.presentation.view.activity;

import common.FragmentTransactionHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.l0_2;

import di.DependenciesInjector;

import app.reader2.ReaderResourceFragment;
import app.reader2.PdfFragment;
import app.reader2.VideoReaderFragment;

import app.util.MediaUtils;

import util.AppUtils;

import account.AccountPrefs;

import provider.FileRootsConfig;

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

        String mimeType;
        try (InputStream inputStream = new FileInputStream(file)) {
            mimeType = URLConnection.guessContentTypeFromStream(inputStream);
        }
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName(file.getName());
        }

        FileRootsConfig pathStrategy = FileProvider.c(context, context.getApplicationContext().getPackageName() + ".fileprovider");

        String path;
        try {
            path = file.getCanonicalPath();
        }
        catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }

        Map.Entry<String, File> mostSpecific = null;
        for (Map.Entry<String, File> root : pathStrategy.roots.entrySet()) {
            final String rootPath = root.getValue().getPath();
            if (FileRootsConfig.isUnderRoot(path, rootPath) &&
                    (mostSpecific == null || rootPath.length() > mostSpecific.getValue().getPath().length())) {
                // This root is a match, save it if it's more specific
                mostSpecific = root;
            }
        }

        if (mostSpecific == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }

        final String root = mostSpecific.getValue().getPath();
        final String rootAndPath;
        if (root.endsWith("/")) {
            rootAndPath = path.substring(root.length());
        }
        else {
            rootAndPath = path.substring(root.length() + 1);
        }
        String name = Uri.encode(mostSpecific.getKey()) + '/' + Uri.encode(rootAndPath, "/");
        Uri fileUri = new Uri.Builder()
                .scheme("content")
                .authority(pathStrategy.authority)
                .encodedPath(name)
                .build();

        intent.setDataAndType(fileUri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }

    public static Intent createResourceIntent(ReaderActivity readerActivity, String href, String actionId, AbstractList<String> chapters, AbstractList<String> types) {
        Intent intent = new Intent(readerActivity, ReaderResourceActivity.class);
        Uri hrefUri = Uri.parse(href);
        intent.setAction("android.intent.action.VIEW");
        intent.setData(hrefUri);
        intent.putExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_TYPE", actionId);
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
        l0().Z(true);
        l0().e0(R.drawable.bar_back_book);
        l0().c0();
        setContentView(R.layout.activity_reader_resource);

        ArrayList<String> chapters = getIntent().getStringArrayListExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_FILTER_CHAPTERS");
        ArrayList<String> types = getIntent().getStringArrayListExtra("ean3133091123925.com.bordasnathan.bibliomanuels.extra.EXTRA_FILTER_TYPES");

        if (savedInstanceState == null) {
            boolean isVideo = false;
            if (actionId != null) {
                isVideo = actionId.contains("pelnodex-open-video");
            }

            if (isVideo) {
                SpineItem spineItem = AccountPrefs.findSpineItemByPath(href, ((Container) DependenciesInjector.sReaderSession.publication.container).getDefaultPackage().getSpineItems());
                String reference = "";
                if (spineItem != null) {
                    reference = spineItem.getIdRef();
                }
                Map thumbnailMap = androidx.appcompat.app.a_2.T();
                MediaUtils.logResource(
                        this,
                        DependenciesInjector.sReaderSession.book,
                        DependenciesInjector.sReaderSession.publication,
                        actionId.replace("pelnodex-open-", ""),
                        reference,
                        (String) thumbnailMap.get(href),
                        chapters,
                        types);
                getWindow().getDecorView().setSystemUiVisibility(5);
                setRequestedOrientation(6);
                l0_2 supportFragmentManager = i0();

                androidx.fragment.app.a_2 backStackRecord = new androidx.fragment.app.a_2(supportFragmentManager);
                VideoReaderFragment videoReaderFragment = new VideoReaderFragment();
                Intent intent = getIntent();
                videoReaderFragment.t0(androidx.appcompat.app.a_2.h0(intent));
                backStackRecord.e(R.id.container, videoReaderFragment, null, 1);
                backStackRecord.d(false);
            } else {
                boolean isPdf = false;
                if (actionId != null) {
                    isPdf = actionId.contains("pelnodex-open-pdf");
                }
                if (isPdf) {
                    resourceEntity = androidx.appcompat.app.a_2.Z(href);
                    if (resourceEntity == null) {
                        String newHref = href.replaceFirst("/", "");
                        ResourceEntity entityWithoutSlash = androidx.appcompat.app.a_2.Z(newHref);
                        resourceEntity = entityWithoutSlash;
                    }

                    l0_2 supportFragmentManager = i0();

                    androidx.fragment.app.a_2 fragmentTransaction = FragmentTransactionHelper.begin(supportFragmentManager, supportFragmentManager);
                    PdfFragment pdfFragment = new PdfFragment();
                    pdfFragment.resourcePath = href;
                    fragmentTransaction.e(R.id.container, pdfFragment, null, 1);
                    fragmentTransaction.d(false);
                } else {
                    String absHref = AppUtils.toAbsolutePath(href);
                    resourceEntity = androidx.appcompat.app.a_2.Y(absHref);

                    l0_2 supportFragmentManager = i0();
                    androidx.fragment.app.a_2 fragmentTransaction = FragmentTransactionHelper.begin(supportFragmentManager, supportFragmentManager);
                    Intent intent = getIntent();
                    ReaderResourceFragment readerResourceFragment = new ReaderResourceFragment();
                    readerResourceFragment.t0(androidx.appcompat.app.a_2.h0(intent));
                    fragmentTransaction.e(R.id.container, readerResourceFragment, null, 1);
                    fragmentTransaction.d(false);
                }
            }
        }

        if (resourceEntity != null) {
            List<SpineItem> spineItems = ((Container) DependenciesInjector.sReaderSession.publication.container).getDefaultPackage().getSpineItems();
            ResourceEntity entity = resourceEntity;
            String entityReference = entity.getId();

            SpineItem entitySpineItem = AccountPrefs.findSpineItemByPath(resourceEntity.getHref(), spineItems);
            if (entitySpineItem != null) {
                entityReference = entitySpineItem.getIdRef();
            }
            MediaUtils.logResource(
                    this,
                    DependenciesInjector.sReaderSession.book,
                    DependenciesInjector.sReaderSession.publication,
                    actionId.replace("pelnodex-open-", ""),
                    entityReference,
                    entity.getTitle(),
                    chapters,
                    types);
        }

        if (resourceEntity != null && resourceEntity.getTitle() != null && !resourceEntity.getTitle().isEmpty()) {
            setTitle(resourceEntity.getTitle());
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
