// Stand-in for brigadier's CommandDispatcher: host code, written from the mod's callers only.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the command tree and runs command lines against it. Matching is a depth-first walk: at
 * each node an exactly matching literal wins, otherwise every argument child is tried in
 * registration order; a branch that fails falls back to the next one, and when nothing matches the
 * error that got furthest into the input is reported.
 */
public class CommandDispatcher<S> {
    static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Parses {@code input} (no leading slash) and runs the matched command; returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandSyntaxException[] best = new CommandSyntaxException[1];
        Command<S> command = match(root, input, 0, source, args, best);
        if (command == null) throw best[0];
        return command.run(new CommandContext<>(source, input, args));
    }

    private Command<S> match(CommandNode<S> node, String input, int cursor, S source, Map<String, Object> args,
            CommandSyntaxException[] best) {
        List<CommandNode<S>> candidates = candidates(node, reader(input, cursor), source);
        if (candidates.isEmpty()) {
            offer(best, CommandSyntaxException.at(reader(input, cursor),
                    node == root ? UNKNOWN : "Incorrect argument for command"));
            return null;
        }
        // Takes the first candidate in registration order whose branch reaches a command;
        // brigadier instead parses every candidate and prefers one that reads the whole input
        // without errors, so with overlapping argument children the two can choose different
        // branches.
        for (CommandNode<S> child : candidates) {
            StringReader r = reader(input, cursor);
            Map<String, Object> branch = new HashMap<>(args);
            try {
                Object value = child.parse(r);
                if (r.canRead() && r.peek() != ' ') {
                    throw CommandSyntaxException.at(r, "Expected whitespace to end one argument, but found trailing data");
                }
                if (child instanceof ArgumentCommandNode) branch.put(child.getName(), value);
            } catch (CommandSyntaxException e) {
                offer(best, e);
                continue;
            }
            Command<S> found;
            if (!r.canRead()) {
                found = child.getCommand();
                if (found == null) offer(best, CommandSyntaxException.at(r, UNKNOWN));
            } else {
                found = match(child, input, r.getCursor() + 1, source, branch, best);
            }
            if (found != null) {
                args.clear();
                args.putAll(branch);
                return found;
            }
        }
        return null;
    }

    /** A literal equal to the next token hides its siblings, as in brigadier. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader r, S source) {
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.matches(r)) return List.of(child);
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }

    private static void offer(CommandSyntaxException[] best, CommandSyntaxException e) {
        if (best[0] == null || e.getCursor() > best[0].getCursor()) best[0] = e;
    }

    private static StringReader reader(String input, int cursor) {
        StringReader r = new StringReader(input);
        r.setCursor(cursor);
        return r;
    }

    /** Completions for the last (space-separated) token of {@code input}: literals and argument providers. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Suggestion> out = new LinkedHashMap<>();
        collect(root, input, 0, start, source, new HashMap<>(), out);
        List<Suggestion> list = new ArrayList<>(out.values());
        list.sort(Comparator.comparing(Suggestion::getText));
        return CompletableFuture.completedFuture(new Suggestions(list));
    }

    private void collect(CommandNode<S> node, String input, int cursor, int start, S source, Map<String, Object> args,
            Map<String, Suggestion> out) {
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (cursor == start) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                try {
                    if (child instanceof LiteralCommandNode<S> literal) {
                        // The prefix test is case-sensitive here, whereas brigadier's literal
                        // nodes compare lowercased text when suggesting.
                        if (literal.getLiteral().startsWith(builder.getRemaining())) builder.suggest(literal.getLiteral());
                        builder.build().getList().forEach(s -> out.put(s.getText(), s));
                    } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                        argument.listSuggestions(new CommandContext<>(source, input, args), builder).join()
                                .getList().forEach(s -> out.put(s.getText(), s));
                    }
                } catch (CommandSyntaxException e) {
                    // A provider that cannot suggest simply contributes nothing.
                }
                continue;
            }
            StringReader r = reader(input, cursor);
            Map<String, Object> branch = new HashMap<>(args);
            try {
                Object value = child.parse(r);
                if (child instanceof ArgumentCommandNode) branch.put(child.getName(), value);
            } catch (CommandSyntaxException e) {
                continue;
            }
            if (r.canRead() && r.peek() == ' ' && r.getCursor() + 1 <= start) {
                collect(child, input, r.getCursor() + 1, start, source, branch, out);
            }
        }
    }
}
