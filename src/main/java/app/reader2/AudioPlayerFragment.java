/*
 * Shows a multi-track audio player for a book resource and fills it with tracks loaded in the
 * background. onCreateView builds a MultiTrackPlayer, binds it to the player view and starts a
 * BookAsyncTask against the local server. onItems appends the received tracks, prepares the player
 * and enables the view, while onDone disables it. The player is paused on pause and released on
 * destroy.
 */
package app.reader2;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.audio.player.MultiTrackPlayer;
import app.download.BookAsyncTask;
import app.download.ReaderTask;
import app.listener.ListListener;
import app.listener.SelectionListener;
import app.reader3.LocalServer;
import app.shelf.LoadingFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.component.audioplayer.MultiTracksAudioPlayerView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayerFragment extends LoadingFragment implements ListListener, SelectionListener
{
	public static final int DEFAULT_TRACK_INDEX = 0;

	/**
	 * Created in onCreateView, so onItems, onPause and onDestroy depend on the view having been
	 * created first.
	 */
	public MultiTrackPlayer audioController;
	public MultiTracksAudioPlayerView audioPlayerView;

	@Override
	public final void onDone()
	{
		audioPlayerView.setEnabled(false);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_reader_audio, container, false);

		loadingOverlay = (RelativeLayout) view.findViewById(R.id.noAnnotationMessage);

		view.findViewById(R.id.media_add_to_slideshow).setVisibility(View.GONE);
		view.findViewById(R.id.media_close_button).setVisibility(View.GONE);

		audioPlayerView = (MultiTracksAudioPlayerView) view.findViewById(R.id.media_multi_tracks_audio_player);
		audioController = new MultiTrackPlayer(requireContext());
		audioPlayerView.setController(audioController);
		// The player is reset and its track list emptied before loading, because onItems only
		// appends.
		audioController.reset2();
		audioController.tracks.clear();
		audioController.source = getArguments().getString("audio_title");
		final BookAsyncTask task = new BookAsyncTask(this, null, null);
		// Requests the resource over the loopback address on LocalServer.port, using the path of
		// the data URI carried in the arguments.
		task.execute("http://127.0.0.1:" + LocalServer.port + "/" + androidx.appcompat.app.a_2.D(getArguments()).getData().getPath());

		final GestureDetector gestureDetector = new GestureDetector(requireContext(), new PageGestureListener(this, 0));
		view.findViewById(R.id.content_frame).setOnTouchListener(new ReaderTouchListener(gestureDetector, 0));

		return view;
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		audioController.pause2();
		audioController.release2();
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		audioController.pause2();
	}

	@Override
	public final void onSelected(final String title, final ArrayList keywords, final String highlightColor, final AbstractList points, final AbstractList anchors)
	{
		final ReaderTask task = new ReaderTask(requireContext(), this);
		// Only the keywords are used; they are copied into a String array for the task, and the
		// title, colour, points and anchors are ignored.
		task.execute((String[]) keywords.toArray(new String[keywords.size()]));
	}

	@Override
	public final void onItems(final List items)
	{
		audioController.tracks.addAll(items);
		// Tracks are added before prepare2 so the player prepares with the full list.
		audioController.prepare2();

		audioPlayerView.setEnabled(true);
	}
}
