package app.api;

import app.serialization.JsonNameAnnotation;

import java.util.ArrayList;
import java.util.List;

public final class DownloadCounterBody {

    @JsonNameAnnotation("counter")
    public int counter = 0;

    @JsonNameAnnotation("books")
    public List<String> books;

    public DownloadCounterBody(int counter, ArrayList<String> books) {
        this.counter = counter;
        this.books = books;
    }

}
