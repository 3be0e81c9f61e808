/*
 * Holds one reader annotation as Gson maps it to and from JSON under the snake_case keys in the
 * annotations. Because a no-argument constructor exists, Gson runs the field initializers, so keys
 * missing from the JSON leave type and widgetType at UNKNOWN, origin at READER, color at the red
 * constant and creationDate at the time of construction. Plain getters and setters are the only
 * access paths. toString prints a multi-line dump of most fields, and the nested enums and Color
 * constants give the allowed values.
 */
package fr.pelnodex.pubreader.data.entity;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * Annotation record whose field names on the wire come from the SerializedName values, not
 * from the Java field names.
 */
public class AnnotationEntity {

    /**
     * Local id, kept apart from serverId; each has its own JSON key.
     */
    @SerializedName("id")
    private String annotationId;

    /**
     * Gson maps enum constants by name, so the JSON value must match a Type name such as
     * HIGHLIGHT.
     */
    @SerializedName("type")
    private AnnotationEntity.Type type = AnnotationEntity.Type.UNKNOWN;

    @SerializedName("book_id")
    private String bookId;

    @SerializedName("spine_item_idref")
    private String spineItemIdRef;

    /**
     * Primitive, so it reads as 0 when the JSON omits it.
     */
    @SerializedName("spine_item_index")
    private int spineItemIndex;

    @SerializedName("cfi")
    private String cfi;

    @SerializedName("content")
    private String content;

    @SerializedName("annotated_text")
    private String annotated_text;

    @SerializedName("widget_type")
    private AnnotationEntity.WidgetType widgetType = AnnotationEntity.WidgetType.UNKNOWN;

    @SerializedName("widget_id")
    private String widgetId;

    @SerializedName("widget_value")
    private String widgetValue;

    @SerializedName("audio_path")
    private String audioPath;

    @SerializedName("uri")
    private String uri;

    /**
     * Initialized at construction, so a new annotation carries its creation time without an
     * explicit setter call.
     */
    @SerializedName("creation_date")
    private Date creationDate = new Date();

    /**
     * A raw long, unlike creationDate, which is a Date; its unit is set by whoever writes it.
     */
    @SerializedName("modification_date")
    private long modificationDate;

    @SerializedName("position_x")
    private int positionX;

    @SerializedName("position_y")
    private int positionY;

    /**
     * Any string is accepted; the Color constants are #rrggbb strings and DEFAULT is the one used
     * here.
     */
    @SerializedName("color")
    private String color = AnnotationEntity.Color.DEFAULT;

    /**
     * Defaults to READER when neither JSON nor setOrigin supplies a value.
     */
    @SerializedName("origin")
    private AnnotationEntity.Origin mOrigin = AnnotationEntity.Origin.READER;

    @SerializedName("slide_id")
    private String mSlideId;

    @SerializedName("author_id")
    private String authorId;

    /**
     * Primitive, so it is false unless the JSON or setDeleted sets it.
     */
    @SerializedName("deleted")
    private boolean deleted;

    @SerializedName("server_id")
    private String serverId;

    public AnnotationEntity() {

    }

    public String getAnnotatedText() {
        return annotated_text;
    }

    public String getAnnotationId() {
        return annotationId;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getCfi() {
        return cfi;
    }

    public String getColor() {
        return color;
    }

    public String getContent() {
        return content;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public long getModificationDate() {
        return modificationDate;
    }

    public AnnotationEntity.Origin getOrigin() {
        return mOrigin;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSlideId() {
        return mSlideId;
    }

    public String getSpineItemIdRef() {
        return spineItemIdRef;
    }

    public int getSpineItemIndex() {
        return spineItemIndex;
    }

    public AnnotationEntity.Type getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public AnnotationEntity.WidgetType getWidgetType() {
        return widgetType;
    }

    public String getWidgetValue() {
        return widgetValue;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setAnnotatedText(String annotated_text) {
        this.annotated_text = annotated_text;
    }

    public void setAnnotationId(String annotationId) {
        this.annotationId = annotationId;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setCfi(String cfi) {
        this.cfi = cfi;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public void setOrigin(AnnotationEntity.Origin origin) {
        this.mOrigin = origin;
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSlideId(String slideId) {
        this.mSlideId = slideId;
    }

    public void setSpineItemIdRef(String spineItemIdRef) {
        this.spineItemIdRef = spineItemIdRef;
    }

    public void setSpineItemIndex(int spineItemIndex) {
        this.spineItemIndex = spineItemIndex;
    }

    public void setType(AnnotationEntity.Type type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

    public void setWidgetType(AnnotationEntity.WidgetType widgetType) {
        this.widgetType = widgetType;
    }

    public void setWidgetValue(String widgetValue) {
        this.widgetValue = widgetValue;
    }

    /**
     * Output spans several lines; spineItemIndex, uri and deleted are the only fields left out.
     * Null strings print as the text null.
     */
    @Override
    public String toString() {

        final StringBuilder builderDisplay = new StringBuilder();
        builderDisplay.append("***** Annotation Entity Details *****");
        builderDisplay.append("\n");
        builderDisplay.append("id=");
        builderDisplay.append(this.getAnnotationId());
        builderDisplay.append("\n");
        builderDisplay.append("server_id=");
        builderDisplay.append(this.getServerId());
        builderDisplay.append("\n");
        builderDisplay.append("author=");
        builderDisplay.append(this.getAuthorId());
        builderDisplay.append("\n");
        builderDisplay.append("book=");
        builderDisplay.append(this.getBookId());
        builderDisplay.append("\n");
        builderDisplay.append("type=");
        // name() needs a non-null type, so after setType(null) this call throws
        // NullPointerException.
        builderDisplay.append(this.getType().name());
        builderDisplay.append("\n");
        builderDisplay.append("idref=");
        builderDisplay.append(this.getSpineItemIdRef());
        builderDisplay.append("\n");
        builderDisplay.append("cfi=");
        builderDisplay.append(this.getCfi());
        builderDisplay.append("\n");
        builderDisplay.append("X=");
        builderDisplay.append(this.getPositionX());
        builderDisplay.append("\n");
        builderDisplay.append("Y=");
        builderDisplay.append(this.getPositionY());
        builderDisplay.append("\n");
        builderDisplay.append("created_at=");
        builderDisplay.append(this.getCreationDate());
        builderDisplay.append("\n");
        builderDisplay.append("modified_at=");
        builderDisplay.append(this.getModificationDate());
        builderDisplay.append("\n");
        builderDisplay.append("color=");
        builderDisplay.append(this.getColor());
        builderDisplay.append("\n");
        builderDisplay.append("content=");
        builderDisplay.append(this.getContent());
        builderDisplay.append("\n");
        builderDisplay.append("annotated_text=");
        builderDisplay.append(this.getAnnotatedText());
        builderDisplay.append("\n");
        builderDisplay.append("origin=");
        // Appending the enum directly prints its constant name, or null when unset.
        builderDisplay.append(this.getOrigin());
        builderDisplay.append("\n");
        builderDisplay.append("slide_id=");
        builderDisplay.append(this.getSlideId());
        builderDisplay.append("\n");
        builderDisplay.append("widgetType=");
        builderDisplay.append(this.getWidgetType());
        builderDisplay.append("\n");
        builderDisplay.append("widgetId=");
        builderDisplay.append(this.getWidgetId());
        builderDisplay.append("\n");
        builderDisplay.append("widgetValue=");
        builderDisplay.append(this.getWidgetValue());
        builderDisplay.append("\n");
        builderDisplay.append("audioPath=");
        builderDisplay.append(this.getAudioPath());
        builderDisplay.append("\n");
        builderDisplay.append("*******************************");

        return builderDisplay.toString();
    }

    /**
     * Enum for Annotation types
     */
    public enum Type {

        UNKNOWN,
        TEXT,
        AUDIO,
        BOOKMARK,
        HIGHLIGHT,
        UNDERLINE,
        GRAPHICAL,
        WIDGET
    }

    /**
     * Serialized by constant name, like the other enums here.
     */
    public enum Origin {
        READER,
        SLIDESHOW,
        COMPARATOR
    }

    /**
     * Holds UNKNOWN as its last constant, which is also the field's initial value.
     */
    public enum WidgetType {
        TEXTAREA,
        CHECKBOX,
        UNKNOWN
    }

    /**
     * A non-static inner class whose instances hold an AnnotationEntity. Its string constants are
     * compile-time constants, so they are read as AnnotationEntity.Color.RED and so on without
     * creating an instance.
     */
    public class Color {

        final AnnotationEntity annotationEntity;

        public static final String RED = "#d01716";
        public static final String BLUE = "#303f9f";
        public static final String GREEN = "#0a7e07";
        public static final String YELLOW = "#fbc02d";

        /**
         * Same string as RED, so the color field of a new annotation equals RED.
         */
        public static final String DEFAULT = RED;

        public Color(AnnotationEntity annotationEntity) {
            this.annotationEntity = annotationEntity;
        }
    }
}
