package app.reader.adapter;

import app.model.LinkType;

/**
 * Maps each LinkType ordinal to a switch case number (PAGE 1, ARTICLE 2, BLANK 3, URL 4).
 */
public abstract class LinkTypeSwitchMap {
    public static final int[] $SwitchMap$app$model$LinkType = new int[LinkType.values().length];

    static {
        // Each entry is guarded so a missing enum constant leaves its slot at 0 instead of failing
        // class loading.
        try {
            $SwitchMap$app$model$LinkType[LinkType.PAGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$LinkType[LinkType.ARTICLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$LinkType[LinkType.BLANK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$model$LinkType[LinkType.URL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
