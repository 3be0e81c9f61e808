package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.x_2;
import androidx.fragment.app.l0_2;

import app.download.AppContainer;

import app.reader.BookCache;

import app.shelf.LoadingListener;

import butterknife.ButterKnife;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Tracker;

import app.reader2.ReaderResourceFragment;
import app.reader2.ReaderFragment;
import app.reader2.SlideshowErrorFragment;
import app.reader2.SlideshowUnsupportedFragment;
import app.reader2.BrowserCallback;
import app.reader2.ArticleFragment;
import app.reader2.AudioPlayerFragment;
import app.reader2.UrlResourceFragment;
import app.reader2.PdfFragment;
import app.reader2.ReaderFragment2;
import app.reader2.VideoReaderFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fts.search.ElementRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.model.Slide;
import app.model.Slideshow;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.SpineItem;

import app.util.MediaUtils;
import app.util3.AccountPrefs;
import app.annotation.ShelfDispatcher;
import app.session.ReaderSession;
import app.model.SlideType;
import app.model.ResourceType;
import app.shelf.LoadingFragment;
import app.actionbar.ReaderActionBar;
import app.menu.ActionMenu;

/**
 * Full-screen presenter for a slideshow of the book open in AppContainer.downloadQueue. Each slide
 * is shown by swapping one fragment into R.id.fragment_container; the loading callbacks are used
 * as previous/next navigation.
 */
public class SlideshowActivity extends BaseActivity implements LoadingListener,
		BrowserCallback {

	public View summaryView;

	public BookCache slideshowState;

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (data != null) {
			final Bundle extras = data.getExtras();
			if (extras != null) {
				for (final String key : extras.keySet()) {
					Objects.toString(extras.get(key));
				}
			}
		}
	}

	@Override
	public final void onAnnotationsFetched(final String spineItemIdRef,
			final ArrayList highlights, final String reason) {
		Objects.toString(highlights);
	}

	@Override
	public final void onBackPressed() {
		finish();
	}

	@Override
	public final void onConfigurationChanged(final Configuration newConfig) {
		Objects.toString(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/** CALLED WHEN ACTIVITY FIRST CREATED */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slideshow_activity);
		ButterKnife.bind(this);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean keepOn = prefs.getBoolean("keep_screen_on", false);
		if(keepOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		final Toolbar toolbar = (Toolbar) findViewById(R.id.reader_toolbar);
		n0(toolbar);
		final LayoutInflater inflater = getLayoutInflater();
		summaryView = inflater.inflate(R.layout.abc_summary, null);

		if (getIntent().hasExtra(Intent.EXTRA_TITLE)) {
			setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
		}

		final ReaderSession book = AppContainer.downloadQueue;
		// finish() does not return. The code below still runs and reads
		// AppContainer.downloadQueue.book, so this check does not protect those reads.
		if ((book == null) || !book.opened) {
			finish();
		}

		final Intent intent = getIntent();
		if ((intent != null) && intent.hasExtra("extra_slideshow_id")) {

			if (MediaUtils.isCookiesAllowed(this)) {
				final Tracker tracker = ATInternet.getInstance()
						.getDefaultTracker();
				final AbstractMap map = new ElementRequest(5);
				map.put("click", "projeter");
				tracker.Events().add("click.action", map);
				tracker.dispatch();
			}

			final String slideshowId = intent
					.getStringExtra("extra_slideshow_id");
			final int index = intent.getIntExtra("extra_slide_index", 0);
			final Slideshow slideshow = ShelfDispatcher.loadSlideshow(slideshowId);
			this.slideshowState = new BookCache();
			this.slideshowState.slideshow = slideshow;
			// Test href format/ scheme
			for(Slide slide : (List<Slide>) slideshow.attachments) {
				final String canonicalHref = ReaderActionBar.resolveHref(slide.href,
						((Container) AppContainer.downloadQueue.book.settingsStore).getDefaultPackage()
								.getBasePath(), false);
				final ManifestItem item = ((Container) AppContainer.downloadQueue.book.settingsStore)
						.getDefaultPackage().getManifestItem(canonicalHref);
				// Slides inside the package whose target is missing are flagged
				slide.visible = (item == null)
						&& ((slide.type != SlideType.URL)
							&& ((slide.type != SlideType.RESOURCE)
							|| (slide.subType != ResourceType.URL))
							&& (slide.type != SlideType.BLANK)
							&& (slide.type != SlideType.FILE));
			}

			// An out-of-range extra_slide_index falls back to 0. For example, index 7 with 5
			// attachments opens slide 0.
			if ((index >= 0) && (index < slideshow.attachments.size())) {
				this.slideshowState.index = index;
			} else {
				this.slideshowState.index = 0;
			}
			// With an empty slideshow currentSlide stays unset, and showSlide(null) then shows a
			// blank ReaderFragment2.
			if (!slideshow.attachments.isEmpty()) {
				this.slideshowState.currentSlide = (Slide) slideshow.attachments
						.get(this.slideshowState.index);
			}

			showSlide((Slide) slideshowState.currentSlide);

		} else {
			// Here too finish() does not end onCreate. The action bar setup below still runs, and
			// updateTitle returns early because slideshowState was never set.
			Toast.makeText(this, "Invalid slideshow id.", Toast.LENGTH_LONG)
					.show();
			finish();
		}

		final ReaderActionBar actionBar = l0();
		if (actionBar != null) {
			actionBar.enableCustomView();
			actionBar.enableTitle();

			l0().setCustomView(summaryView);
			// 14 is DISPLAY_SHOW_HOME | DISPLAY_HOME_AS_UP | DISPLAY_SHOW_TITLE (2 + 4 + 8).
			actionBar.setDisplayOptions(14);
			actionBar.setHomeAsUpIndicator(R.drawable.bar_close);

			updateTitle();
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		if (menu instanceof ActionMenu) {
			final ActionMenu m = (ActionMenu) menu;
			m.optionalIconsVisible = true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPageSelected(final x_2 pageId) {
		Objects.toString(pageId);
	}

	@Override
	public final void onResume() {
		super.onResume();
		updateTitle();
	}

	@Override
	public final void onHighlightsAdded(final String spineItemIdRef,
			final List highlights, final List idList) {
		// Not used.
	}

	@Override
	public final void onLoadingHidden() {
		// Steps back one slide. At the first slide (index 0) nothing changes and no fragment is
		// replaced.
		final BookCache cache = slideshowState;
		final int newIndex = cache.index - 1;
		Slide currentSlide = null;
		if (newIndex >= 0) {
			cache.index = newIndex;
			currentSlide = (Slide) ((Slideshow) cache.slideshow).attachments.get(cache.index);
			cache.currentSlide = currentSlide;
		}
		if (currentSlide != null) {
			showSlide(currentSlide);
		}
	}

	@Override
	public final void onLoadingShown() {
		// Steps forward one slide. At the last slide the index stays and nothing is redisplayed.
		final BookCache cache = slideshowState;
		final int newIndex = cache.index + 1;
		Slide currentSlide = null;
		if (newIndex < ((Slideshow) cache.slideshow).attachments
				.size()) {
			cache.index = newIndex;
			currentSlide = (Slide) ((Slideshow) cache.slideshow).attachments.get(cache.index);
			cache.currentSlide = currentSlide;
		}
		if (currentSlide != null) {
			showSlide(currentSlide);
		}
	}

	@Override
	public final void onNoteAdded(final String term, final String spineItemIdRef,
			final List highlights, final List idList) {

	}

	@Override
	public final void onSelectionAnnotationsChanged(final String action,
			final boolean displayActions,
			final ArrayList highlights,
			final String spineItemIdRef, final List highlightsBefore,
			final List highlightsAfter) {
		// Not used.
	}

	/**
	 * Picks the fragment for the slide's type and subtype and replaces the container content with
	 * it. A null slide becomes a blank page. Every branch assigns a fragment before the listener
	 * is set below.
	 */
	public final void showSlide(final Slide slide) {
		Objects.toString(slide);

		LoadingFragment fragment = null;

		if (slide != null) {
			if (slide.visible) {
				final Intent intent = new Intent();
				fragment = new SlideshowErrorFragment();
				fragment.t0(androidx.appcompat.app.a_2.h0(intent));
			} else {
				switch (slide.type) {
				case FILE: {
					final Intent intent = new Intent();
					fragment = new SlideshowUnsupportedFragment();
					fragment.t0(androidx.appcompat.app.a_2.h0(intent));
				}
					break;
				case URL:
					fragment = UrlResourceFragment.newInstance(slide.url, slide.name);

					break;
				case BLANK: {
					final String slideId = slide.slideId;
					final Intent intent = new Intent();
					intent.putExtra("slide_id", slideId);
					fragment = new ReaderFragment2();
					fragment.t0(androidx.appcompat.app.a_2.h0(intent));
				}
					break;
				case RESOURCE:
					switch (slide.subType) {
					case AUDIO: {
						final String src = slide.href;
						final String name = slide.name;

						final Intent intent = new Intent();
						intent.setData(Uri.parse(src));
						intent.putExtra("audio_title", name);
						fragment = new AudioPlayerFragment();
						fragment.t0(androidx.appcompat.app.a_2.h0(intent));
					}
						break;
					case VIDEO:
						fragment = VideoReaderFragment
								.newInstance(slide.href);
						break;
					case PDF: {
						final PdfFragment pdfFragment = new PdfFragment();
						fragment = pdfFragment;
						pdfFragment.url = slide.url;
					}
						break;
					case URL:
						fragment = UrlResourceFragment.newInstance(slide.url,
								slide.name);
						break;
					case UNKNOWN: {
						final x_2 idRef = x_2
								.h(slide.idRef);
						final String slideId = slide.slideId;
						final Intent intent = ArticleFragment.createIntent(this, idRef);
						intent.putExtra("slide_id", slideId);
						fragment = new ArticleFragment();
						fragment.t0(androidx.appcompat.app.a_2.h0(intent));
					}
						break;

					default: {
						final String src = slide.href;

						final Intent intent = new Intent();
						intent.setData(Uri.parse(src));
						fragment = new ReaderResourceFragment();
						fragment.t0(androidx.appcompat.app.a_2.h0(intent));
					}
						break;
					}
					break;
				case ARTICLE: {
					final x_2 idRef = x_2
							.h(slide.idRef);
					final String slideId = slide.slideId;
					final Intent intent = ArticleFragment.createIntent(this, idRef);
					intent.putExtra("slide_id", slideId);
					fragment = new ArticleFragment();
					fragment.t0(androidx.appcompat.app.a_2.h0(intent));
				}
					break;
				// Any other slide type becomes a paged reader only when its idRef maps to a linear
				// spine item. Non-linear or unknown items fall back to an article view.
				default: {
					final x_2 idRef2 = x_2
							.h(slide.idRef);
					final SpineItem spineItem = AccountPrefs.findSpineItem(idRef2,
							((Container) AppContainer.downloadQueue.book.settingsStore)
									.getDefaultPackage().getSpineItems());
					if((spineItem != null) && spineItem.isLinear()) {
						final Intent intent = getIntent();
						final String slideId = slide.slideId;
						final ReaderFragment readerFragment = new ReaderFragment();
						final Bundle arguments = androidx.appcompat.app.a_2.h0(intent);
						arguments.putBoolean("is_slideshow", true);
						arguments.putString("slide_id", slideId);
						readerFragment.t0(arguments);
						readerFragment.idRef = idRef2;
						fragment = readerFragment;
					} else {
						final String slideId = slide.slideId;
						final Intent intent = ArticleFragment.createIntent(this, idRef2);
						intent.putExtra("slide_id", slideId);
						fragment = new ArticleFragment();
						fragment.t0(androidx.appcompat.app.a_2.h0(intent));
					}
				}
					break;
				}
			}
		} else {
			// Blank slide
			fragment = ReaderFragment2.newInstance();
		}

		Objects.toString(this);
		// Gives the fragment its loading listener so its loading shown/hidden events move to the
		// next/previous slide.
		fragment.loadingListener = this;

		final l0_2 fragmentManager = i0();
		final androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2(
				fragmentManager);
		fragmentTransaction.i(R.id.fragment_container, fragment, null);
		// Commits with the flag false.
		fragmentTransaction.d(false);
		updateTitle();
	}

	/**
	 * The title reads "<body> - <position>/<count> - <name>". For example, the third of 10 slides
	 * gives "body - 3/10 - name". If the slide isn't in the list, indexOf gives -1, so the
	 * position shows as 0.
	 */
	public final void updateTitle() {
		if (slideshowState == null) {
			return;
		}
		final Slideshow slideshow = (Slideshow) slideshowState.slideshow;
		final Slide currentSlide = (Slide) slideshowState.currentSlide;
		String index = slideshow.body;
		final int position = slideshow.attachments
				.indexOf(currentSlide) + 1;
		index += " - " + position;
		index += "/"
				+ slideshow.attachments.size();
		index += " - " + (currentSlide != null ? currentSlide.name : "");
		setTitle(index);
		if (l0() != null) {
			l0().setTitle(index);
		}
	}
}
