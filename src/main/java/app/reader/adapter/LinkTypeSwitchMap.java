package app.reader.adapter;

import app.model.SlideType;

/**
 * Maps each SlideType ordinal (the slide link types) to a switch case number (PAGE 1, ARTICLE 2, BLANK 3, URL 4).
 */
public abstract class LinkTypeSwitchMap {
    public static final int[] $SwitchMap$app$model$LinkType = new int[SlideType.values().length];

    static {
        // Each entry is guarded so a missing enum constant leaves its slot at 0 instead of failing
        // class loading.
        try {
            $SwitchMap$app$model$LinkType[SlideType.PAGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$LinkType[SlideType.ARTICLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$LinkType[SlideType.BLANK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$LinkType[SlideType.URL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
