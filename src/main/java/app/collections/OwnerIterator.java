/*
 * Walks the Node list of a LinkedMap from its head. It reads owner.head only on the first next
 * call, and atHead marks that no node has been returned yet. If the owner removes current, the
 * iterator steps back to that node's predecessor, or returns to the head state when there is none.
 * Either way, the next call still returns the removed node's successor.
 */
package app.collections;

import java.util.Iterator;

public final class OwnerIterator extends IterationListener implements Iterator {


    @Override
    public final void onNodeRemoved(Node node) {
        if (node == current) {
            current = current.prev;
            atHead = current == null;
        }
    }

    @Override
    public final boolean hasNext() {
        if (atHead) {
            return owner.head != null;
        } else {
            return current != null && current.next != null;
        }
    }

    @Override
    public final Object next() {
        if (atHead) {
            atHead = false;
            current = owner.head;
        } else {
            // current is null only if the list was empty at the first step, and a null current
            // then keeps returning null.
            current = current != null ? current.next :null;
        }
        return current;
    }

    public final LinkedMap owner;
    public Node current;
    public boolean atHead;

    public OwnerIterator(LinkedMap hashedMap1) {
        super();
        owner = hashedMap1;
        atHead = true;
    }
}
