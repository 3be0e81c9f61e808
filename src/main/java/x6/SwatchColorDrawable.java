package x6;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * The picture of one colour swatch: its layers painted in color (set after construction), a
 * darker shade of it while the swatch is pressed or focused.
 */
public final class SwatchColorDrawable extends LayerDrawable {
    /** Share of the brightness kept for the pressed shade. */
    public static final float PRESSED_BRIGHTNESS = 0.7f;

    public int color;
    /** The tint last applied, so drawing does not set the same filter (and invalidate) again. */
    public Integer appliedTint;

    public SwatchColorDrawable(Drawable[] layers) {
        super(layers);
        // The layers come from the resources, whose bitmap paint all swatches share: each its own.
        mutate();
    }

    /**
     * Always stateful, so the view hands over press and focus changes even when no layer reacts to
     * them.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // The layers still get the state; the result is ignored because the tint below may change
        // anyway.
        super.onStateChange(state);
        applyTint();
        // True makes the view redraw, so the shade change shows at once.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // Checked again on every draw because color can be set after construction without any
        // state change.
        applyTint();
        super.draw(canvas);
    }

    public void applyTint() {
        boolean pressed = false;
        for (int value : getState()) {
            // Focus counts as pressed, so a focused swatch shows the darker shade too.
            if (value == android.R.attr.state_pressed || value == android.R.attr.state_focused) {
                pressed = true;
                break;
            }
        }
        int tint = pressed ? darker(color) : color;
        // appliedTint is null until the first call, so the first draw always sets a filter.
        if (appliedTint == null || appliedTint != tint) {
            appliedTint = tint;
            setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the brightness drops, for example from 1.0 to 0.7; hue, saturation and the original
        // alpha are kept.
        hsv[2] *= PRESSED_BRIGHTNESS;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
