/*
 * Stores subscribers in one shared LinkedHashSet, so they keep the order they were registered in.
 * Unregistering an object that was never registered leaves the set unchanged.
 */
package b2;

import java.util.LinkedHashSet;
import java.util.Set;

/** Keeps the registered subscribers; registering twice keeps one entry. */
public class BusManager {
    private static final BusManager INSTANCE = new BusManager();
    private final Set<Object> subscribers = new LinkedHashSet<>();

    public static BusManager getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
