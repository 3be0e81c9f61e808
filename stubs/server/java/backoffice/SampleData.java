/*
 * The sample data folder of the back-office stand-in, made by code (nothing is copied from
 * anywhere): one user with two books, each with its .epub, cover.jpg, search-1.db (the full-text
 * index the reader searches, FTS4 as app.reader.BookCache reads it) and thumbnails.zip (one JPEG
 * per spine item, named after its position in the spine: 1.jpg for the first). Each epub has
 * three chapters with a page list, two articles out of the reading order, and a resource table
 * with one resource of each kind (page, PDF, audio tracks, link, file, link to the other book).
 * Runs where android.database.sqlite works (under Robolectric), since the search index is an
 * SQLite file.
 */
package backoffice;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Builds every sample file in memory and writes it out: write() lays out one directory per entry
 * of BOOKS, filling it with the epub, cover and thumbnail zip that epub(), jpeg() and thumbnails()
 * return, then writes users.json beside books/. The search indexes are a separate step:
 * writeSearchIndexes() expects write() to have made the book directories already, and
 * writeSearchIndex() deletes any existing file before it creates the tables, so running it again
 * replaces the index rather than adding to it. CHAPTERS feeds the epub chapters, the index rows
 * and the thumbnail count alike, so they stay in step.
 */
public final class SampleData {
    public static final String LOGIN = "eleve";
    public static final String PASSWORD = "secret";
    /** The demo account of a sign-out (its password is its name). */
    public static final String DEMO = "userdemopubreader";
    /** The access token of the account the shelf signs in by itself (sampleaccount). */
    public static final String DEMO_TOKEN = "PASSWORD_PLACEHOLDER";
    public static final String[] BOOKS = {"9782000000001", "9782000000002"};
    private static final String[] TITLES = {"Mathématiques 6e", "Histoire-Géographie 5e"};
    private static final Color[] COLOURS = {new Color(0x1565C0), new Color(0x2E7D32)};
    private static final String[][] CHAPTERS = {
        {"Les nombres entiers", "Un nombre entier s'écrit avec des chiffres. La fraction vient ensuite."},
        {"Les fractions", "Une fraction partage une unité en parts égales. Le nombre du haut compte les parts."},
        {"La géométrie", "Un triangle a trois côtés. Un carré a quatre côtés égaux."},
    };

    private SampleData() {
    }

    /**
     * Writes users.json and books/ into folder (made if missing), all but the search indexes
     * (writeSearchIndexes: they need android.database.sqlite); returns folder.
     */
    public static File write(File folder) throws IOException {
        File books = new File(folder, "books");
        for (int i = 0; i < BOOKS.length; i++) {
            File dir = new File(books, BOOKS[i]);
            dir.mkdirs();
            Files.write(new File(dir, "book.epub").toPath(), epub(BOOKS[i], TITLES[i]));
            Files.write(new File(dir, "cover.jpg").toPath(), jpeg(COLOURS[i], 120, 160));
            Files.write(new File(dir, "thumbnails.zip").toPath(), thumbnails(COLOURS[i]));
            // the first book is known to the school's portal (ENT) by another EAN, which its links name
            Files.write(new File(dir, "book.json").toPath(), ("{\"title\": \"" + TITLES[i] + "\", \"public\": " + (i == 1)
                    + (i == 0 ? ", \"ean_source\": \"3133090000001\"" : "")
                    + ", \"metadatas\": {\"level\": \"6e\"}, \"created_at\": \"2024-09-01T08:00:00GMT\"}").getBytes(StandardCharsets.UTF_8));
        }
        String users = "{\"crypto_key\": \"0123456789abcdef\", \"users\": [{\"id\": \"1001\", \"login\": \"" + LOGIN + "\","
                + " \"password\": \"" + PASSWORD + "\", \"email\": \"eleve@example.org\", \"tickets\": [\"ticket-1001\"],"
                + " \"details\": {\"profile\": \"student\", \"rne\": \"0750001A\", \"video\": {\"proxy\": \"https://video.example.org/proxy\", \"services\": {\"exemple\": \"^https://video\\\\.example\\\\.org/\"}}},"
                + " \"books\": [{\"id\": \"" + BOOKS[0] + "\", \"number_downloads\": 0, \"number_downloads_limit\": 3,"
                + " \"expired_at\": \"2099-12-31T00:00:00GMT\"},"
                + " {\"id\": \"" + BOOKS[1] + "\", \"number_downloads\": 0, \"number_downloads_limit\": 3,"
                + " \"expired_at\": \"2099-12-31T00:00:00GMT\"}]},"
                // the app's demo account, which it signs in with its own token when nobody is signed in
                + " {\"id\": \"1\", \"login\": \"sampleaccount\", \"access_token\": \"" + DEMO_TOKEN + "\","
                + " \"access_token_expire_date\": 4102444800000, \"details\": {\"profile\": \"demo\"},"
                + " \"books\": [{\"id\": \"" + BOOKS[1] + "\", \"number_downloads\": 0, \"number_downloads_limit\": 100,"
                + " \"expired_at\": \"2099-12-31T00:00:00GMT\"}]},"
                // the demo account that a sign-out leaves signed in (AuthSession.logout)
                + " {\"id\": \"2\", \"login\": \"" + DEMO + "\", \"password\": \"" + DEMO + "\", \"details\": {\"profile\": \"demo\"},"
                + " \"books\": [{\"id\": \"" + BOOKS[1] + "\", \"number_downloads\": 0, \"number_downloads_limit\": 100,"
                + " \"expired_at\": \"2099-12-31T00:00:00GMT\"}]}]}";
        Files.write(new File(folder, "users.json").toPath(), users.getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    /** Writes each book's search-1.db into the folder that write() filled. */
    public static void writeSearchIndexes(File folder) {
        for (String book : BOOKS) {
            writeSearchIndex(new File(new File(new File(folder, "books"), book), "search-1.db"));
        }
    }

    public static byte[] epub(String isbn, String title) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            StringBuilder manifest = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            StringBuilder toc = new StringBuilder();
            StringBuilder pages = new StringBuilder();
            for (int i = 0; i < CHAPTERS.length; i++) {
                String id = "chap" + (i + 1);
                manifest.append("<item id=\"").append(id).append("\" href=\"").append(id).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"").append(id).append("\"/>");
                toc.append("<li><a href=\"").append(id).append(".xhtml\">").append(CHAPTERS[i][0]).append("</a></li>");
                pages.append("<li><a href=\"").append(id).append(".xhtml#page").append(i + 1).append("\">").append(i + 1).append("</a></li>");
                put(zip, "OEBPS/" + id + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                        + "<head><title>" + CHAPTERS[i][0] + "</title><link rel=\"stylesheet\" href=\"style.css\"/></head><body>"
                        + "<span epub:type=\"pagebreak\" id=\"page" + (i + 1) + "\" title=\"" + (i + 1) + "\"/>"
                        + "<h1>" + CHAPTERS[i][0] + "</h1><p>" + CHAPTERS[i][1] + "</p><img src=\"figure.png\" alt=\"figure\"/></body></html>");
            }
            put(zip, "OEBPS/content.opf", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:isbn:" + isbn + "</dc:identifier>"
                    + "<dc:title>" + title + "</dc:title><dc:language>fr</dc:language><dc:publisher>Éditions d'exemple</dc:publisher>"
                    + "<meta property=\"dcterms:modified\">2024-09-01T08:00:00Z</meta>"
                    + "<meta property=\"rendition:layout\">reflowable</meta>"
                    // the second book is a teacher edition: its personal space has slideshows
                    + (isbn.equals(BOOKS[1]) ? "<meta property=\"pelnodex:teacherEdition\">true</meta>" : "") + "</metadata>"
                    + "<manifest><item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"css\" href=\"style.css\" media-type=\"text/css\"/><item id=\"fig\" href=\"figure.png\" media-type=\"image/png\"/>"
                    + "<item id=\"track1\" href=\"audio/track1.wav\" media-type=\"audio/wav\"/>"
                    + "<item id=\"tracks\" href=\"audio/tracks.json\" media-type=\"application/json\"/>"
                    + "<item id=\"exercise\" href=\"resources/exercice.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"sheet\" href=\"resources/fiche.pdf\" media-type=\"application/pdf\"/>"
                    + "<item id=\"article1\" href=\"article1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"article2\" href=\"article2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + manifest + "</manifest><spine>" + spine
                    + "<itemref idref=\"article1\" linear=\"no\"/><itemref idref=\"article2\" linear=\"no\"/></spine></package>")
                    // one manifest item a line, as packaging tools write them (the app finds the nav item line by line)
                    .replace("<item ", "\n<item "));
            put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                    + "<head><title>" + title + "</title></head><body><nav epub:type=\"toc\"><ol>" + toc + "</ol></nav>"
                    + "<nav epub:type=\"page-list\"><ol>" + pages + "</ol></nav>"
                    // the resource table (format in androidx.appcompat.app.a_2), one entry per kind of resource
                    + "<nav epub:type=\"pelnodex-resources\"><ol><li><span>" + CHAPTERS[0][0] + "</span><ol>"
                    + "<li><a href=\"resources/exercice.xhtml\" data-type=\"pelnodex-open-html\">Exercice</a></li>"
                    + "<li><a href=\"resources/fiche.pdf\" data-type=\"pelnodex-open-pdf\" data-pdf=\"resources/fiche.pdf\">Fiche</a></li>"
                    + "<li><a href=\"audio/tracks.json\" data-type=\"pelnodex-open-audio\">Écoute</a></li>"
                    + "<li><a href=\"https://www.example.org/nombres\" data-type=\"pelnodex-open-url\">Site</a></li>"
                    + "<li><a href=\"https://video.example.org/nombres\" data-type=\"pelnodex-open-url\">Vidéo</a></li>"
                    + "<li><a href=\"resources/fiche.pdf\" data-type=\"pelnodex-open-external\" data-external=\"resources/fiche.pdf\">Fiche à imprimer</a></li>"
                    + "<li><a href=\"article1.xhtml\" data-type=\"pelnodex-open-article\">Le saviez-vous ?</a></li>"
                    + "<li><a data-type=\"pelnodex-open-epub\" data-id=\"" + (isbn.equals(BOOKS[0]) ? BOOKS[1] : BOOKS[0])
                    + "\" data-folio=\"2\">" + (isbn.equals(BOOKS[0]) ? TITLES[1] : TITLES[0]) + "</a></li>"
                    + "</ol></li></ol></nav></body></html>");
            put(zip, "OEBPS/resources/exercice.xhtml", page("Exercice", "<p>Écris en chiffres : douze.</p>"));
            put(zip, "OEBPS/article1.xhtml", page("Le saviez-vous ?", "<p>Les Égyptiens écrivaient déjà des fractions.</p>"));
            put(zip, "OEBPS/article2.xhtml", page("Pour aller plus loin", "<p>Une fraction peut être plus grande que 1.</p>"));
            put(zip, "OEBPS/audio/tracks.json", "{\"name\": \"Écoute\", \"entries\": [\"track1.wav\"]}");
            zip.putNextEntry(new ZipEntry("OEBPS/resources/fiche.pdf"));
            zip.write(pdf());
            put(zip, "OEBPS/style.css", "body { font-family: serif; margin: 1em; }\nh1 { color: #1565c0; }\n");
            zip.putNextEntry(new ZipEntry("OEBPS/figure.png"));
            zip.write(png(new Color(0xF9A825), 32, 32));
            zip.putNextEntry(new ZipEntry("OEBPS/audio/track1.wav"));
            zip.write(wav(4000));
        }
        return bytes.toByteArray();
    }

    private static String page(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    /** A one-page PDF (an empty A6 page). */
    private static byte[] pdf() {
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 298 420] >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The FTS4 index of the chapters: one document per spine item, and the CFI of each one's start. */
    public static void writeSearchIndex(File file) {
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE VIRTUAL TABLE documents USING fts4(idref, path, title, content)");
            db.execSQL("CREATE TABLE positions(docid INTEGER, position INTEGER, cfi TEXT)");
            for (int i = 0; i < CHAPTERS.length; i++) {
                ContentValues document = new ContentValues();
                document.put("docid", i + 1);
                document.put("idref", "chap" + (i + 1));
                document.put("path", "chap" + (i + 1) + ".xhtml");
                document.put("title", CHAPTERS[i][0]);
                document.put("content", CHAPTERS[i][0] + " " + CHAPTERS[i][1]);
                db.insert("documents", null, document);
                ContentValues position = new ContentValues();
                position.put("docid", i + 1);
                position.put("position", 0);
                position.put("cfi", "/4/2");
                db.insert("positions", null, position);
            }
        } finally {
            db.close();
        }
    }

    public static byte[] thumbnails(Color colour) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < CHAPTERS.length; i++) {
                zip.putNextEntry(new ZipEntry((i + 1) + ".jpg"));
                zip.write(jpeg(colour.brighter(), 60, 80));
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] jpeg(Color colour, int width, int height) throws IOException {
        return image(colour, width, height, "jpg", BufferedImage.TYPE_INT_RGB);
    }

    private static byte[] png(Color colour, int width, int height) throws IOException {
        return image(colour, width, height, "png", BufferedImage.TYPE_INT_RGB);
    }

    /** A WAV file of the given number of silent samples (8 kHz, 8 bits, mono). */
    private static byte[] wav(int samples) throws IOException {
        byte[] pcm = new byte[samples];
        java.util.Arrays.fill(pcm, (byte) 0x80);
        javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(8000f, 8, 1, false, false);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(pcm), format, samples),
                javax.sound.sampled.AudioFileFormat.Type.WAVE, bytes);
        return bytes.toByteArray();
    }

    private static byte[] image(Color colour, int width, int height, String format, int type) throws IOException {
        BufferedImage image = new BufferedImage(width, height, type);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, format, bytes);
        return bytes.toByteArray();
    }

}
