/*
 * Mutable single-slot box for any object. It starts as null and does no synchronization.
 */
package media.player;

public final class ValueHolder {

    public Object value;

}
