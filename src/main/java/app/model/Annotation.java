/*
 * Holds one reader annotation on a book as mutable public fields, most with defaults so a new
 * instance is usable after only the book id is given. The type, form-field and origin fields take
 * values from their enums, and toString renders the main fields as a framed multi-line block for
 * logging.
 */
package app.model;

import java.util.Date;

/*
 * The domain entity for annotation data
 */
public final class Annotation {

	public String id;
	public String serverId;
	public String author;
	public String book;
	/**
	 * Starts as UNKNOWN until a parser or caller sets a real kind through AnnotationType.fromName
	 * or directly.
	 */
	public AnnotationType type = AnnotationType.UNKNOWN;
	public Date createdAt = new Date();
	/**
	 * Epoch milliseconds from a second Date built just after createdAt's, so at construction it
	 * equals createdAt.getTime() or is a millisecond or so later.
	 */
	public long modifiedAt = new Date().getTime();
	public String idRef = "";
	public int layer = 0;
	public String cfi = "";
	public int x = 0;
	public int y = 0;
	public String color = "#d01716";
	public String annotatedText = "";
	public String content = "";
	public FormFieldType widgetType = FormFieldType.UNKNOWN;
	public String widgetId;
	public String widgetValue;
	public DisplayMode origin = DisplayMode.READER;
	public String tags = "";
	public String slideId;

	public boolean deleted;

	/**
	 * Only the book link is set here; id, serverId, author, widgetId, widgetValue and slideId stay
	 * null until filled in, and deleted starts false.
	 */
	public Annotation(String bookId) {
		book = bookId;
	}

	@Override
	public final String toString() {
		String props = "";
		props += "id=" + id + "\n";
		props += "author=" + author + "\n";
		props += "server_id=" + serverId + "\n";
		props += "book=" + book + "\n";
		// name() prints the constant name such as HIGHLIGHT, not the lowercase wire name that the
		// enum's own toString returns.
		props += "type=" + type.name() + "\n";
		props += "origin=" + origin.name() + "\n";
		props += "idref=" + idRef + "\n";
		props += "cfi=" + cfi + "\n";
		props += "X=" + x + "\n";
		props += "Y=" + y + "\n";
		props += "created_at=" + createdAt + "\n";
		props += "modified_at=" + modifiedAt + "\n";
		props += "color=" + color + "\n";
		props += "content=" + content + "\n";
		props += "annotated_text=" + annotatedText + "\n";
		props += "slide_id=" + slideId + "\n";
		props += "widgetType=" + widgetType.name() + "\n";
		props += "widgetId=" + widgetId + "\n";
		props += "widgetValue=" + widgetValue + "\n";
		// The header and footer frame the accumulated lines, and any null field appears as the
		// text null.
		props = "***** Annotation Details *****\n" + props + "*******************************";
		return props;
	}

}
