/*
 * Hosts the personal space of the open book: an annotation list and, in the teacher-only edition,
 * a slideshow list, each in its own fragment container, with two image buttons switching which one
 * is shown. The book, its spine and the current document come from the shared
 * AppContainer.downloadQueue, which several methods read. Reader callbacks arrive here as a
 * selected page or resource. Each is turned into a Slide and handed to the slideshow list adapter,
 * with a position equal to the selected slideshow's current slide count. The menu offers up,
 * import, export, sync and help, and a static helper opens a web reader address through an
 * ACTION_VIEW intent.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import app.reader4.ImportExportDialogListener;

import app.shelf.view.BookRepository;

import callbacks.ActivityCallback;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.x_2;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.annotation.ShelfDispatcher;
import app.download.AppContainer;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.reader2.AnnotationChangeListener;
import app.reader2.AnnotationListFragment;
import app.reader2.ReaderEventListener;
import app.reader2.NavigationHost;

import app.dialog.ImportExportDialog;

import app.model.Annotation;
import app.model.ResourceType;
import app.model.Slide;
import app.model.SlideType;
import app.model.Message2;
import app.model.User;

import app.util.MediaUtils;

import app.util2.AppUtils;

import app.util3.AccountPrefs;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowListFragment;

import java.util.AbstractList;

import app.support.DismissClickListener;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;

public class PersonalSpaceActivity extends AppCompatActivity implements AnnotationChangeListener, ReaderEventListener, NavigationHost {

    public static final int DEFAULT_POSITION = 0;
    /**
     * These are the bundle keys under which onSaveInstanceState stores the two fragments and
     * onCreate looks them up again, so both sides must use the same keys.
     */
    private static final String STATE_SLIDESHOW_LIST_FRAGMENT = "slideshowListFragment";
    private static final String STATE_ANNOTATION_LIST_FRAGMENT = "annotationListFragment";

    /**
     * These fields are filled by the generated view binder during ButterKnife.bind in onCreate and
     * cleared by its unbind.
     */
    @Bind(R.id.personal_space_toolbar) public Toolbar mToolbar;
    @Bind(R.id.action_show_slideshow_list) public ImageView mSlideshowButton;
    @Bind(R.id.action_show_annotation_list) public ImageView mAnnotationListButton;

    /**
     * Created in onCreate and used by the synchronize menu item.
     */
    public BookRepository syncHelper;
    /**
     * Set only in the teacher-only edition and null otherwise, which is why onSaveInstanceState
     * checks it before saving.
     */
    public SlideshowListFragment slideshowListFragment;
    /**
     * Assigned on every onCreate path, fresh or restored, so onSaveInstanceState saves it without
     * a null check.
     */
    public AnnotationListFragment annotationListFragment;

    // Opens the web reader with the encrypted credentials of the last authenticated account
    public static void launchWebReader(PersonalSpaceActivity activity, boolean importSlideshows) {
        // The key from buildBaseKey is used for both the account name and, when needed, the
        // password.
        String encodeKey = AccountPrefs.buildBaseKey();
        // Falls back to an empty name if the preference has never been written.
        String accountName = ((Context) AppContainer.appContext)
                .getSharedPreferences("authentication_preferences", 0)
                .getString("pref_last_authenticated_account_name", "");
        try {
            byte[] usernameEncoded = AccountPrefs.encryptAes(encodeKey, accountName.getBytes());
            // NO_WRAP keeps the Base64 text free of line breaks so it can sit inside a query
            // value.
            String encodedUsername = Base64.encodeToString(usernameEncoded, Base64.NO_WRAP);
            User user = AppContainer.config.loadUserData(accountName);
            String authentication;
            // A user signed in with a token keeps it in email (as the download counter reads it).
            if (!TextUtils.isEmpty(user.email)) {
                authentication = "&accessToken=" + user.email;
            }
            else {
                // Without a token, the stored password of the app's account with that name is
                // encrypted the same way as the name and sent instead.
                AccountManager accountManager = AccountManager.get(activity);
                Account account = new Account(accountName, "ean3133091123925.com.bordasnathan.bibliomanuels");
                String userPassword = accountManager.getPassword(account);
                byte[] userPasswordEncrypted = AccountPrefs.encryptAes(encodeKey, userPassword.getBytes());
                String userPasswordEncoded = Base64.encodeToString(userPasswordEncrypted, Base64.NO_WRAP);
                authentication = "&userPassword=" + userPasswordEncoded;
            }

            String url = "https://webreader.example/?openBook=";
            // The inner query, for example userName=<name>&accessToken=<token>&slideshows=import,
            // is Base64 encoded and appended after '?' to the book's epub address. Uri.encode then
            // percent-escapes the whole string, including its '?', '/' and '=' characters, so it
            // travels as the single openBook value.
            url = url + Uri.encode(
                    AppContainer.downloadQueue.document.epubUrl + "?" +
                            Base64.encodeToString(
                                    ("userName=" + encodedUsername +
                                            authentication +
                                            "&slideshows=" +
                                            (importSlideshows ? "import" : "export")).getBytes(),
                            Base64.NO_WRAP
                    )
            );

            // Whichever app handles ACTION_VIEW for this URL opens the web reader.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        } catch (Exception e) {
            // Any failure, from encryption to loading the user or starting the intent, is only
            // printed, and nothing is launched.
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_space);
        // Binding must follow setContentView because the binder finds the views in the inflated
        // layout, and every later use of the three view fields depends on it.
        ButterKnife.bind(this);

        setTitle("");

        syncHelper = new BookRepository(this);

        // Only the teacher-only edition makes the two list-switch buttons visible here.
        if (AppContainer.downloadQueue.isTeacherEditionOnly()) {
            mSlideshowButton.setVisibility(View.VISIBLE);
            mAnnotationListButton.setVisibility(View.VISIBLE);
        }
        // The toolbar becomes the action bar, and its home button, drawn with the back drawable,
        // arrives as android.R.id.home in onOptionsItemSelected, which finishes the activity.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bar_back_book);

        // On a fresh start the fragments are created from the launching intent. After recreation
        // the FragmentManager has already restored them, so only the references are fetched back
        // from the saved bundle.
        if (savedInstanceState == null) {
            if (AppContainer.downloadQueue.isTeacherEditionOnly()) {
                Intent annotationIntent = getIntent();
                AnnotationListFragment annotationListFragment = new AnnotationListFragment();
                // Both fragments receive arguments built from the same launching intent.
                annotationListFragment.setArguments(androidx.appcompat.app.a_2.h0(annotationIntent));
                this.annotationListFragment = annotationListFragment;

                Intent intent = getIntent();
                SlideshowListFragment slideshowListFragment = new SlideshowListFragment();
                slideshowListFragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
                this.slideshowListFragment = slideshowListFragment;

                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                // Both fragments are added once here, and afterwards the two button handlers only
                // show or hide them. The slideshow list starts visible.
                fragmentTransaction.add(R.id.annotation_list_container, this.annotationListFragment, null);
                fragmentTransaction.add(R.id.slideshow_list_container, this.slideshowListFragment, null);
                fragmentTransaction.show(this.slideshowListFragment);
                fragmentTransaction.hide(this.annotationListFragment);
                fragmentTransaction.commit();

                // The button for the hidden list is fully opaque (255) and the one for the visible
                // list is dimmed to 100 of 255, the same pairing the two click handlers use.
                mAnnotationListButton.setImageAlpha(255);
                mSlideshowButton.setImageAlpha(100);
            }
            else {
                Intent intent = getIntent();
                AnnotationListFragment annotationListFragment = new AnnotationListFragment();
                annotationListFragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
                this.annotationListFragment = annotationListFragment;

                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                // Without the slideshow list, only the annotation list is added and shown.
                fragmentTransaction.add(R.id.annotation_list_container, this.annotationListFragment, null);
                fragmentTransaction.show(this.annotationListFragment);
                fragmentTransaction.commit();
            }
        }
        else {
            if (AppContainer.downloadQueue.isTeacherEditionOnly()) {
                // The slideshow fragment was saved only when it existed, which matches this
                // edition check.
                this.slideshowListFragment = (SlideshowListFragment) getSupportFragmentManager().getFragment(savedInstanceState, STATE_SLIDESHOW_LIST_FRAGMENT);
            }
            this.annotationListFragment = (AnnotationListFragment) getSupportFragmentManager().getFragment(savedInstanceState, STATE_ANNOTATION_LIST_FRAGMENT);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps a repeated creation of the menu from stacking duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_personal_space, menu);
        // Import and export appear only in the teacher-only edition and only when the document id
        // does not contain "_T"; for example, an id such as "123_T" hides both.
        if (AppContainer.downloadQueue.isTeacherEditionOnly() && !AppContainer.downloadQueue.document.id.contains("_T")) {
            menu.findItem(R.id.action_import).setVisible(true);
            menu.findItem(R.id.action_export).setVisible(true);
        }
        menu.findItem(R.id.action_help).setVisible(true);
        // MenuBuilder is appcompat's menu implementation, and enabling optional icons lets the
        // overflow items show their icons.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_import) {
            showImportExportDialog(true);
            return true;
        } else if (itemId == R.id.action_export) {
            showImportExportDialog(false);
            return true;
        } else if (itemId == R.id.action_synchronize) {
            // Sync is delegated to the BookRepository created in onCreate.
            syncHelper.synchronize(new ActivityCallback(17, this));
            return true;
        } else if (itemId == R.id.action_help) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/guide.html")));
            return true;
        } else {
            // Unhandled ids fall through to the default handling and its return value.
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the fragment references under fixed keys lets onCreate find the same instances
        // after recreation. The slideshow list is skipped when it is null.
        if (slideshowListFragment != null) {
            getSupportFragmentManager().putFragment(outState, STATE_SLIDESHOW_LIST_FRAGMENT, slideshowListFragment);
        }
        getSupportFragmentManager().putFragment(outState, STATE_ANNOTATION_LIST_FRAGMENT, annotationListFragment);
    }

    @Override
    public final void onAnnotationChanged(Annotation annotation) {
        // The selected annotation's id goes back to the caller as the extra_annotation_id extra of
        // a RESULT_OK result, and the activity then closes.
        Intent data = new Intent();
        data.putExtra("extra_annotation_id", annotation.id);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public final void onPageSelected(x_2 navigationPointRef) {
        // This reads the slideshow fragment, so it relies on the teacher-only edition, where that
        // fragment exists.
        SlideshowListFragment fragment = slideshowListFragment;
        String idRef = (String) navigationPointRef.h;
        SpineItem spineItem;

        // Without an idref, the spine item is found from navigationPointRef.k, made relative to
        // the default package's base path, together with navigationPointRef.l, and matched against
        // all spine items. Otherwise the idref is looked up directly.
        if (TextUtils.isEmpty(idRef)) {
            x_2 decodePartialCfi = x_2.g(AppUtils.toRelativePath(
                    (String) navigationPointRef.k,
                    ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getBasePath(),
                    false),
                    (String) navigationPointRef.l);
            spineItem = AccountPrefs.findSpineItemByIdRef(decodePartialCfi, ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItems());
        } else {
            spineItem = ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItem(idRef);
        }

        // The click is tracked under the action "page" with the spine item's idref.
        MediaUtils.trackClick(fragment.getContext(), "page", spineItem.getIdRef());

        Slide slideByUrl = new Slide();
        String title = androidx.appcompat.app.a_2.S(spineItem);
        String subtitle = androidx.appcompat.app.a_2.V(spineItem);
        String pageLabel;
        // The label always starts with the localized page-label string. For example, title "12"
        // with subtitle "Intro" gives "<label> 12 - Intro", the title alone gives "<label> 12",
        // and the subtitle alone gives "<label> - Intro".
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(subtitle)) {
            pageLabel = fragment.getString(R.string.slideshow_title_page_label) + " " + title + " - " + subtitle;
        }
        else if (!TextUtils.isEmpty(title)) {
            pageLabel = fragment.getString(R.string.slideshow_title_page_label) + " " + title;
        }
        else if (!TextUtils.isEmpty(subtitle)) {
            pageLabel = fragment.getString(R.string.slideshow_title_page_label) + " - " + subtitle;
        }
        else {
            pageLabel = fragment.getString(R.string.slideshow_title_page_label);
        }

        slideByUrl.name = pageLabel;
        slideByUrl.idRef = spineItem.getIdRef();

        // Linear spine items become PAGE slides and non-linear ones become ARTICLE slides.
        if (spineItem.isLinear()) {
            slideByUrl.type = SlideType.PAGE;
        } else {
            slideByUrl.type = SlideType.ARTICLE;
        }

        slideByUrl.href = spineItem.getHref();

        // The position equals the selected slideshow's current slide count, so a slideshow holding
        // 4 slides gives position 4.
        Message2 slideshow = ShelfDispatcher.loadSlideshow(fragment.selectedSlideshow.id);
        slideByUrl.position = ShelfDispatcher.getSlidesCount(slideshow.id);
        fragment.listAdapter.updateSlide(slideByUrl, slideshow);
    }

    @Override
    public final void showResource(ResourceEntity thumbnailResourceEntity, AbstractList filterChapter, AbstractList filterTypes) {
        // Builds a slide from the resource entity and hands it to the selected slideshow in the
        // same way onPageSelected does.
        SlideshowListFragment fragment = slideshowListFragment;
        Slide slide = new Slide();

        ResourceType type = ResourceType.UNKNOWN;
        // actionId starts as the type without the "pelnodex-open-" prefix, so
        // "pelnodex-open-audio" gives "audio". It is the action name sent to click tracking.
        String actionId = thumbnailResourceEntity.getType().replace("pelnodex-open-", "");
        String spineItemIdRef = null;
        String reference = null;

        // Articles become ARTICLE slides with subType left unset and type still UNKNOWN, and their
        // article type, when present, replaces the action name.
        if (TextUtils.equals("pelnodex-open-article", thumbnailResourceEntity.getType())) {
            slide.type = SlideType.ARTICLE;
            actionId = (!TextUtils.isEmpty(thumbnailResourceEntity.getArticleType())) ? thumbnailResourceEntity.getArticleType() : actionId;
        } else {
            String str = thumbnailResourceEntity.getType();
            // Any other type becomes a RESOURCE slide whose subType is the matched ResourceType,
            // or UNKNOWN for an unlisted type.
            switch (str) {
                case "pelnodex-open-audio":
                    type = ResourceType.AUDIO;
                    break;
                case "pelnodex-open-video":
                    type = ResourceType.VIDEO;
                    break;
                case "pelnodex-open-html":
                    type = ResourceType.HTML;
                    break;
                case "pelnodex-open-pdf":
                    type = ResourceType.PDF;
                    break;
                case "pelnodex-open-url":
                    type = ResourceType.URL;
                    // URL resources are tracked as "hyperlink", with their href as the reference
                    // instead of a spine idref.
                    actionId = "hyperlink";
                    reference = thumbnailResourceEntity.getHref();
                    break;
                default:
                    break;
            }
            slide.type = SlideType.RESOURCE;
            slide.subType = type;
        }

        // The spine item is located from the entity's href and source href. When none matches, the
        // slide gets no idRef and, for non-URL resources, the tracked reference stays null.
        SpineItem spineItem = AccountPrefs.findSpineItemByIdRef(
                x_2.g(thumbnailResourceEntity.getHref(), thumbnailResourceEntity.getSourceHref()),
                ((Container) AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItems());

        if (spineItem != null) {
            spineItemIdRef = spineItem.getIdRef();
            slide.idRef = spineItemIdRef;
        }

        slide.name = thumbnailResourceEntity.getTitle();

        if (TextUtils.isEmpty(reference)) {
            reference = spineItemIdRef;
        }
        // PDF slides carry the PDF path as url, and URL-type resources carry their href; other
        // kinds leave url unset.
        if (type == ResourceType.PDF) {
            slide.url = thumbnailResourceEntity.getPdf();
        }
        if (slide.type == SlideType.URL || type == ResourceType.URL) {
            slide.url = thumbnailResourceEntity.getHref();
        }
        slide.href = thumbnailResourceEntity.getHref();

        // An icon, when present, becomes the slide's sourcePath.
        if (!TextUtils.isEmpty(thumbnailResourceEntity.getIcon())) {
            slide.sourcePath = thumbnailResourceEntity.getIcon();
        }

        MediaUtils.trackClick(fragment.getContext(), actionId, reference);

        Message2 slideshow = ShelfDispatcher.loadSlideshow(fragment.selectedSlideshow.id);
        // As in onPageSelected, the position is the slideshow's current slide count.
        slide.position = ShelfDispatcher.getSlidesCount(slideshow.id);
        fragment.listAdapter.updateSlide(slide, slideshow);
    }

    @OnClick(R.id.action_show_slideshow_list)
    public void onShowSlideshowClick() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // This requires slideshowListFragment, which exists only in the teacher-only edition, the
        // same case in which onCreate makes these buttons visible.
        fragmentTransaction.show(this.slideshowListFragment);
        fragmentTransaction.hide(this.annotationListFragment);
        fragmentTransaction.commit();

        // The button of the list now showing is dimmed and the other is fully opaque.
        mAnnotationListButton.setImageAlpha(255);
        mSlideshowButton.setImageAlpha(100);
    }

    @OnClick(R.id.action_show_annotation_list)
    public void onShowAnnotationListClick() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // This mirrors onShowSlideshowClick, including its reliance on the slideshow fragment
        // existing.
        fragmentTransaction.hide(this.slideshowListFragment);
        fragmentTransaction.show(this.annotationListFragment);
        fragmentTransaction.commit();

        // Now the annotation button is dimmed and the slideshow button is fully opaque.
        mAnnotationListButton.setImageAlpha(100);
        mSlideshowButton.setImageAlpha(255);
    }

    public final void showImportExportDialog(final boolean isImport) {
        // Import and export need the network. Online, the dialog gets type 1, the import flag and
        // an ImportExportDialogListener as its callback.
        if (AppUtils.isNetworkAvailable(this)) {
            ImportExportDialog importExportDialog = new ImportExportDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("ImportExportDialog.EXTRA_TYPE", 1);
            bundle.putBoolean("ImportExportDialog.EXTRA_IS_IMPORT", isImport);
            importExportDialog.setArguments(bundle);
            importExportDialog.callback = new ImportExportDialogListener(this, isImport, 9);
            // The tag "ImportExportDialog" identifies the dialog in the fragment manager.
            importExportDialog.show(getSupportFragmentManager(), "ImportExportDialog");
        } else {
            // Offline, only an informational alert with an OK button is shown.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.import_export_offline_title));
            builder.setMessage(getString(R.string.import_export_offline_message));
            builder.setPositiveButton(R.string.ok, new DismissClickListener(3));
            builder.create().show();
        }
    }
}
