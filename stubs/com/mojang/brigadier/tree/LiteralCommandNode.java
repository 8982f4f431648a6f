// Stand-in for Brigadier's LiteralCommandNode: Minecraft's command library, not served here, reduced to what the mod calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, CommandNode<S> redirect) {
        super(command, redirect);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        String input = reader.getString();
        int end = start + literal.length();
        if (input.startsWith(literal, start) && (end == input.length() || input.charAt(end) == ' ')) {
            reader.setCursor(end);
            return;
        }
        // Brigadier throws "Expected literal" at the word's start; this stub puts its error at the
        // word's end with another message.
        int wordEnd = input.indexOf(' ', start);
        throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input,
                wordEnd < 0 ? input.length() : wordEnd);
    }
}
