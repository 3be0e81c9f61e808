package app.io;

import java.io.Serializable;
import java.io.Writer;

/**
 * Implements a <code>Writer</code> by appending characters
 * to an internal <code>StringBuilder</code> object.
 * <blockquote>(<code>StringBuilder</code> is <em>not</em> synchronized)
 * </blockquote>
 */
public final class StringBuilderWriter extends Writer implements Serializable {
	/**
	 * The backing <code>StringBuilder</code> for this writer.
	 */
	public final StringBuilder builder;

	/**
	 * Create a <code>StringBuilderWriter</code> with an internal
	 * <code>StringBuilder</code> initial capacity of {@code 4} characters.
	 */
	public StringBuilderWriter() {
		// 4 is only the starting capacity; the builder grows as text is appended.
		this.builder = new StringBuilder(4);
	}

	/**
	 * Write a Character to the internal <code>StringBuilder</code>.
	 *
	 * @param c The character to write
	 *
	 * @return This writer instance
	 */
	@Override
	public Writer append(char c) {
		// Returning this lets append calls be chained.
		builder.append(c);
		return this;
	}

	/**
	 * Append a CharSequence to the internal <code>StringBuilder</code>.<p>
	 * If csq is null, then the String "{@code null}" is appended.
	 *
	 * @param csq The CharSequence to write
	 *
	 * @return This writer instance
	 *
	 * @see StringBuilder#append(CharSequence)
	 */
	@Override
	public Writer append(CharSequence csq) {
		builder.append(csq);
		return this;
	}

	/**
	 * Append a region of a CharSequence to the internal <code>StringBuilder</code>.<p>
	 * If csq is null, then the String "{@code null}" is appended.
	 *
	 * @param csq The CharSequence to write
	 * @param start The index of the first character to append
	 * @param end The index of the character following the last character to append
	 *
	 * @return This writer instance
	 *
	 * @see StringBuilder#append(CharSequence, int, int)
	 */
	@Override
	public Writer append(CharSequence csq, int start, int end) {
		// end is exclusive, so start 1 and end 3 on "abcd" appends "bc".
		builder.append(csq, start, end);
		return this;
	}

	/**
	 * Close does nothing
	 */
	@Override
	public void close() {}

	/**
	 * Flush does nothing
	 */
	@Override
	public void flush() {}

	/**
	 * Write a string to the internal <code>StringBuilder</code>
	 *
	 * @param value The value to write
	 */
	@Override
	public void write(String value){
		// A null string is dropped here, unlike append(CharSequence), which appends "null".
		if(value!=null){builder.append(value);}
	}

	/**
	 * Write a portion of a character array to the internal <code>StringBuilder</code>
	 * @param value The value to write
	 * @param offset The index of the first character
	 * @param length The number of characters to write
	 */
	@Override
	public void write(char[] value, int offset, int length) {
		// A null array is ignored. An offset or length out of range throws
		// IndexOutOfBoundsException from StringBuilder.
		if(value!=null ){builder.append(value, offset, length);}
	}

	/**
	 * Return the <code>StringBuilder</code> contents.
	 *
	 * @return The <code>StringBuilder</code> contents
	 */
	@Override
	public String toString(){return builder.toString();}
}
