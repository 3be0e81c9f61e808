/*
 * Answers queries with a one-column cursor of ids of books whose local file exists. Each query
 * loads all books through AnnotationSyncTask and resolves each book's file with a_2.M. It keeps
 * the ids whose file exists, dropping repeats in first-seen order, and returns them as rows.
 * Insert, delete, update and getType all throw.
 */
package fr.pelnodex.pubreader.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.appcompat.app.a_2;
import androidx.emoji2.text.n_2;

import app.annotation.AnnotationSyncTask;
import app.model.Book;

import fr.pelnodex.pubreader.data.entity.mapper.data.BookEntityDataMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A content provider that generates a dynamic list of available book ids.
 */
public class AvailableBooksProvider extends ContentProvider {
	
	@Override
	public final boolean onCreate() {
		return false;
	}
	
	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		// A fresh mapper is created on each query and passed to getInstance together with a new
		// n_2 built from the provider context.
		final BookEntityDataMapper entityDataMapper = new BookEntityDataMapper();
		final AnnotationSyncTask annotationSyncTask = AnnotationSyncTask.getInstance(new n_2(getContext(), 4), entityDataMapper);
		Collection<Book> books = annotationSyncTask.loadAllBooks();
		
		// Projection, selection and sort order are ignored; the cursor always has exactly the
		// single column id.
		String[] columnNames = new String[] { "id" };
		
		MatrixCursor matrixCursor = new MatrixCursor(columnNames);
		List<String> bookIds = new ArrayList<>();
		for (Book b : books) {
			
			// Check if book has the file before adding its id.
			File f = a_2.M(getContext(), b);
			if (f.exists()) {
				// Repeated ids are skipped, so books with ids a, b, a whose files all exist yield
				// the rows a then b.
				if (!bookIds.contains(b.id)) {
					bookIds.add(b.id);
				}
			}
		}
		
		for (String id : bookIds) {
			matrixCursor.addRow(new String[] { id });
		}
		
		return matrixCursor;
	}
	
	@Override
    public final Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
	
	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	@Override
	public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	@Override
	public final String getType(Uri uri) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
