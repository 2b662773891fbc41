// Stand-in for Mojang brigadier (not served here): only what Better AI and the stand-in host call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Walks the tree word by word (literals first, then arguments) and runs the last node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                reader.skip();
            }
            int start = reader.getCursor();
            String word = new StringReader(reader.getRemaining()).readUnquotedString();
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            // This stub takes the first usable child, in the map's order, whose literal matches or
            // whose argument parses. Brigadier instead parses every relevant child and keeps the
            // best result.
            for (CommandNode<S> child : node.getChildren().values()) {
                if (!child.canUse(source)) continue;
                if (child.getType() == null) {
                    if (child.getName().equals(word)) {
                        reader.readUnquotedString();
                        next = child;
                        break;
                    }
                    continue;
                }
                try {
                    arguments.put(child.getName(), child.getType().parse(reader));
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    failure = e;
                    reader = rewind(input, start);
                }
            }
            if (next == null) {
                throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command, see below for error at position " + start + ": " + input);
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private static StringReader rewind(String input, int cursor) {
        StringReader reader = new StringReader(input);
        while (reader.getCursor() < cursor) reader.skip();
        return reader;
    }
}
