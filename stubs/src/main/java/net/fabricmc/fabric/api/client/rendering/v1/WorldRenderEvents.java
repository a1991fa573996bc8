// Stand-in for Fabric API's WorldRenderEvents, fired in order when the stand-in client renders the world.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    public static final Event<Start> START = EventFactory.createArrayBacked(Start.class,
            listeners -> context -> { for (Start l : listeners) l.onStart(context); });
    public static final Event<AfterEntities> AFTER_ENTITIES = EventFactory.createArrayBacked(AfterEntities.class,
            listeners -> context -> { for (AfterEntities l : listeners) l.afterEntities(context); });
    public static final Event<Last> LAST = EventFactory.createArrayBacked(Last.class,
            listeners -> context -> { for (Last l : listeners) l.onLast(context); });

    @FunctionalInterface
    public interface Start { void onStart(WorldRenderContext context); }

    @FunctionalInterface
    public interface AfterEntities { void afterEntities(WorldRenderContext context); }

    @FunctionalInterface
    public interface Last { void onLast(WorldRenderContext context); }
}
