package reader.bridge;

import app.annotation.ConfigStore;

/**
 * Annotation tool commands, each forwarded to the graphical annotation layer of the reader page.
 */
public interface AnnotationControls {
    /**
     * Set the annotation tool mode to rectangle.
     */
    void setRectangleMode();

    /**
     * <code>true</code> if the shape is dotted.
     */
    void setDash(boolean dash);

    /**
     * <code>true</code> if the shape is to be filled, shape is outlined (empty) otherwise.
     */
    void setFill(boolean fill);

    /**
     * Have the selected annotation or the next annotation rendered as italic.
     */
    void toggleItalic();

    /**
     * Set the next arrow style.
     */
    void setArrowMode(String arrowStyle);

    /**
     * Clear the selection.
     */
    void clearSelection();

    /**
     * Load annotations from a JSON.
     */
    void loadFromJson(String json, String authorId);

    /**
     * Set the annotation tool mode to line.
     */
    void setLineMode();

    /**
     * Sets the receiver of opacity values requested through reportOpacity.
     */
    void setListener(ConfigStore controller);

    /**
     * Set the annotation tool mode to text.
     */
    void setTextMode();

    /**
     * Requests the current annotation opacity.
     */
    void reportOpacity();

    /**
     * Have the selected annotation or the next annotation rendered as bold.
     */
    void toggleBold();

    /**
     * Toggles the whole annotation layer visibility.
     */
    void toggleCanvasVisibility();

    /**
     * Set the annotation alpha.
     */
    void setAlpha(float alpha);

    /**
     * Turns annotation edition on or off.
     */
    void setEditionMode(boolean activated);

    /**
     * Set the annotation edition mode to selection mode.
     */
    void setSelectionMode();

    /**
     * Set the stroke width.
     */
    void setStrokeWidth(String strokeWidth);

    /**
     * Set the annotation color.
     */
    void setColor(String color);

    /**
     * Removes the selected annotation from the current page.
     */
    void deleteSelection();

    /**
     * Set the annotation tool mode to circle.
     */
    void setCircleMode();

    /**
     * Set the annotation tool mode to free.
     */
    void setFreeMode();

    /**
     * Set the text size.
     */
    void setTextWidth(String width);

    /**
     * Set the annotation tool mode to highlight.
     */
    void setHighlightMode();

    /**
     * Detaches the receiver set by setListener.
     */
    void clearListener();

    /**
     * Have the selected annotation or the next annotation rendered as underlined.
     */
    void toggleUnderline();

    /**
     * Remove all annotations from the current page.
     */
    void deleteAll();
}
