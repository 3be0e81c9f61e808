/*
 * Plays a streamed video inside a WebView. The URL comes from the videostreamactivity.extra_url
 * extra, and the title from the open document. The WebView runs JavaScript and uses
 * ReaderWebChromeClient, and it follows the activity's pause, resume and destroy calls.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import app.download.AppContainer;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.shelf2.ReaderWebChromeClient;

public class VideoStreamActivity extends BaseActivity {

    public static final int UNSET_VALUE = 0;

    public WebView webView;
	/** CALLED WHEN ACTIVITY FIRST CREATED */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_stream);
        // Requires AppContainer.downloadQueue and its document to be set before this activity
        // starts.
        setTitle(AppContainer.downloadQueue.document.title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bar_back_book);


		webView = (WebView) findViewById(R.id.webview_stream);
        ReaderWebChromeClient wc = new ReaderWebChromeClient();
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(wc);

		// Load stream
		final String url = getIntent().getStringExtra("videostreamactivity.extra_url");
        webView.loadUrl(url);
	}

    @Override
    public final void onDestroy() {
        // The WebView is destroyed before the activity's own teardown, releasing the stream with
        // the activity.
        webView.destroy();
        super.onDestroy();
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
	public final void onPause() {
        // Pausing the WebView with the activity keeps playback and scripts from running in the
        // background.
        webView.onPause();
        super.onPause();
    }

	@Override
    public final void onResume() {
        super.onResume();
	    webView.onResume();
    }
}
