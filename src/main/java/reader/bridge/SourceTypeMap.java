package reader.bridge;

import app.model.SlideType;

/**
 * Maps each SlideType ordinal to a fixed case number from 1 to 5; ordinals left unset stay 0.
 */
public abstract class SourceTypeMap {

    // Switch case index for each SlideType ordinal.
    public static final int[] SOURCE_TYPE_CASES = new int[SlideType.values().length];

    static {
        // Each entry is guarded separately so a constant missing at run time leaves its slot 0
        // instead of failing class initialization.
        try {
            SOURCE_TYPE_CASES[SlideType.ARTICLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SOURCE_TYPE_CASES[SlideType.ZOOM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SOURCE_TYPE_CASES[SlideType.ZOOM_CORRECTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SOURCE_TYPE_CASES[SlideType.RESOURCE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            SOURCE_TYPE_CASES[SlideType.URL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
