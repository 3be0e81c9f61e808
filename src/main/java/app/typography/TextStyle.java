/*
 * Reads a text appearance style into fields once, then applies size, color, shadow and typeface to
 * a TextPaint. The typeface is resolved lazily: a fallback from the font name or generic family is
 * computed first. Unless the context is restricted, a font resource is then requested through
 * ResourcesCompat, and TypefaceCallback stores the result and sets fontLoaded. Until then each
 * call applies the fallback, and the caller's FontCallback is told when loading ends.
 */
package app.typography;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.content.res.ResourcesCompat.FontCallback;

import app.attrs.StyleableIds;

import com.google.android.material.resources.MaterialResources;

public final class TextStyle {

    public final float textSize;

    public final ColorStateList textColor;

    public final ColorStateList shadowColor;

    public final String fontName;

    public final int textStyle;

    public final int fontFamily;

    public final int fontResId;

    public final float shadowDx, shadowDy, shadowRadius;
    /**
     * Cached result shared by resolveTypeface, the font callback and later applyToPaint calls.
     */
    public Typeface typeface;

    /**
     * Set once font loading has finished, failed, or been skipped for a restricted context; after
     * that the cached typeface is applied directly.
     */
    public boolean fontLoaded = false;

    public TextStyle(Context ctx, int i) {

        // Attributes are read by fixed index within StyleableIds.attrSetV, and the given defaults
        // apply when the style does not set them.
        TypedArray appearance = ctx.obtainStyledAttributes(i, StyleableIds.attrSetV);
        this.textSize = appearance.getDimension(0, 0);
        this.textColor = MaterialResources.getColorStateList(ctx, appearance, 3);
        MaterialResources.getColorStateList(ctx, appearance, 4);
        MaterialResources.getColorStateList(ctx, appearance, 5);
        this.textStyle = appearance.getInt(2, 0);
        this.fontFamily = appearance.getInt(1, 1);
         // Index 12 takes precedence over index 10 when present, for both the resource id and the
         // name. For example, a style setting only index 10 uses 10 for both.
         this.fontResId = appearance.getResourceId(appearance.hasValue(12) ? 12 : 10, 0);
         this.fontName = appearance.getString(appearance.hasValue(12) ? 12 : 10);
        appearance.getBoolean(14, false);
        this.shadowColor = MaterialResources.getColorStateList(ctx, appearance, 6);
        this.shadowDx = appearance.getFloat(7, 0);
        this.shadowDy = appearance.getFloat(8, 0);
        this.shadowRadius = appearance.getFloat(9, 0);
        // The TypedArray is recycled once every needed value has been copied into fields.
        appearance.recycle();
    }

    public final void resolveTypeface() {
        int n = this.textStyle;
        // A font name is tried first, combined with the requested style bits.
        if (this.typeface == null && this.fontName != null) {
            this.typeface = Typeface.create(this.fontName, n);
        }
        if (this.typeface == null) {
            // Family code 1, also the default when the attribute is missing, gives sans serif; 2
            // gives serif, 3 monospace, and any other value the default typeface.
            switch (this.fontFamily) {
                case 1: {
                    this.typeface = Typeface.SANS_SERIF;
                    break;
                }
                case 2: {
                    this.typeface = Typeface.SERIF;
                    break;
                }
                case 3: {
                    this.typeface = Typeface.MONOSPACE;
                    break;
                }
                default: {
                    this.typeface = Typeface.DEFAULT;
                    break;
                }
            }
            if (this.typeface != null) {
                // Re-created with textStyle so a bold or italic request selects the matching
                // variant where one exists.
                this.typeface = Typeface.create(this.typeface, n);
            }
        }
    }

    public final void applyToPaint(Context ctx, TextPaint textPaint, FontCallback x) {
        loadFont(ctx, textPaint, x);
        // The color is picked for the paint's current drawable state, falling back to the list's
        // default color. Without a color list a fixed color is used.
        if (this.textColor != null) {
            textPaint.setColor(this.textColor.getColorForState(textPaint
                    .drawableState, this.textColor.getDefaultColor()));
        } else {
            textPaint.setColor(-16777216);
        }
        // A missing shadow color list gives color 0 for the shadow layer.
        int shadowColorInt = this.shadowColor != null ? this.shadowColor
                .getColorForState(textPaint.drawableState, this.shadowColor
                        .getDefaultColor()) : 0;
        textPaint.setShadowLayer(this.shadowRadius, this.shadowDx,
                this.shadowDy, shadowColorInt);
    }

    public final void loadFont(Context ctx, TextPaint textPaint, FontCallback x) {
        if (this.fontLoaded) {
            applyTypeface(textPaint, this.typeface);
        } else {
            resolveTypeface();
            // For a restricted context no font resource is requested; loading is marked finished
            // and the fallback typeface is kept.
            if (ctx.isRestricted()) {
                this.fontLoaded = true;
                applyTypeface(textPaint, this.typeface);
            } else {
                try {
                    // The outcome arrives through TypefaceCallback. Any exception, such as one
                    // thrown for an unknown resource id, is ignored and the fallback stays in use.
                    ResourcesCompat.getFont(ctx, this.fontResId, new TypefaceCallback(this, textPaint, x), null);
                } catch (Exception ignorable) {
                }
            }
        }
        // While the requested font is still pending, the paint gets the fallback typeface.
        if (!this.fontLoaded) {
            applyTypeface(textPaint, this.typeface);
        }
    }

    public final void applyTypeface(TextPaint textPaint, Typeface font) {
        textPaint.setTypeface(font);
        // Bits requested by textStyle but missing from the font are simulated. With textStyle 3
        // (bold and italic) and a font of style 1 (bold), fakeStyle is 2, which gives a -0.25 skew
        // and no fake bold.
        int fakeStyle = this.textStyle & ~font.getStyle();
        textPaint.setFakeBoldText((fakeStyle & 1) != 0);
        textPaint.setTextSkewX((fakeStyle & 2) != 0 ? -0.25f : 0);
        textPaint.setTextSize(this.textSize);
    }
}
