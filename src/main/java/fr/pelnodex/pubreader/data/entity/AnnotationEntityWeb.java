/*
 * Carries one annotation between the app and the back office as a Gson-mapped object. Each field
 * is bound to a snake_case JSON name by its annotation, so renaming a Java field keeps the wire
 * format, but changing a SerializedName string changes it. The getters and setters only store and
 * return values, with no checks or conversion. The nested Type enum lists the annotation kinds by
 * name, but the type field stays a plain string, so whatever value the JSON holds is kept
 * unchanged.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * An annotation as the back office sends and receives it.
 */
public class AnnotationEntityWeb {
    /**
     * When the JSON has no value for a name, Gson leaves the field at its default, which is null
     * for these strings.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("origin")
    private String origin;
    @SerializedName("idref")
    private String idref;
    @SerializedName("cfi")
    private String cfi;
    @SerializedName("content")
    private String content;
    @SerializedName("annotated_text")
    private String annotatedText;
    @SerializedName("graphic_data")
    private String graphicData;
    /**
     * These three fields are boxed Integers, so a value missing from the JSON stays null instead
     * of becoming 0.
     */
    @SerializedName("spine_item_index")
    private Integer spineItemIndex;
    @SerializedName("position_x")
    private Integer positionX;
    @SerializedName("position_y")
    private Integer positionY;
    @SerializedName("color")
    private String color;
    @SerializedName("slide_id")
    private String slideId;
    @SerializedName("widget_type")
    private String widgetType;
    @SerializedName("widget_id")
    private String widgetId;
    @SerializedName("widget_value")
    private String widgetValue;
    @SerializedName("audio_uri")
    private String audioUri;
    @SerializedName("uri")
    private String uri;
    @SerializedName("audio_path")
    private String audioPath;
    /**
     * This is a primitive long, so a missing value reads as 0; with Gson's default settings null
     * strings are left out of the written JSON, but this field is always written.
     */
    @SerializedName("modification_date")
    private long modificationDate;
    /**
     * Also primitive, so a missing value reads as false and false is always written out.
     */
    @SerializedName("deleted")
    private boolean deleted;

    /**
     * Each getter returns the stored reference itself, with no copy or default substituted.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getIdref() {
        return idref;
    }

    public void setIdref(String idref) {
        this.idref = idref;
    }

    public String getCfi() {
        return cfi;
    }

    public void setCfi(String cfi) {
        this.cfi = cfi;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnnotatedText() {
        return annotatedText;
    }

    public void setAnnotatedText(String annotatedText) {
        this.annotatedText = annotatedText;
    }

    public String getGraphicData() {
        return graphicData;
    }

    public void setGraphicData(String graphicData) {
        this.graphicData = graphicData;
    }

    /**
     * This may return null when the JSON had no value, and unboxing that null into an int throws a
     * NullPointerException.
     */
    public Integer getSpineItemIndex() {
        return spineItemIndex;
    }

    public void setSpineItemIndex(Integer spineItemIndex) {
        this.spineItemIndex = spineItemIndex;
    }

    public Integer getPositionX() {
        return positionX;
    }

    public void setPositionX(Integer positionX) {
        this.positionX = positionX;
    }

    public Integer getPositionY() {
        return positionY;
    }

    public void setPositionY(Integer positionY) {
        this.positionY = positionY;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSlideId() {
        return slideId;
    }

    public void setSlideId(String slideId) {
        this.slideId = slideId;
    }

    public String getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(String widgetType) {
        this.widgetType = widgetType;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

    public String getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(String widgetValue) {
        this.widgetValue = widgetValue;
    }

    public String getAudioUri() {
        return audioUri;
    }

    public void setAudioUri(String audioUri) {
        this.audioUri = audioUri;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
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

    /** The annotation types as the back office names them (lower case on the wire). */
    public enum Type {
        UNKNOWN,
        TEXT,
        AUDIO,
        BOOKMARK,
        HIGHLIGHT,
        UNDERLINE,
        GRAPHIC,
        WIDGET
    }
}
