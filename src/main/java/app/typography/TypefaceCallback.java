/*
 * Carries the outcome of an asynchronous font request back to a TextStyle and the TextPaint it was
 * loading for, then forwards it to the caller's FontCallback. On failure the style keeps its
 * fallback typeface; on success it caches the font re-created with its requested style.
 */
package app.typography;

import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.core.content.res.ResourcesCompat.FontCallback;

public final class TypefaceCallback extends FontCallback {

    public final TextStyle style;

    public final TextPaint paint;

    public final FontCallback callback;

    public TypefaceCallback(TextStyle textStyle, TextPaint textPaint, FontCallback callback) {
        this.style = textStyle;
        this.paint = textPaint;
        this.callback = callback;
    }

    @Override
    public final void onFontRetrievalFailed(int i) {
        TextStyle textStyle = this.style;
        // Makes sure a fallback typeface exists before loading is marked finished.
        textStyle.resolveTypeface();
        textStyle.fontLoaded = true;
        this.callback.onFontRetrievalFailed(i);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        TextStyle textStyle = this.style;
        // The cached copy carries textStyle for later paints, while this paint gets the retrieved
        // font itself, and applyTypeface fakes any bold or italic that font lacks.
        textStyle.typeface = Typeface.create(typeface, textStyle.textStyle);
        textStyle.applyTypeface(this.paint, typeface);
        textStyle.fontLoaded = true;
        this.callback.onFontRetrieved(typeface);
    }
}
