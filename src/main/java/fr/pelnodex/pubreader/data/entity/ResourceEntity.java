package fr.pelnodex.pubreader.data.entity;

import org.readium.sdk.android.components.navigation.NavigationTable;

/**
 * An entry of the book's resource table (read by a_2.d0 from the book's navigation document):
 * a heading (type "ol", a parent whose children are its entries) or a resource, whose type
 * ("pelnodex-open-epub", "pelnodex-open-app", "pelnodex-open-article", "pelnodex-open-audio",
 * "pelnodex-open-url", "pelnodex-open-external", "pelnodex-open-pdf", "pelnodex-open-video", ...)
 * tells the reader how to open it. Links are written relative to the source href (the navigation
 * document). The cross resources the reader page sends as JSON have the same form: the JSON
 * names are the field names here and "type", "title" of the table.
 */
public class ResourceEntity extends NavigationTable {
    /**
     * Every string starts as "" rather than null, so getters return "" for fields the source never
     * set.
     */
    private String id = "";
    private String href = "";
    private String folio = "";
    private String app = "";
    private boolean useApp;
    private String icon = "";
    private String pdf = "";
    private String resExp = "";
    private String externalResource = "";
    private String articleType = "";
    private String visibility = "";
    /**
     * Fixed by the constructor: true only when the type is "ol". It has no setter.
     */
    private boolean parent;

    /** An empty list (a heading without title). */
    public ResourceEntity() {
        // A heading with an empty title and an empty source href, so isParent() is true.
        this("ol", "", "");
    }

    /**
     * type, title and sourceHref go to NavigationTable. Links of the entry are relative to
     * sourceHref.
     */
    public ResourceEntity(String type, String title, String sourceHref) {
        super(type, title, sourceHref);
        // "ol".equals(type) accepts a null type, which gives false.
        this.parent = "ol".equals(type);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    /** The page of the other book a "pelnodex-open-epub" resource opens at. */
    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    /** The address of the application a "pelnodex-open-app" resource opens. */
    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    /** Whether the resource opens in its application rather than through its plain link. */
    public boolean useApp() {
        return useApp;
    }

    public void setUseApp(boolean useApp) {
        this.useApp = useApp;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    /** The plain (external) link of the resource, used where its application can't be. */
    public String getResExp() {
        return resExp;
    }

    public void setResExp(String resExp) {
        this.resExp = resExp;
    }

    /** The remote file of a "pelnodex-open-external" resource. */
    public String getExternalResource() {
        return externalResource;
    }

    public void setExternalResource(String externalResource) {
        this.externalResource = externalResource;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    /** "" or "true": the entry is listed; any other value hides it. */
    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    /** True for a heading: it opens nothing and lists the entries under it. */
    public boolean isParent() {
        return parent;
    }
}
