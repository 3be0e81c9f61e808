/*
 * Walks a doubly linked chain of Node objects from a start node held in last toward an end marker
 * held in current, following next when direction is 0 and prev otherwise. next returns the node in
 * last and moves last on with neighbor, and it stops after returning the end marker. As an
 * IterationListener it is told about a node's removal while that node is still linked, and it
 * moves both pointers off the removed node.
 */
package app.collections;

import java.util.Iterator;

public final class ForwardIterator extends IterationListener implements Iterator {


    @Override
    public final void onNodeRemoved(Node node) {
        // Removing a node that is both the next node to return and the end marker ends the
        // iteration at once.
        if (current == node && current == last) {
            last = null;
            current = null;
        }
        if (current == node) {
            // the end marker moves against the iteration direction
            switch (direction) {
                case 0:
                    current = current.prev;
                    break;
                default:
                    current = current.next;
                    break;
            }
        }
        // If the next node to return is removed, last steps past it, unless it was the end marker
        // or no end is left, in which case nothing remains.
        if (last == node) {
            if (current == last || current == null) {
                last = null;
            } else {
                last = neighbor(last);
            }
        }
    }

    @Override
    public final boolean hasNext() {
        return last != null;
    }

    @Override
    public final Object next() {
        Node node = last;
        // Returning the end marker, or having none, clears last so hasNext turns false; e.g. start
        // A and end C give A, B, C, then stop.
        if (current == node || current == null) {
            last = null;
        } else {
            last = neighbor(last);
        }
        return node;
    }

    public final int direction;
    public Node current;
    public Node last;

    public final Node neighbor(Node node) {
        switch (direction) {
            case 0: return node.next;
            default: return node.prev;
        }
    }
    


    public ForwardIterator(Node node, Node node1, int i) {
        super();
        direction = i;
        current = node1;
        last = node;
    }
}
