// Stand-in for Brigadier's StringArgumentType: Minecraft's command library, not served here, reduced to what the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean quotable;

    private StringArgumentType(boolean quotable) {
        this.quotable = quotable;
    }

    /** One unquoted word. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** One unquoted word, or a quoted string. */
    public static StringArgumentType string() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String value = quotable ? reader.readString() : reader.readUnquotedString();
        // This stub throws on empty input; Brigadier returns an empty string.
        if (reader.getCursor() == start) throw new CommandSyntaxException("Expected string", reader.getString(), start);
        return value;
    }
}
