package fr.pelnodex.pubreader.data.entity;

/**
 * Holds the color constants. The enclosing entity reference is never used by the constants.
 */
public class AnnotationEntity$Color {

    final AnnotationEntity annotationEntity;

    public static final String RED = "#d01716";
    public static final String BLUE = "#303f9f";
    public static final String GREEN = "#0a7e07";
    public static final String YELLOW = "#fbc02d";

    /**
     * New annotations use this color, taken from AnnotationEntity's field initializer.
     */
    public static final String DEFAULT = RED;

    public AnnotationEntity$Color(AnnotationEntity annotationEntity) {
        this.annotationEntity = annotationEntity;
    }
}
