// Stand-in replacement for the Readium SDK's Java API, written for this project (no native engine).
package org.readium.sdk.android;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Opens EPUB files (zip archives) and reports the problems found to the error handler.
 */
public final class EPub3 {
    private static final String CONTAINER_NS = "urn:oasis:names:tc:opendocument:xmlns:container";
    private static final String OPF_MEDIA_TYPE = "application/oebps-package+xml";

    private static SdkErrorHandler errorHandler;

    private EPub3() {
    }

    public static void setSdkErrorHandler(SdkErrorHandler handler) {
        errorHandler = handler;
    }

    /**
     * Opens the EPUB file at path. Returns null, after reporting a severe error, when the file
     * is not a readable EPUB or the opening was stopped by the handler.
     */
    public static Container openBook(String path) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(path);
            Document container = parseXml(zip, "META-INF/container.xml");
            if (container == null) {
                throw new IOException("no META-INF/container.xml");
            }
            String opfPath = "";
            NodeList rootfiles = container.getElementsByTagNameNS(CONTAINER_NS, "rootfile");
            for (int i = 0; i < rootfiles.getLength() && opfPath.isEmpty(); i++) {
                Element rootfile = (Element) rootfiles.item(i);
                String mediaType = rootfile.getAttribute("media-type");
                if (mediaType.isEmpty() || mediaType.equals(OPF_MEDIA_TYPE)) {
                    opfPath = rootfile.getAttribute("full-path");
                }
            }
            if (opfPath.isEmpty()) {
                throw new IOException("No package document named in META-INF/container.xml");
            }
            return new Container(new Package(zip, opfPath));
        } catch (IOException e) {
            report("Could not open " + path + ": " + e.getMessage(), true);
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                    // nothing more to do
                }
            }
            return null;
        }
    }

    /** Passes a problem to the handler; returns true when the opening may go on. */
    static boolean report(String message, boolean severe) {
        SdkErrorHandler handler = errorHandler;
        return handler == null || handler.handleSdkError(message, severe);
    }

    /** Reports a non-severe problem and throws when the handler asks to stop. */
    static void warn(String message) throws IOException {
        if (!report(message, false)) {
            throw new IOException("Opening stopped after: " + message);
        }
    }

    /**
     * Parses an archive entry as namespace-aware XML. Returns null when the entry does not
     * exist. External DTDs are never fetched.
     */
    static Document parseXml(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            return builder.parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Could not parse " + name + ": " + e.getMessage(), e);
        }
    }
}
