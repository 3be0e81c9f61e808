package fr.pelnodex.pubreader.data.entity;

/**
 * Where an annotation was created; READER is the default.
 */
public enum AnnotationEntity$Origin {
    READER,
    SLIDESHOW,
    COMPARATOR
}
