/*
 * Gson request body for counter calls, serialized as {"counter": n, "books": [ids]}; ApiClient
 * always passes -1.
 */
package app.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class DownloadCounterBody {

    @SerializedName("counter")
    public int counter = 0;

    @SerializedName("books")
    public List<String> books;

    public DownloadCounterBody(int counter, ArrayList<String> books) {
        this.counter = counter;
        this.books = books;
    }

}
