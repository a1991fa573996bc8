// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command (a player or the
// console), with its permission level. Feedback goes to the player's chat or the server log.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_1297 entity;
    private final int level;
    private final boolean silent;

    public class_2168(MinecraftServer server, class_1297 entity, int level) {
        this(server, entity, level, false);
    }

    private class_2168(MinecraftServer server, class_1297 entity, int level, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.level = level;
        this.silent = silent;
    }

    /** withLevel. */
    public class_2168 method_9206(int level) {
        return new class_2168(server, entity, level, silent);
    }

    /** withSilent: feedback is dropped, errors still reach the source. */
    public class_2168 method_9217() {
        return new class_2168(server, entity, level, true);
    }

    public MinecraftServer method_9211() { // getServer
        return server;
    }

    public class_1297 method_9228() { // getEntity
        return entity;
    }

    public class_3218 method_9225() { // getWorld
        return server.method_30002();
    }

    /** getPlayer: null when not run by a player. */
    public class_3222 method_44023() {
        return entity instanceof class_3222 p ? p : null;
    }

    /** getPlayerOrThrow. */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 p) return p;
        throw new CommandSyntaxException(() -> "A player is required to run this command here");
    }

    /** hasPermissionLevel. */
    public boolean method_9259(int required) {
        return level >= required;
    }

    /** sendFeedback. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (!silent) deliver(feedback.get());
    }

    /** sendError: the message in red. */
    public void method_9213(class_2561 message) {
        deliver(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }

    private void deliver(class_2561 message) {
        if (entity != null) entity.method_43496(message);
        else server.log(message.getString());
    }
}
