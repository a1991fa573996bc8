/*
 * Registers the /emote and /emotefp command trees on Fabric's command registration event, and each
 * branch ends in one of the private handlers below. Most handlers call into EmoteRegistry,
 * EmoteServerManager or MountEmoteManager and report to the command source. Each handler returns a
 * count that becomes the command's result: clients reached, emotes listed or loaded, or 1/0 for
 * info and mount. Brigadier tries a matching literal such as stop or list before the nombre
 * argument, so a library emote with one of those names is reached only when written in quotes.
 */
package com.ralverix.hubextend.commands;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.ralverix.hubextend.emote.EmoteAnimation;
import com.ralverix.hubextend.emote.EmoteRegistry;
import com.ralverix.hubextend.emote.EmoteServerManager;
import com.ralverix.hubextend.emote.MountEmoteManager;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;

/**
 * /emote &lt;nombre&gt; [segundos]: plays an emote of the library (config/hubextend/emotes) on the
 * player who runs it, for them and those tracking them; /emote stop ends it. /emote list,
 * /emote info &lt;nombre&gt; and /emote reload (permission level 2) read and reload the library, and
 * /emote montura &lt;especie&gt; [segundos] flies the player on a Cobblemon mount.
 * /emotefp &lt;nombre&gt; [segundos] plays an emote in the player's own first person only.
 * A name with a space or another character a plain word can't hold goes in double quotes.
 */
public final class EmoteCommand {

    /**
     * Names are escaped with escapeIfRequired so a suggestion holding a space is offered in quotes
     * and parses back through StringArgumentType.string(). The registry is read on each request,
     * so suggestions follow a reload.
     */
    private static final SuggestionProvider<class_2168> NAMES =
            (ctx, builder) -> class_2172.method_9265(
                    EmoteRegistry.names().stream().map(StringArgumentType::escapeIfRequired).toList(), builder);

    private EmoteCommand() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The optional segundos argument accepts only values of 0 or more. When it is left
            // out, the handler gets null instead of a number and passes that null on to the
            // manager.
            dispatcher.register(class_2170.method_9247("emote")
                    .then(class_2170.method_9247("stop").executes(ctx -> stop(ctx.getSource())))
                    .then(class_2170.method_9247("list").executes(ctx -> list(ctx.getSource())))
                    .then(class_2170.method_9247("reload").requires(source -> source.method_9259(2))
                            .executes(ctx -> reload(ctx.getSource())))
                    .then(class_2170.method_9247("info")
                            .then(class_2170.method_9244("nombre", StringArgumentType.string()).suggests(NAMES)
                                    .executes(ctx -> info(ctx.getSource(), StringArgumentType.getString(ctx, "nombre")))))
                    .then(class_2170.method_9247("montura")
                            .then(class_2170.method_9244("especie", StringArgumentType.word())
                                    .executes(ctx -> mount(ctx.getSource(), StringArgumentType.getString(ctx, "especie"), null))
                                    .then(class_2170.method_9244("segundos", FloatArgumentType.floatArg(0f))
                                            .executes(ctx -> mount(ctx.getSource(), StringArgumentType.getString(ctx, "especie"),
                                                    FloatArgumentType.getFloat(ctx, "segundos"))))))
                    .then(class_2170.method_9244("nombre", StringArgumentType.string()).suggests(NAMES)
                            .executes(ctx -> play(ctx.getSource(), StringArgumentType.getString(ctx, "nombre"), null, false))
                            .then(class_2170.method_9244("segundos", FloatArgumentType.floatArg(0f))
                                    .executes(ctx -> play(ctx.getSource(), StringArgumentType.getString(ctx, "nombre"),
                                            FloatArgumentType.getFloat(ctx, "segundos"), false)))));
            // Has the same shape as the nombre branch of /emote, but passes firstPerson = true. It
            // has no stop, list or other subcommands of its own.
            dispatcher.register(class_2170.method_9247("emotefp")
                    .then(class_2170.method_9244("nombre", StringArgumentType.string()).suggests(NAMES)
                            .executes(ctx -> play(ctx.getSource(), StringArgumentType.getString(ctx, "nombre"), null, true))
                            .then(class_2170.method_9244("segundos", FloatArgumentType.floatArg(0f))
                                    .executes(ctx -> play(ctx.getSource(), StringArgumentType.getString(ctx, "nombre"),
                                            FloatArgumentType.getFloat(ctx, "segundos"), true)))));
        });
    }

    /**
     * Returns the number of clients the manager reports the emote was sent to. That number is the
     * command's result, and it is 0 for an unknown name.
     */
    private static int play(class_2168 source, String name, Float seconds, boolean firstPerson) throws CommandSyntaxException {
        EmoteAnimation animation = EmoteRegistry.get(name);
        if (animation == null) {
            source.method_9213(class_2561.method_43470("[Emotes] No existe el emote '" + name + "'. Mira /emote list."));
            return 0;
        }
        // Only the firstPerson flag decides which EmoteServerManager entry point plays the emote.
        // The animation and the optional seconds are passed unchanged to either one.
        int sent = firstPerson
                ? EmoteServerManager.startFirstPersonManual(source.method_9207(), animation, seconds)
                : EmoteServerManager.startManual(source.method_9207(), animation, seconds);
        // The feedback uses animation.name() rather than the typed name. The false flag keeps this
        // message from being broadcast to operators.
        source.method_9226(() -> class_2561.method_43470("§a[Emotes] '" + animation.name() + "'"
                + (firstPerson ? " en 1ª persona" : "") + " enviado a " + sent + " cliente(s)."), false);
        return sent;
    }

    private static int stop(class_2168 source) throws CommandSyntaxException {
        // The feedback below is sent even when the manager reports 0 clients.
        int sent = EmoteServerManager.stop(source.method_9207());
        source.method_9226(() -> class_2561.method_43470("§7[Emotes] Emote detenido."), false);
        return sent;
    }

    private static int list(class_2168 source) {
        // The header count and the returned value each call names() again. They match the loop
        // only while the registry is not reloaded in between.
        StringBuilder text = new StringBuilder("§b[Emotes] " + EmoteRegistry.names().size() + " emote(s):");
        for (String name : EmoteRegistry.names()) {
            text.append("\n§e").append(name).append(" §7").append(EmoteRegistry.modeLabel(EmoteRegistry.get(name)));
        }
        source.method_9226(() -> class_2561.method_43470(text.toString()), false);
        return EmoteRegistry.names().size();
    }

    private static int reload(class_2168 source) {
        // load() replaces the library and returns how many emotes it holds. A result of 0 switches
        // the message to one that points at the emote directory.
        int count = EmoteRegistry.load();
        // Unlike the other handlers, this passes true, so other operators also see that the
        // library was reloaded.
        source.method_9226(() -> class_2561.method_43470(count == 0
                ? "§c[Emotes] Sin emotes: coloca archivos .bbmodel o .animation.json en " + EmoteRegistry.emoteDir()
                : "§a[Emotes] " + count + " emote(s) cargados: " + String.join(", ", EmoteRegistry.names())
                        + "\n§7Los avisos (duplicados, huesos sin identificar) estan en la consola del servidor."), true);
        return count;
    }

    private static int info(class_2168 source, String name) {
        // The name is checked first, so source() and details() are only called for a name the
        // registry holds.
        if (EmoteRegistry.get(name) == null) {
            source.method_9213(class_2561.method_43470("[Emotes] No existe el emote '" + name + "'. Mira /emote list."));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("§b[Emotes] " + name + " §7(" + EmoteRegistry.source(name) + ")\n"
                + EmoteRegistry.details(name)), false);
        return 1;
    }

    private static int mount(class_2168 source, String species, Float seconds) throws CommandSyntaxException {
        // MountEmoteManager receives the source and reports to it directly, which is why no
        // feedback is sent here. The boolean it returns becomes 1 or 0.
        return MountEmoteManager.start(source.method_9207(), species, seconds, source) ? 1 : 0;
    }
}
