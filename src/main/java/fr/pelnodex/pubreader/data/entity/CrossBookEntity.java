package fr.pelnodex.pubreader.data.entity;

/**
 * The back office's answer about a cross-book link of a page: the address the link opens, empty
 * when the link has none.
 */
public class CrossBookEntity {
    /**
     * Null until set. An empty string means the link opens nothing.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
