/*
 * Immutable serializable pair of two objects with null-tolerant, field-by-field equality.
 */
package app.util.functional;

import java.io.Serializable;
import java.util.Objects;

public final class ValuePair implements Serializable {
    public final Object first;
    public final Object second;

    public ValuePair(Object obj, Object second) {
        this.first = obj;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ValuePair)) {
            return false;
        }
        ValuePair pair = (ValuePair) obj;
        return Objects.equals(this.first, pair.first) && Objects.equals(this.second, pair.second);
    }

    @Override
    public final int hashCode() {
        Object obj = this.first;
        int result;
        int firstHash = (obj == null) ? 0 : obj.hashCode();
        int secondHash = (this.second != null) ? this.second.hashCode() : 0;

        // Null fields count as 0, so equal pairs get equal hashes; e.g. a first hash of 2 and a
        // second hash of 5 give 2 * 31 + 5 = 67.
        result = (firstHash * 31) + secondHash;
        return result;
    }

    @Override
    public final String toString() {
        // Prints as (first, second), showing null fields as null.
        return "(" + this.first + ", " + this.second + ")";
    }
}
