/*
 * Keeps Node entries in a doubly linked list between head and tail, with size counting them.
 * findNode scans the list and compares keys with equals, so remove takes time in proportion to the
 * list's length. Each iterator() call registers a new ForwardIterator in a weak-keyed map, and
 * remove notifies every registered iterator before it unlinks a node. Iterators that are no longer
 * referenced drop out when garbage is collected. equals, hashCode and toString all walk the list
 * through such iterators.
 */
package app.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedMap implements Iterable {

    public Object remove(Object obj) {
        Node previous;
        Node node;
        
        // A key that is not found returns null, the same result as a key whose node holds a null
        // value.
        node = findNode(obj);
        if(node == null) {
            return null;
        }
        else{
            size--;
            // Listeners are told before the links change, so they can still follow the removed
            // node's prev and next to step past it.
            if(!iterators.isEmpty()) {
        
                for(Iterator iterator = iterators.keySet().iterator(); iterator.hasNext(); ((IterationListener)iterator.next()).onNodeRemoved(node));
        
            }
            previous = node.prev;
            // A null prev means the node was the head, so head moves to its successor.
            if(previous != null) {
                previous.next = node.next;
            }else {
                head = node.next;
            }
        
            Node node1 = node.next;
            // A null next means the node was the tail, so tail moves back to its predecessor.
            if(node1 != null) {
                node1.prev = previous;
            }else{
                tail = previous;
            }
            // Clearing the removed node's links keeps it from reaching back into the list.
            node.next = null;
            node.prev = null;
        
        
            return node.value;
        
        }
    }

	public Node findNode(Object obj) {
        Node node;
        // A null obj matches no key, because node.key.equals(null) is false.
        for (node = head; node != null && !node.key.equals(obj); node = node.next) {
        }

		return node;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof LinkedMap)) {
			return false;
		}

		LinkedMap entryset = (LinkedMap) obj;
		// Maps of different size fail here without walking either list.
		if (size != entryset.size) {
			return false;
		}

        Iterator iterator = iterator();
        Iterator iterator1 = entryset.iterator();
        do {
            ForwardIterator it = (ForwardIterator) iterator;
            if(!it.hasNext())
                break;
            ForwardIterator it2 = (ForwardIterator) iterator1;
            if(!it2.hasNext())
                break;
            Map.Entry entry1 = (Map.Entry)it.next();
            Object obj1 = it2.next();
            // Entries are compared pairwise in list order, so the same entries in a different
            // order make the maps unequal.
            if(entry1 == null && obj1 != null || entry1 != null && !entry1.equals(obj1))
                return false;
        } while(true);
        // A node left over in either list means the lengths differ.
        if(((ForwardIterator) iterator).hasNext() || ((ForwardIterator) iterator1).hasNext())
            return false;
        else
            return true;


	}

	@Override
	public final int hashCode() {
		// A sum of entry hash codes does not depend on order.
		int result = 0;
        Iterator iterator = iterator();
        do {
            ForwardIterator it = (ForwardIterator) iterator;
            if(it.hasNext())
                result += ((Map.Entry)it.next()).hashCode();
            else {
                return result;
            }
        } while(true);
    }

	@Override
	public final Iterator iterator() {
        // Iteration runs from head to tail in the next direction, and an empty list gives a null
        // start, so hasNext is false at once.
        Iterator iterator = new ForwardIterator(head, tail, 0);
        // Only the keys of the map matter, so it works as a weak set of live iterators.
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    @Override
    public final String toString() {
        // Entries A and B give "[A, B]", and an empty map gives "[]".
        StringBuilder sb = new StringBuilder("[").append("");
        Iterator iterator = iterator();
        Map.Entry entry;
        do
        {
            ForwardIterator iterator1 = (ForwardIterator)iterator;
            if(iterator1.hasNext())
            {
                entry = (Map.Entry)iterator1.next();
                sb.append(entry.toString());
                if(iterator1.hasNext())
                    (sb).append(", ");
            } else
            {
                (sb).append("]");
                return sb.toString();
            }
        }
        while(true);
        
    }

    public LinkedMap() {
		super();
		iterators = new WeakHashMap();
		size = 0;
	}

	public final WeakHashMap iterators;
	public int size;
	public Node head;
	public Node tail;
}
