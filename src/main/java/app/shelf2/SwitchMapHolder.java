/*
 * Holds two lookup tables that turn the ordinal of a LinkType or MediaType constant into a fixed
 * case number from 1 to 6, so a switch can branch on that number rather than on the ordinal
 * itself.
 */
package app.shelf2;

import app.model.LinkType;
import app.model.MediaType;

// Ordinal lookup tables for switches over LinkType and MediaType
public abstract class SwitchMapHolder {
    /**
     * Sized from values().length so every ordinal is a valid index; a constant not listed below
     * maps to 0.
     */
    public static final int[] $SwitchMap$app$model$LinkType = new int[LinkType.values().length];
    public static final int[] $SwitchMap$app$model$MediaType;

    static {
        // Each entry has its own try: if a listed constant is absent from the enum at run time,
        // NoSuchFieldError is caught and only that entry stays 0.
        try {
            $SwitchMap$app$model$LinkType[LinkType.FILE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$LinkType[LinkType.URL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$LinkType[LinkType.BLANK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$LinkType[LinkType.RESOURCE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$LinkType[LinkType.ARTICLE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$LinkType[LinkType.PAGE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // Example: if MediaType declares AUDIO first, index 0 holds 1; the numbers follow the
        // order written here, not the enum's declaration order.
        $SwitchMap$app$model$MediaType = new int[MediaType.values().length];
        try {
            $SwitchMap$app$model$MediaType[MediaType.AUDIO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$MediaType[MediaType.VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$MediaType[MediaType.PDF.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$MediaType[MediaType.URL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$MediaType[MediaType.UNKNOWN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$MediaType[MediaType.HTML.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }

}
