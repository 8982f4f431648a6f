// Stand-in for Fabric API's Event: part of the host, not served here, reduced to what the mod calls.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private static final List<Event<?>> ALL = new CopyOnWriteArrayList<>();

    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public Event() {
        ALL.add(this);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public List<T> listeners() {
        return listeners;
    }

    /** A new host starts with no listener left from an earlier one in the same JVM. */
    public static void clearAll() {
        for (Event<?> event : ALL) event.listeners.clear();
    }
}
