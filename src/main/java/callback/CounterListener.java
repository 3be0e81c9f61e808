package callback;

import app.api.ApiClient;
import app.api.ResultListener;
import app.model.Book;

/**
 * Result of giving a cancelled download back to the server's download counter
 * ({@link ApiClient#requestCounter}). The shelf already shows the book as not downloaded, so
 * neither answer changes anything on screen.
 */
public final class CounterListener implements ResultListener {

    public final int kind;
    public final Book book;

    public CounterListener(int kind, Book book) {
        this.kind = kind;
        this.book = book;
    }

    @Override
    public void onSuccess(Object response) {
    }

    @Override
    public void onError(int code, String error) {
    }
}
