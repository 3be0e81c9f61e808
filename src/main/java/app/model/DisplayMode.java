package app.model;

import android.text.TextUtils;

/*
 * An enumeration for the different ways a book can be presented
 */
public enum DisplayMode {

	READER("reader"),
	SLIDESHOW("slideshow"),
	COMPARATOR("comparator");

	private String mName;

	private DisplayMode(String name) {
		mName = name;
	}

	@Override
	public final String toString() {
		return mName;
	}

	/**
	 * Unlike the other fromName methods, null or unmatched names fall back to READER rather than
	 * an unknown value.
	 */
	public static DisplayMode fromName(String name) {
		return TextUtils.equals(name, SLIDESHOW.mName) ? SLIDESHOW : TextUtils.equals(name, COMPARATOR.mName) ? COMPARATOR : READER;
	}

}
