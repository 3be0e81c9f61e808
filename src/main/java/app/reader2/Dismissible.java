/*
 * Single-method callback used to dismiss DrawingActionCallback's target when its mode ends.
 */
package app.reader2;

public interface Dismissible {

    void dismiss();
}
