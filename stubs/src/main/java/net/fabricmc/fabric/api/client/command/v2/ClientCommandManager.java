// Stand-in for Fabric API's ClientCommandManager: builders for client commands, and the dispatcher
// the stand-in client runs them with.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();

    private ClientCommandManager() {}

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return dispatcher;
    }

    /** A new dispatcher (the stand-in host builds one when the client connects). */
    public static CommandDispatcher<FabricClientCommandSource> newDispatcher() {
        dispatcher = new CommandDispatcher<>();
        return dispatcher;
    }
}
