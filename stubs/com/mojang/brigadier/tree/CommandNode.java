// Stand-in for Brigadier's CommandNode: Minecraft's command library, not served here, reduced to what the mod calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private final CommandNode<S> redirect;

    protected CommandNode(Command<S> command, CommandNode<S> redirect) {
        this.command = command;
        this.redirect = redirect;
    }

    public abstract String getName();

    /** Reads this node's part of the input, putting an argument's value into arguments. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getRedirect() {
        return redirect;
    }

    /** Literals first, as Brigadier tries them. */
    public Collection<CommandNode<S>> getChildren() {
        return children.values().stream()
                .sorted((a, b) -> Boolean.compare(b instanceof LiteralCommandNode, a instanceof LiteralCommandNode))
                .toList();
    }

    /** A child of the same name is merged into the one already there. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        for (CommandNode<S> child : node.children.values()) existing.addChild(child);
    }
}
