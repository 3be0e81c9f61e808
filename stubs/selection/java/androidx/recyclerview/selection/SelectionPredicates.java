// A stand-in for androidx recyclerview-selection written for this project: only the members the
// app calls, doing the same work.
package androidx.recyclerview.selection;

/**
 * Ready-made selection predicates.
 */
public final class SelectionPredicates {
    private SelectionPredicates() {
    }

    /** Any number of any items can be selected. */
    public static <K> SelectionTracker.SelectionPredicate<K> createSelectAnything() {
        return new SelectionTracker.SelectionPredicate<K>() {
            @Override
            public boolean canSetStateForKey(K key, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSetStateAtPosition(int position, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSelectMultiple() {
                return true;
            }
        };
    }
}
