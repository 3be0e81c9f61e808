/*
 * Wraps the keys collected in a SparseBooleanArray, which the builder hands over when build is
 * called, and gives index access plus key-based equality and hashing. API 24 and later use the
 * array's own equals and hashCode; older versions compare key counts and then the keys in order.
 */
package app.reader4;

import android.util.SparseBooleanArray;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;

public final class SparseKeySet {

    /**
     * The array is shared with the builder and is not copied.
     */
    public final SparseBooleanArray keys;

    public int keyAt(int index) {
        // checkIndex throws IndexOutOfBoundsException for any index outside 0 to size minus 1.
        Assertions.checkIndex(index, 0, keys.size());
        return keys.keyAt(index);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SparseKeySet)) {
            return false;
        }
        SparseKeySet otherSet = (SparseKeySet) other;
        if (Util.SDK_INT >= 24) {
            return keys.equals(otherSet.keys);
        }
        // The fallback looks at key counts and keys only; the boolean values are never compared.
        if (keys.size() != otherSet.keys.size()) {
            return false;
        }
        for (int index = 0; index < keys.size(); index++) {
            if (keyAt(index) != otherSet.keyAt(index)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (Util.SDK_INT >= 24) {
            return keys.hashCode();
        }
        // Starts from the key count and folds in each key with factor 31; for example, keys 3 and
        // 7 give 2, then 31*2+3=65, then 31*65+7=2022.
        int hashCode = keys.size();
        for (int index = 0; index < keys.size(); index++) {
            hashCode = 31 * hashCode + keyAt(index);
        }
        return hashCode;
    }

    public SparseKeySet(SparseBooleanArray keys) {
        this.keys = keys;
    }
}
