// A stand-in for androidx recyclerview-selection written for this project: only the members the
// app calls, doing the same work.
package androidx.recyclerview.selection;

/**
 * Maps the adapter positions of a list to stable selection keys and back.
 */
public abstract class ItemKeyProvider<K> {
    /** Every key of the data set can be mapped, whether its row is laid out or not. */
    public static final int SCOPE_MAPPED = 0;
    /** Only the keys of rows laid out on screen can be mapped. */
    public static final int SCOPE_CACHED = 1;

    /**
     * Never read in this stub, unlike the library.
     */
    private final int scope;

    protected ItemKeyProvider(int scope) {
        this.scope = scope;
    }

    /** The key of the item at position, or null when there is none. */
    public abstract K getKey(int position);

    /** The position of the item with this key, or RecyclerView.NO_POSITION. */
    public abstract int getPosition(K key);
}
