/*
 * Marker objects compared by identity: UNINITIALIZED_VALUE flags an empty lazy slot, and
 * UNIT_VALUE prints as kotlin.Unit; any other kind uses the default string.
 */
package app.util.functional;

public final class UnitSentinel {
    public final int kind;

    public static final UnitSentinel UNINITIALIZED_VALUE = new UnitSentinel(0);
    public static final UnitSentinel UNIT_VALUE = new UnitSentinel(1);



    public UnitSentinel(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1:
                return "kotlin.Unit";
            default:
                return super.toString();
        }
    }
}
