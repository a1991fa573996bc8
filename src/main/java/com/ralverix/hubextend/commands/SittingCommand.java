package com.ralverix.hubextend.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * /sit &lt;player&gt;: the player who runs it sits on (rides) another player. The carried player
 * throws the rider off with a main-hand swing (ServerGamePacketListenerMixin), and a disconnect
 * ends every sit that involves the player.
 */
public final class SittingCommand {

    private SittingCommand() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("sit")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(ctx -> sit(ctx.getSource(), class_2186.method_9315(ctx, "player"))))));
    }

    private static int sit(class_2168 source, class_3222 target) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        String name = target.method_7334().getName();
        if (target == player) {
            source.method_9213(class_2561.method_43470("You can't sit on yourself."));
            return 0;
        }
        if (target.method_5782()) {
            source.method_9213(class_2561.method_43470(name + " is already carrying someone."));
            return 0;
        }
        // Refused as well when the target rides this player, directly or further up.
        if (!player.method_5804(target)) {
            source.method_9213(class_2561.method_43470("You can't sit on " + name + "."));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("You are sitting on " + name + "."), false);
        target.method_43496(class_2561.method_43470(player.method_7334().getName() + " is sitting on you. Swing your hand to throw them off."));
        return 1;
    }

    /** Ends the sits that involve a player who leaves: the one they ride and the ones riding them. */
    public static void onPlayerLeave(class_3222 player) {
        if (player.method_5854() instanceof class_3222) player.method_5848();
        throwOffRider(player);
    }

    /** Throws off the players sitting on this one. */
    public static void throwOffRider(class_3222 player) {
        for (class_1297 rider : player.method_5685()) {
            if (rider instanceof class_3222) rider.method_5848();
        }
    }
}
