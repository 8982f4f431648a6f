// Stand-in for Brigadier's CommandDispatcher: Minecraft's command library, not served here, reduced to what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(root, new StringReader(input), arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    /**
     * Finds the command that the rest of the input leads to from node's children, trying each
     * child in turn; of the failures, the one that got furthest is thrown.
     */
    private Command<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        // Brigadier tries only a literal whose name matches the next word and skips its argument
        // siblings; here a literal that fails falls through to them.
        for (CommandNode<S> child : node.getChildren()) {
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
                Command<S> command;
                if (!reader.canRead()) {
                    command = child.getCommand();
                    if (command == null) throw unknown(reader);
                } else {
                    reader.skip();
                    // Earlier arguments stay visible after a redirect here; Brigadier starts the
                    // redirect target's context without them.
                    command = parse(child.getRedirect() != null ? child.getRedirect() : child, reader, childArguments);
                }
                arguments.putAll(childArguments);
                return command;
            } catch (CommandSyntaxException e) {
                if (error == null || e.getCursor() > error.getCursor()) error = e;
            }
        }
        reader.setCursor(start);
        throw error != null ? error : unknown(reader);
    }

    private static CommandSyntaxException unknown(StringReader reader) {
        return new CommandSyntaxException("Unknown or incomplete command, see below for error",
                reader.getString(), reader.getString().length());
    }
}
