package fr.pelnodex.pubreader.data.entity;

/**
 * Enum for Annotation types
 */
public enum AnnotationEntity$Type {

    /**
     * Default for new entities before a type is assigned.
     */
    UNKNOWN,
    TEXT,
    AUDIO,
    BOOKMARK,
    HIGHLIGHT,
    UNDERLINE,
    GRAPHICAL,
    WIDGET
}
