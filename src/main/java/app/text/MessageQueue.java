/*
 * Hands items between threads in arrival order. put appends an item and wakes all waiters, and
 * take removes the oldest item, waiting once if the list is empty. Both methods hold the queue's
 * own lock.
 */
package app.text;

import java.util.List;
import java.util.Vector;

/**
 * Very simple synchronized queue of items.
 */
public class MessageQueue implements Cloneable {
    List items = new Vector();
    /**
     * Nothing in this class clears this flag. When it is false, take returns null at once and put
     * appends a null instead of the item.
     */
    boolean open = true;

    synchronized public Object take() throws InterruptedException {
        Object item = null;

        int len = items.size();

        if (!open) {
            return null;
        }

        if (len == 0) {
            // This waits only once, with no loop, so a wakeup that finds the list still empty
            // makes take return null.
            wait();
        }

        if (items != null && items.size() > 0) {
            item = items.remove(0);
        }

        return item;
    }

    synchronized public void put(Object item) {
        if (open) {
            items.add(item);
        } else {
            if (items != null) {
                items.add(null);
            }
        }

        notifyAll();
    }

    synchronized public Object clone() {
        try {
            // Object.clone makes a shallow copy, so the clone shares the same items list.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

}
