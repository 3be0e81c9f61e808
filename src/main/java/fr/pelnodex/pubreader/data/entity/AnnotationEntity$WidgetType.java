package fr.pelnodex.pubreader.data.entity;

/**
 * UNKNOWN is the default for annotations that have no widget.
 */
public enum AnnotationEntity$WidgetType {
    TEXTAREA,
    CHECKBOX,
    UNKNOWN
}
