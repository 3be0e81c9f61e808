package app.io;

import java.io.File;

/**
 * Holds the system file separator.
 */
public abstract class FileSeparators {
	/**
	 * System-specific file separator character.
	 */
	public static final char separator = File.separatorChar;
}
