package app.epub;

import app.document.DocumentItem;

import java.io.File;

/**
 * One book package to import: a file, or a document picked through the storage access framework,
 * with the storage it goes to.
 */
public final class EpubFile {
    /**
     * Exactly one of file and document is set, depending on which constructor was used.
     */
    public final File file;
    public final DocumentItem document;
    /** Import onto the SD card rather than the internal storage. */
    public boolean sdCard;

    public EpubFile(File file, boolean sdCard) {
        this.file = file;
        this.document = null;
        this.sdCard = sdCard;
    }

    public EpubFile(DocumentItem document, boolean sdCard) {
        this.file = null;
        this.document = document;
        this.sdCard = sdCard;
    }

    /** The package's file name. */
    public String getName() {
        // Reads the name from whichever of the two this package has.
        return file != null ? file.getName() : document.getName();
    }
}
