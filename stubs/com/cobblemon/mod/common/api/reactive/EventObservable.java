// Stand-in for Cobblemon's EventObservable: part of the host, not served here, reduced to what the mod calls.
package com.cobblemon.mod.common.api.reactive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventObservable<T> {
    private final List<Consumer<T>> handlers = new CopyOnWriteArrayList<>();

    public void subscribe(Consumer<T> handler) {
        handlers.add(handler);
    }

    public void post(T event) {
        for (Consumer<T> handler : handlers) handler.accept(event);
    }

    public void clear() {
        handlers.clear();
    }
}
