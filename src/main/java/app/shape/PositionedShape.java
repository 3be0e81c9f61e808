/*
 * Abstract DrawableWrapper around a wrapped drawable whose subclasses must implement
 * setPosition(x, y); DEFAULT_KIND is 0.
 */
package app.shape;

import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

public abstract class PositionedShape extends DrawableWrapper {
    public static final int DEFAULT_KIND;

    static {
        DEFAULT_KIND = 0;
        Math.cos(Math.toRadians(45.0));
    }

    public PositionedShape(Drawable drawable) {
        super(drawable);
    }

    public abstract void setPosition(float x, float y);
}
