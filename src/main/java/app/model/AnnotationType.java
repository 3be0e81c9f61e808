/*
 * Lists the annotation kinds, each paired with a lowercase wire name. toString returns that wire
 * name and fromName maps it back, so the two round-trip for every constant.
 */
package app.model;

import android.text.TextUtils;

/*
 * An enumeration for the different types of annotations
 */
public enum AnnotationType {
		
		UNKNOWN("unknown"),
		TEXT("text"),
		AUDIO("audio"),
		BOOKMARK("bookmark"),
		HIGHLIGHT("highlight"),
		UNDERLINE("underline"),
		GRAPHICAL("graphical"), 
		WIDGET("widget");
		
		private String name;
		
		private AnnotationType(String name) {
			this.name = name;
		}
		
		@Override
		public final String toString() {
			return name;
		}
		
	    /**
	     * Compares with TextUtils.equals, so case matters: "highlight" gives HIGHLIGHT but
	     * "Highlight", null or any unknown text falls through to UNKNOWN, as does "unknown"
	     * itself.
	     */
	    public static AnnotationType fromName(String name) {
	        if (TextUtils.equals(name, TEXT.name))
	            return TEXT;
	        if (TextUtils.equals(name, AUDIO.name))
	            return AUDIO;
	        if (TextUtils.equals(name, BOOKMARK.name))
	            return BOOKMARK;
	        if (TextUtils.equals(name, HIGHLIGHT.name))
	            return HIGHLIGHT;
	        if (TextUtils.equals(name, UNDERLINE.name))
	            return UNDERLINE;
	        if (TextUtils.equals(name, GRAPHICAL.name))
	            return GRAPHICAL;
	        if (TextUtils.equals(name, WIDGET.name))
	            return WIDGET;
	        else
	        	return UNKNOWN;
	    }
		
}
