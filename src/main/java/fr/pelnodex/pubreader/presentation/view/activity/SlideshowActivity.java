/*
 * Projects a slideshow of the open book one slide at a time, each slide shown as a fragment.
 * onCreate reads the slideshow id and start index from the intent and loads the slideshow. It
 * flags slides whose target is missing from the package, clamps the index and shows the current
 * slide. slideshowState holds the slideshow, the index and the current slide, and showSlide, the
 * two loading callbacks and updateTitle all read it. onLoadingShown steps one slide forward and
 * onLoadingHidden one back, each stopping at the ends of the list. The activity needs
 * AppContainer.downloadQueue to hold an opened book, and closes at once otherwise.
 */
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.x_2;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
import app.reader2.TocFragment2;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fts.search.ElementRequest;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.model.Message2;
import app.model.Slide;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.SpineItem;

import app.util.MediaUtils;
import app.util2.AppUtils;
import app.util3.AccountPrefs;
import app.annotation.ShelfDispatcher;
import reader.bridge.ReaderSession;
import app.model.SlideType;
import app.model.ResourceType;
import app.shelf.LoadingFragment;

public class SlideshowActivity extends BaseActivity implements LoadingListener,
		BrowserCallback {

	/**
	 * Custom action bar view, inflated in onCreate and installed with setCustomView once the
	 * action bar exists.
	 */
	public View summaryView;

	/**
	 * Shared navigation state: the slideshow, the current index and the current slide. It stays
	 * null until onCreate loads a slideshow, and updateTitle returns early while it is null.
	 */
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
		// Back closes the whole slideshow. showSlide replaces fragments without adding them to a
		// back stack, so there is no earlier slide to pop back to.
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
		// Off unless the user turned on the keep_screen_on preference; the flag applies only to
		// this window.
		boolean keepOn = prefs.getBoolean("keep_screen_on", false);
		if(keepOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		final Toolbar toolbar = (Toolbar) findViewById(R.id.reader_toolbar);
		setSupportActionBar(toolbar);
		final LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent; it gets its layout from the action bar when it is set as the
		// custom view further down.
		summaryView = inflater.inflate(R.layout.abc_summary, null);

		if (getIntent().hasExtra(Intent.EXTRA_TITLE)) {
			setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
		}

		final ReaderSession book = AppContainer.downloadQueue;
		// Without an open book there is nothing to project: the activity ends here.
		if ((book == null) || !book.opened) {
			finish();
			return;
		}

		final Intent intent = getIntent();
		// Without extra_slideshow_id there is nothing to load, and the else branch shows a toast
		// and finishes.
		if ((intent != null) && intent.hasExtra("extra_slideshow_id")) {

			// The tracking event is sent only when MediaUtils.isCookiesAllowed reports consent;
			// the slideshow loads either way.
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
			// The start index defaults to 0 and is range-checked only after the slides have been
			// examined.
			final int index = intent.getIntExtra("extra_slide_index", 0);
			final Message2 slideshow = ShelfDispatcher.loadSlideshow(slideshowId);
			this.slideshowState = new BookCache();
			this.slideshowState.slideshow = slideshow;
			// Test href format/ scheme
			for(Slide slide : (List<Slide>) slideshow.attachments) {
				// The slide href is made relative to the default package's base path so that it
				// can be looked up as a manifest item. Every slide is checked, including those the
				// user may never reach.
				final String canonicalHref = AppUtils.toRelativePath(slide.href,
						((Container) AppContainer.downloadQueue.book.container).getDefaultPackage()
								.getBasePath(), false);
				final ManifestItem item = ((Container) AppContainer.downloadQueue.book.container)
						.getDefaultPackage().getManifestItem(canonicalHref);
				// Slides inside the package whose target is missing are flagged
				slide.visible = (item == null)
						&& ((slide.type != SlideType.URL)
							&& ((slide.type != SlideType.RESOURCE)
							|| (slide.subType != ResourceType.URL))
							&& (slide.type != SlideType.BLANK)
							&& (slide.type != SlideType.FILE));
			}

			// Any index outside the list falls back to the first slide. For example, an index of 7
			// with five slides, or an index of -1, both give index 0.
			if ((index >= 0) && (index < slideshow.attachments.size())) {
				this.slideshowState.index = index;
			} else {
				this.slideshowState.index = 0;
			}
			// With an empty slide list, currentSlide is not assigned here. showSlide then receives
			// whatever BookCache starts with, and a null slide becomes a blank page.
			if (!slideshow.attachments.isEmpty()) {
				this.slideshowState.currentSlide = (Slide) slideshow.attachments
						.get(this.slideshowState.index);
			}

			showSlide((Slide) slideshowState.currentSlide);

		} else {
			// finish() does not return, so the action bar setup below still runs. updateTitle then
			// returns early because slideshowState was never created.
			Toast.makeText(this, "Invalid slideshow id.", Toast.LENGTH_LONG)
					.show();
			finish();
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);

			getSupportActionBar().setCustomView(summaryView);
			actionBar.setDisplayOptions(14);
			actionBar.setHomeAsUpIndicator(R.drawable.bar_close);

			// Runs after the slide is chosen, so the first title already shows the position.
			updateTitle();
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		// Only appcompat's MenuBuilder exposes setOptionalIconsVisible; other menu types keep
		// their default icon behaviour.
		if (menu instanceof MenuBuilder) {
			final MenuBuilder m = (MenuBuilder) menu;
			m.setOptionalIconsVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

		// The home button carries the bar_close indicator set in onCreate, and closes the
		// slideshow just like Back.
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
		// Rebuilds the title on return, from the slide held in slideshowState.
		updateTitle();
	}

	@Override
	public final void onHighlightsAdded(final String spineItemIdRef,
			final List highlights, final List idList) {
		// Not used.
	}

	@Override
	public final void onLoadingHidden() {
		final BookCache cache = slideshowState;
		final int newIndex = cache.index - 1;
		Slide currentSlide = null;
		if (newIndex >= 0) {
			cache.index = newIndex;
			currentSlide = (Slide) ((Message2) cache.slideshow).attachments.get(cache.index);
			cache.currentSlide = currentSlide;
		}
		if (currentSlide != null) {
			showSlide(currentSlide);
		}
	}

	@Override
	public final void onLoadingShown() {
		final BookCache cache = slideshowState;
		final int newIndex = cache.index + 1;
		Slide currentSlide = null;
		if (newIndex < ((Message2) cache.slideshow).attachments
				.size()) {
			cache.index = newIndex;
			currentSlide = (Slide) ((Message2) cache.slideshow).attachments.get(cache.index);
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
	 * Each call replaces whatever occupies fragment_container, so only one slide fragment is live
	 * at a time. The loading listener is attached before the fragment is committed. commit() is
	 * asynchronous, so updateTitle may run before the new fragment is attached; the title depends
	 * only on slideshowState.
	 */
	public final void showSlide(final Slide slide) {
		Objects.toString(slide);

		final LoadingFragment fragment = createSlideFragment(this, slide);

		Objects.toString(this);
		fragment.loadingListener = this;

		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, fragment, null);
		fragmentTransaction.commit();
		updateTitle();
	}

	/**
	 * The fragment that shows a slide, by its type and subtype, for an activity of the open book
	 * (this one, or the comparator). A null slide becomes a blank page.
	 */
	public static LoadingFragment createSlideFragment(final FragmentActivity host, final Slide slide) {
		LoadingFragment fragment = null;

		if (slide != null) {
			// A slide flagged in onCreate because its in-package target is missing always gets the
			// error fragment, whatever its type.
			if (slide.visible) {
				final Intent intent = new Intent();
				fragment = new SlideshowErrorFragment();
				fragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
			} else {
				switch (slide.type) {
				// FILE slides are not rendered; they get the unsupported-slide fragment with no
				// slide data.
				case FILE: {
					final Intent intent = new Intent();
					fragment = new SlideshowUnsupportedFragment();
					fragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
				}
					break;
				case URL:
					fragment = UrlResourceFragment.newInstance(slide.url, slide.name);

					break;
				// A BLANK slide keeps its slide id, unlike the null-slide case at the end, which
				// uses ReaderFragment2.newInstance() with no id.
				case BLANK: {
					final String slideId = slide.slideId;
					final Intent intent = new Intent();
					intent.putExtra("slide_id", slideId);
					fragment = new ReaderFragment2();
					fragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
				}
					break;
				case RESOURCE:
					// Resource slides are dispatched by subtype. AUDIO and VIDEO read slide.href,
					// while PDF and URL read slide.url.
					switch (slide.subType) {
					case AUDIO: {
						final String src = slide.href;
						final String name = slide.name;

						final Intent intent = new Intent();
						intent.setData(Uri.parse(src));
						intent.putExtra("audio_title", name);
						fragment = new AudioPlayerFragment();
						fragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
					}
						break;
					case VIDEO:
						fragment = TocFragment2
								.newInstance(slide.href);
						break;
					case PDF: {
						final PdfFragment pdfFragment = new PdfFragment();
						fragment = pdfFragment;
						pdfFragment.resourcePath = slide.url;
					}
						break;
					case URL:
						fragment = UrlResourceFragment.newInstance(slide.url,
								slide.name);
						break;
					// An UNKNOWN subtype is shown as an article, built exactly like the ARTICLE
					// case below.
					case UNKNOWN: {
						final x_2 idRef = x_2
								.h(slide.idRef);
						final String slideId = slide.slideId;
						final Intent intent = ArticleFragment.newIntent(host, idRef);
						intent.putExtra("slide_id", slideId);
						fragment = new ArticleFragment();
						fragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
					}
						break;

					default: {
						final String src = slide.href;

						final Intent intent = new Intent();
						intent.setData(Uri.parse(src));
						fragment = new ReaderResourceFragment();
						fragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
					}
						break;
					}
					break;
				case ARTICLE: {
					final x_2 idRef = x_2
							.h(slide.idRef);
					final String slideId = slide.slideId;
					final Intent intent = ArticleFragment.newIntent(host, idRef);
					intent.putExtra("slide_id", slideId);
					fragment = new ArticleFragment();
					fragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
				}
					break;
				// Any other slide type is looked up as a spine item of the default package by its
				// idRef. A linear spine item opens in the reader in slideshow mode. A non-linear
				// item, or one that is not found, falls back to an article.
				default: {
					final x_2 idRef2 = x_2
							.h(slide.idRef);
					final SpineItem spineItem = AccountPrefs.findSpineItemByIdRef(idRef2,
							((Container) AppContainer.downloadQueue.book.container)
									.getDefaultPackage().getSpineItems());
					if((spineItem != null) && spineItem.isLinear()) {
						final Intent intent = host.getIntent();
						final String slideId = slide.slideId;
						final ReaderFragment readerFragment = new ReaderFragment();
						// Unlike the other branches, this one builds its arguments from the host's
						// own intent rather than from a fresh Intent, then adds is_slideshow and
						// slide_id.
						final Bundle arguments = androidx.appcompat.app.a_2.h0(intent);
						arguments.putBoolean("is_slideshow", true);
						arguments.putString("slide_id", slideId);
						readerFragment.setArguments(arguments);
						readerFragment.launchData = idRef2;
						fragment = readerFragment;
					} else {
						final String slideId = slide.slideId;
						final Intent intent = ArticleFragment.newIntent(host, idRef2);
						intent.putExtra("slide_id", slideId);
						fragment = new ArticleFragment();
						fragment.setArguments(androidx.appcompat.app.a_2.h0(intent));
					}
				}
					break;
				}
			}
		} else {
			// Blank slide
			fragment = ReaderFragment2.newInstance();
		}
		return fragment;
	}

	/**
	 * Builds the title as "body - position/count - name". For example, with body "Unit", five
	 * slides and the third slide named "Map", the title is "Unit - 3/5 - Map". When currentSlide
	 * is null or not in the list, indexOf gives -1, so the title reads "Unit - 0/5 - ".
	 */
	public final void updateTitle() {
		if (slideshowState == null) {
			return;
		}
		final Message2 slideshow = (Message2) slideshowState.slideshow;
		final Slide currentSlide = (Slide) slideshowState.currentSlide;
		String index = slideshow.body;
		final int position = slideshow.attachments
				.indexOf(currentSlide) + 1;
		index += " - " + position;
		index += "/"
				+ slideshow.attachments.size();
		index += " - " + (currentSlide != null ? currentSlide.name : "");
		setTitle(index);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(index);
		}
	}
}
