package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Static utility methods for Stream related {@code IO} operations.
 */
public abstract class StreamUtils {
	// Computes the system line separator; the result is not kept.
	static {
		char separator=File.separatorChar;
		StringBuilderWriter writer=new StringBuilderWriter();
		PrintWriter printer=new PrintWriter(writer);
		printer.println();
		writer.toString();
		printer.close();
	}

	/**
	 * Unconditionally close a <code>Closeable</code>.
	 * <blockquote>Equivalent to <pre>
	 * {@code if(out!=null){out.close();}}
	 * </pre></blockquote>
	 * <p>
	 * Exceptions thrown at close are quietly suppressed.
	 * </p>
	 *
	 * @param closeable Closeable, or {@code null}
	 */
	public static
	void closeQuietly(Closeable closeable) {
		// A null argument does nothing, so a stream that was never opened can be passed.
		if(closeable!=null) {
			// Only IOException is swallowed; runtime exceptions from close still propagate.
			try { closeable.close(); }
			catch (IOException e) {}
		}
	}

	/**
	 * Copy from <code>InputStream</code> to <code>OutputStream</code>.
	 * <blockquote>Equivalent to <pre>
	 * {@code InputStream.transferTo(OutputStream)}
	 * </pre></blockquote>
	 *
	 * @param input stream
	 * @param output stream
	 *
	 * @throws NullPointerException if input/output stream is {@code null}
	 *
	 * @exception IOException if any I/O error occurs
	 *
	 * @see InputStream#transferTo
	 */
	public static void copy(InputStream input, OutputStream output)
	throws IOException {
		int read; byte [] buffer=new byte[4096];
		for(;;) {
			read=input.read(buffer);
			// -1 marks end of stream. The output is neither flushed nor closed here.
			if(-1==read) { break; }
			output.write(buffer,0,read);
		}
	}

	/**
	 * Read content from <code>InputStream</code>.
	 * <blockquote>Equivalent to <pre>
	 * {@code
	 * ByteArrayOutputStream bos=new ByteArrayOutputStream();
	 * InputStream.transferTo(bos);
	 * bos.toByteArray();
	 * }
	 * </pre></blockquote>
	 *
	 * @param input stream
	 *
	 * @return contents of input stream
	 *
	 * @throws NullPointerException if input stream is {@code null}
	 *
	 * @exception IOException if any I/O error occurs
	 *
	 * @see InputStream#transferTo
	 */
	public static byte [] readBytes(InputStream input)
	throws IOException {
		ByteArrayOutputStream output=new ByteArrayOutputStream();
		// The whole stream is held in memory; an empty stream gives a zero-length array.
		StreamUtils.copy(input,output);
		return output.toByteArray();
	}
}
