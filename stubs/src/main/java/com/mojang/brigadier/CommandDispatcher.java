// Plain stand-in for Brigadier's CommandDispatcher, written from the mod's calls; not the real class.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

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

    /**
     * Walks the tree word by word (only nodes the source may use count) and runs the command of
     * the node the line ends on.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.strip();
        CommandNode<S> node = root;
        int pos = 0;
        for (String word : line.isEmpty() ? new String[0] : line.split("\\s+")) {
            CommandNode<S> next = node.getChild(word);
            if (next == null || !next.canUse(source)) {
                String what = node == root ? "Unknown command" : "Incorrect argument for command";
                throw new CommandSyntaxException(what + " at position " + pos + ": " + line.substring(0, pos) + "<--[HERE]");
            }
            node = next;
            pos = line.indexOf(word, pos) + word.length();
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command at position " + pos + ": " + line + "<--[HERE]");
        }
        return node.getCommand().run(new CommandContext<>(source, line));
    }
}
