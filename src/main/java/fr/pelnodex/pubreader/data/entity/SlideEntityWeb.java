/*
 * Carries one slide between the app and the back office through Gson, with each field bound to the
 * snake_case JSON name in its annotation. Unlike the stored slide, it has no slideshow id, server
 * id or href field, it adds article_type, and its place arrives as a string "order". The accessors
 * store and return values without checks.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A slide as the back office sends and receives it.
 */
public class SlideEntityWeb {
    /**
     * This is the id exactly as it appears in the JSON "id" field; a missing value leaves it null.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("sub_type")
    private String subType;
    @SerializedName("article_type")
    private String articleType;
    @SerializedName("idref")
    private String idref;
    @SerializedName("url")
    private String url;
    /**
     * This is kept as a string, unlike SlideEntity's int position, so turning it into a position
     * needs parsing, and a null or non-numeric value would make that parse fail.
     */
    @SerializedName("order")
    private String order;
    /**
     * This is a primitive long, so a missing value reads as 0 and 0 is always written out.
     */
    @SerializedName("modification_date")
    private long modificationDate;
    /**
     * A missing value reads as false.
     */
    @SerializedName("deleted")
    private boolean deleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public String getIdref() {
        return idref;
    }

    public void setIdref(String idref) {
        this.idref = idref;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public long getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
