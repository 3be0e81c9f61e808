/*
 * Shows a single clickable link built from an href and a title, with a gesture detector on its
 * content frame. newInstance stores both values in the fields and in the argument bundle. onCreate
 * reads them back, so they survive recreation through the no-argument constructor.
 */
package app.reader2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.shelf.LoadingFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.Objects;

public class UrlResourceFragment extends LoadingFragment
{
	public static final int DEFAULT_INDEX = 0;
	public String href;
	public String title;

	/**
	 * Empty defaults keep onCreateView from printing null when no arguments were set.
	 */
	public UrlResourceFragment()
	{
		super();
		href = "";
		title = "";
	}

	public static UrlResourceFragment newInstance(final String href, final String title)
	{
		final Intent intent = new Intent();
		Uri uri;
		try
		{
			uri = Uri.parse(href);
		}
		catch (final Exception e)
		{
			// Used when parsing href throws, so creating the fragment does not fail.
			uri = Uri.parse("http://127.0.0.1");
			e.printStackTrace();
		}
		intent.setData(uri);
		final UrlResourceFragment fragment = new UrlResourceFragment();
		fragment.href = href;
		fragment.title = title;
		final Bundle args = new Bundle();
		args.putString("href", href);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		Objects.toString(savedInstanceState);
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		if (args != null)
		{
			// Each key falls back to the current field value when it is absent.
			href = args.getString("href", href);
			title = args.getString("title", title);
		}

		androidx.appcompat.app.a_2.D(getArguments());
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_url_resource, container, false);

		final TextView textView = (TextView) view.findViewById(R.id.resource_link_textview);
		// LinkMovementMethod makes the anchor respond to taps; without it the link would show but
		// not open.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(Html.fromHtml("<a href=\"" + href + "\">" + title + "</a>"));

		loadingOverlay = (RelativeLayout) view.findViewById(R.id.noAnnotationMessage);

		final GestureDetector gestureDetector = new GestureDetector(getContext(), new PageGestureListener(this, 6));
		view.findViewById(R.id.content_frame).setOnTouchListener(new ReaderTouchListener(gestureDetector, 5));

		return view;
	}

}
