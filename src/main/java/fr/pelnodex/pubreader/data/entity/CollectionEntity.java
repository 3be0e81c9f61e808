/*
 * Maps one collection between JSON and Java through Gson: the JSON "id" fills collectionId, and
 * "label" and "owner_id" fill the other two fields, while the accessors only store and return
 * them.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A collection of books of a user.
 */
public class CollectionEntity {
    /**
     * The Java name differs from the JSON name "id", so search for "id" when tracing the payload.
     */
    @SerializedName("id")
    private String collectionId;
    @SerializedName("label")
    private String label;
    @SerializedName("owner_id")
    private String ownerId;

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
