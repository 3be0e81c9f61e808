package app.model;

import java.util.ArrayList;

/*
 * The domain entity for a user collection of books (called book shelf)
 */
public final class BookShelf {

	public final String id;
	public String title;
	public final ArrayList<Book> books;
	
	public BookShelf(String id) {
		this.id = id;
		books = new ArrayList<Book>();
	}
	
	/**
	 * Linear scan; each stored book's id must be non-null since equals is called on it.
	 */
	public final boolean containsBook(String bookId) {
		for (Book book : books) if (book.id.equals(bookId)) return true;
		return false;
	}
	
}
