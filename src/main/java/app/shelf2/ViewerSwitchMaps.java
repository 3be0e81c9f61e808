/*
 * Holds two lookup tables that translate enum ordinals into stable case numbers. LinkType
 * constants map to 1 through 6 and ResourceType constants to 1 through 5. The static block fills
 * them in order, each assignment in its own try. A missing constant therefore only leaves its slot
 * at 0, matched by no case, instead of failing the whole class.
 */
package app.shelf2;

import app.link.LinkType;
import app.model.ResourceType;

/**
 * Tables de correspondance des enumerations utilisees dans les instructions switch.
 */
public abstract class ViewerSwitchMaps {
    public static final int[] $SwitchMap$app$link$LinkType = new int[LinkType.values().length];
    /**
     * This table is sized from ResourceType's constant count in the static block, after the
     * LinkType table is filled, so any ResourceType ordinal indexes it; for example, HTML maps to
     * 5.
     */
    public static final int[] $SwitchMap$app$link$ResourceType;

    static {
        try {
            $SwitchMap$app$link$LinkType[LinkType.URL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$link$LinkType[LinkType.BLANK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$link$LinkType[LinkType.RESOURCE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$link$LinkType[LinkType.ZOOM.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$link$LinkType[LinkType.ARTICLE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$link$LinkType[LinkType.PAGE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$link$ResourceType = new int[ResourceType.values().length];
        try {
            $SwitchMap$app$link$ResourceType[ResourceType.AUDIO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$link$ResourceType[ResourceType.VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$link$ResourceType[ResourceType.PDF.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$link$ResourceType[ResourceType.URL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$link$ResourceType[ResourceType.HTML.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
