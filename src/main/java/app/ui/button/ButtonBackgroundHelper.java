/*
 * Builds a rounded button background from the stored inset, corner, stroke, tint and ripple
 * values. A white fill tinted with tintList lies under a transparent stroke layer; both are inset
 * inside the button bounds and wrapped in a RippleDrawable masked by a white rounded shape. Set
 * the values before createBackground, which reads them once; updateBackgroundTint can re-apply the
 * tint later and does nothing before the fill exists.
 */
package app.ui.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import app.colors.ColorStateUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.button.MaterialButton;

public final class ButtonBackgroundHelper {
    public final MaterialButton button;

    private final Rect rect = new Rect();
    private final RectF rectF = new RectF();
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Inset in pixels on each side of the fill and stroke layers.
     */
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;
    public int cornerRadius;
    public int strokeWidth;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;

    public GradientDrawable fillShape;
    public GradientDrawable strokeShape;
    public GradientDrawable rippleShape;
    public boolean initialized;

    public ButtonBackgroundHelper(MaterialButton button) {
        this.button = button;
        initialized = false;
    }

    public final RippleDrawable createBackground() {
        // Fill
        fillShape = new GradientDrawable();
        fillShape.setCornerRadius(cornerRadius + 0.00001F);
        // A white base lets the tint list alone set the visible fill color.
        fillShape.setColor(Color.WHITE);
        updateBackgroundTint();

        // Stroke
        strokeShape = new GradientDrawable();
        strokeShape.setCornerRadius(cornerRadius + 0.00001F);
        strokeShape.setColor(Color.TRANSPARENT);
        // The stroke color comes from a ColorStateList, so it follows the button's state.
        strokeShape.setStroke(strokeWidth, strokeColor);

        // The fill is drawn first and the stroke on top; the insets shrink both layers equally.
        InsetDrawable fillStroke = new InsetDrawable(
                new LayerDrawable(new Drawable[]{fillShape, strokeShape}),
                insetLeft, insetTop, insetRight, insetBottom
        );

        // Ripple
        rippleShape = new GradientDrawable();
        rippleShape.setCornerRadius(cornerRadius + 0.00001F);
        // Mask layer: only its shape counts, keeping the ripple inside the rounded corners.
        rippleShape.setColor(Color.WHITE);

        // Tint selector
        ColorStateList tintSelector = ColorStateUtils.tintSelector(rippleColor);

        return new RippleDrawable(tintSelector, fillStroke, rippleShape);
    }

    public final void updateBackgroundTint() {
        // Does nothing until createBackground has built the fill.
        if (fillShape == null) return;
        DrawableCompat.setTintList(fillShape, tintList);
        // A null mode leaves the drawable's current tint mode.
        if (tintMode != null) DrawableCompat.setTintMode(fillShape, tintMode);
    }
}
