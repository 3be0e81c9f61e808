package tracking;

import java.util.AbstractList;
import java.util.HashMap;

import app.annotation.ReaderPrefs;
import app.model.Book;
import app.util.MediaUtils;
import reader.bridge.ReaderSession;

/**
 * The data of a "page.display" analytics event for a resource opened from the reader: the keys of
 * the reader's page events (page, page_chapter1, folio, ressource, idref), each passed through
 * sanitizeName, plus the chapter and type filters of the resource list joined with pipes.
 */
public final class PageEvent extends HashMap<Object, Object> {

    /**
     * The publication parameter is not read; the title comes from book and the publisher from the
     * current reader session.
     */
    public PageEvent(Book book, ReaderPrefs publication, String resource, String idref, String folio,
                     AbstractList chapters, AbstractList types) {
        put("page", MediaUtils.sanitizeName(book.title));
        // page_chapter1 holds the publisher of the current reader session, whatever book is passed
        // in.
        put("page_chapter1", MediaUtils.sanitizeName(ReaderSession.getPublisher()));
        put("folio", MediaUtils.sanitizeName(folio));
        put("ressource", MediaUtils.sanitizeName(resource));
        put("idref", MediaUtils.sanitizeName(idref));
        // A null list passes null on rather than the text "null"; otherwise joinWithPipes gets the
        // list's "[a, b]" form.
        put("chapitres", MediaUtils.joinWithPipes(chapters != null ? chapters.toString() : null));
        put("types", MediaUtils.joinWithPipes(types != null ? types.toString() : null));
    }
}
