// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses a command line against
// them and runs the command it reaches; also lists the completions for a partly typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses and runs one command line (without the leading slash). */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        CommandNode<S> node = walk(new StringReader(input), root, source, args);
        // Any dead end gives this one message; Brigadier has distinct exception types and also
        // follows redirects and forks.
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command", new StringReader(input));
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    private CommandNode<S> walk(StringReader reader, CommandNode<S> node, S source, Map<String, Object> args) throws CommandSyntaxException {
        if (!reader.canRead()) return node;
        if (node != root) {
            if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
            reader.skip();
        }
        CommandSyntaxException failure = null;
        int start = reader.getCursor();
        // Children are tried literals first, and the first whose whole remaining parse succeeds
        // wins; Brigadier considers only a literal matching the next word, else every argument,
        // and ranks all candidate parses.
        for (CommandNode<S> child : ordered(node)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> attempt = new HashMap<>(args);
            try {
                if (!matches(child, reader, attempt)) continue;
                CommandNode<S> end = walk(reader, child, source, attempt);
                args.putAll(attempt);
                return end;
            } catch (CommandSyntaxException e) {
                if (failure == null) failure = e;
            }
        }
        reader.setCursor(start);
        throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command", reader);
    }

    private boolean matches(CommandNode<S> child, StringReader reader, Map<String, Object> args) throws CommandSyntaxException {
        if (child instanceof LiteralCommandNode<S> literal) {
            String word = readWord(reader);
            return word.equals(literal.getLiteral());
        }
        ArgumentCommandNode<S, ?> argument = (ArgumentCommandNode<S, ?>) child;
        Object value = argument.getType().parse(reader);
        if (reader.canRead() && reader.peek() != ' ') {
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
        }
        args.put(argument.getName(), value);
        return true;
    }

    private static String readWord(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    private List<CommandNode<S>> ordered(CommandNode<S> node) {
        List<CommandNode<S>> list = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode) list.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode)) list.add(c);
        return list;
    }

    /** The completions for the last (partly typed) word of input. */
    public List<String> suggest(String input, S source) {
        // Completion starts after the last space, so a quoted argument containing spaces is split
        // here; Brigadier tracks the cursor and returns ranged suggestions in a future.
        int cut = input.lastIndexOf(' ') + 1;
        String done = input.substring(0, cut).trim();
        String partial = input.substring(cut);
        CommandNode<S> node = root;
        Map<String, Object> args = new LinkedHashMap<>();
        if (!done.isEmpty()) {
            try {
                node = walk(new StringReader(done), root, source, args);
            } catch (CommandSyntaxException e) {
                return List.of();
            }
        }
        CommandContext<S> context = new CommandContext<>(source, input, args);
        List<String> out = new ArrayList<>();
        for (CommandNode<S> child : ordered(node)) {
            if (!child.canUse(source)) continue;
            SuggestionsBuilder builder = new SuggestionsBuilder(partial);
            try {
                if (child instanceof LiteralCommandNode<S> literal) {
                    // This match is case-sensitive, whereas Brigadier suggests literals ignoring
                    // case.
                    if (literal.getLiteral().startsWith(partial)) builder.suggest(literal.getLiteral());
                } else {
                    ArgumentCommandNode<S, ?> argument = (ArgumentCommandNode<S, ?>) child;
                    if (argument.getCustomSuggestions() != null) argument.getCustomSuggestions().getSuggestions(context, builder);
                    else argument.getType().listSuggestions(context, builder);
                }
            } catch (CommandSyntaxException e) {
                continue;
            }
            for (String s : builder.build().getList()) if (s.startsWith(partial) && !out.contains(s)) out.add(s);
        }
        return out;
    }
}
