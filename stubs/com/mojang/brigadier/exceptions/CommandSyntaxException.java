// Stand-in for Brigadier's CommandSyntaxException: Minecraft's command library, not served here, reduced to what the mod calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        // getMessage gives the bare message; Brigadier's adds the position and context.
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    public int getCursor() {
        return cursor;
    }

    /** The last ten characters before the error, as the game shows them. */
    public String getContext() {
        if (input == null) return null;
        int at = Math.min(input.length(), cursor);
        return (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }
}
