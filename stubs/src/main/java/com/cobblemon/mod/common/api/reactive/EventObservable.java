// Stand-in for Cobblemon's EventObservable: subscribers in subscription order, each called with every
// event emitted. The stand-in host clears them when it starts a new game.
package com.cobblemon.mod.common.api.reactive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventObservable<T> {
    private final List<Consumer<T>> subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Consumer<T> handler) {
        subscribers.add(handler);
    }

    public void emit(T event) {
        for (Consumer<T> s : subscribers) s.accept(event);
    }

    public void clear() {
        subscribers.clear();
    }
}
