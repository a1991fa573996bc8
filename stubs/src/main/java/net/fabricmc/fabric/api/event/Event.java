// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: listeners in registration order;
// invoker() calls them all. The stand-in host clears every event when it starts a new game.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();

    private final Class<? super T> type;
    private final Function<T[], T> combiner;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    Event(Class<? super T> type, Function<T[], T> combiner) {
        this.type = type;
        this.combiner = combiner;
        synchronized (ALL) {
            ALL.add(this);
        }
        rebuild();
    }

    public void register(T listener) {
        if (listener == null) throw new NullPointerException("listener");
        listeners.add(listener);
        rebuild();
    }

    public T invoker() {
        return invoker;
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        T[] array = (T[]) Array.newInstance(type, listeners.size());
        invoker = combiner.apply(listeners.toArray(array));
    }

    /** Drops every listener of every event (the stand-in host calls this on each start). */
    public static void clearAll() {
        synchronized (ALL) {
            for (Event<?> event : ALL) {
                event.listeners.clear();
                event.rebuild();
            }
        }
    }
}
