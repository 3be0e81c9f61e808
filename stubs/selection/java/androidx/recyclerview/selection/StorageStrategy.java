// A stand-in for androidx recyclerview-selection written for this project: only the members the
// app calls, doing the same work.
package androidx.recyclerview.selection;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * How selection keys are written to, and read back from, the saved instance state.
 */
public abstract class StorageStrategy<K> {

    /** Keys that are strings. */
    public static StorageStrategy<String> createStringStorage() {
        return new StringStorage();
    }

    abstract Bundle asBundle(Collection<K> keys);

    abstract List<K> asKeys(Bundle state);

    private static final class StringStorage extends StorageStrategy<String> {
        private static final String TYPE = "androidx.recyclerview.selection.type";
        private static final String ENTRIES = "androidx.recyclerview.selection.entries";

        @Override
        Bundle asBundle(Collection<String> keys) {
            Bundle state = new Bundle();
            state.putString(TYPE, String.class.getCanonicalName());
            state.putStringArrayList(ENTRIES, new ArrayList<>(keys));
            return state;
        }

        @Override
        List<String> asKeys(Bundle state) {
            // Only a String-typed selection is read back; any other stored type gives no keys.
            String type = state.getString(TYPE, null);
            if (type == null || !type.equals(String.class.getCanonicalName())) {
                return null;
            }
            return state.getStringArrayList(ENTRIES);
        }
    }
}
