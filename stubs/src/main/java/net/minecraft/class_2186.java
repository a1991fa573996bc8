// Stand-in for Minecraft's EntityArgumentType (class_2186), the single-player form: a player name
// or @s, resolved against the server's players when the command runs.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public class class_2186 implements ArgumentType<class_2186.Selector> {
    private class_2186() {}

    /** player(). */
    public static class_2186 method_9305() {
        return new class_2186();
    }

    /** getPlayer(context, name). */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        Selector selector = context.getArgument(name, Selector.class);
        class_2168 source = context.getSource();
        if (selector.name().equals("@s")) return source.method_9207();
        class_3222 player = source.method_9211().method_3760().method_14566(selector.name());
        if (player == null) throw new CommandSyntaxException(() -> "No player was found");
        return player;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only @s is accepted as a selector, while the game also parses the other selector kinds,
        // their options and UUIDs.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (reader.canRead() && reader.peek() == 's') {
                reader.skip();
                return new Selector("@s");
            }
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown selector type", reader);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID", reader);
        return new Selector(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof class_2168 source) {
            for (class_3222 p : source.method_9211().method_3760().method_14571()) {
                String name = p.method_7334().getName();
                if (name.toLowerCase().startsWith(builder.getRemainingLowerCase())) builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }

    /** The parsed, not yet resolved, player selector. */
    public record Selector(String name) {}
}
