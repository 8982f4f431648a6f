// Replacement for CobbleLibs' TextUtils (outside code, not to be fetched): colour and format codes to styled text.
package com.lantalin.cobblelibs.util.text;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

public final class TextUtils {
    private static final String COLOR_CODES = "0123456789abcdef";
    private static final String[] COLOR_NAMES = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red",
            "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white"};

    private TextUtils() {}

    /**
     * Reads &0-9a-f colours, &l &o &n &m &k formats, &r, the same after §, and &#RRGGBB; the
     * codes themselves are not part of the text. A colour ends the formats before it.
     */
    public static class_5250 parseColoredFancyText(String input) {
        class_5250 root = class_2561.method_43470("");
        class_2583 style = class_2583.EMPTY;
        StringBuilder segment = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if ((c == '&' || c == '§') && i + 1 < input.length()) {
                char code = Character.toLowerCase(input.charAt(i + 1));
                class_2583 next = null;
                int skip = 1;
                if (c == '&' && code == '#' && i + 8 <= input.length() && input.substring(i + 2, i + 8).matches("[0-9a-fA-F]{6}")) {
                    next = color("#" + input.substring(i + 2, i + 8).toUpperCase());
                    skip = 7;
                } else if (COLOR_CODES.indexOf(code) >= 0) {
                    next = color(COLOR_NAMES[COLOR_CODES.indexOf(code)]);
                } else if ("lonmkr".indexOf(code) >= 0) {
                    next = format(style, code);
                }
                if (next != null) {
                    flush(root, segment, style);
                    style = next;
                    i += skip;
                    continue;
                }
            }
            segment.append(c);
        }
        flush(root, segment, style);
        return root;
    }

    private static void flush(class_5250 root, StringBuilder segment, class_2583 style) {
        if (segment.length() == 0) return;
        root.method_10852(class_2561.method_43470(segment.toString()).setStyle(style));
        segment.setLength(0);
    }

    private static class_2583 color(String color) {
        return new class_2583(color, null, null, null, null, null, null, null);
    }

    private static class_2583 format(class_2583 s, char code) {
        return switch (code) {
            case 'l' -> new class_2583(s.color(), true, s.italic(), s.underlined(), s.strikethrough(), s.obfuscated(), null, null);
            case 'o' -> new class_2583(s.color(), s.bold(), true, s.underlined(), s.strikethrough(), s.obfuscated(), null, null);
            case 'n' -> new class_2583(s.color(), s.bold(), s.italic(), true, s.strikethrough(), s.obfuscated(), null, null);
            case 'm' -> new class_2583(s.color(), s.bold(), s.italic(), s.underlined(), true, s.obfuscated(), null, null);
            case 'k' -> new class_2583(s.color(), s.bold(), s.italic(), s.underlined(), s.strikethrough(), true, null, null);
            default -> class_2583.EMPTY;
        };
    }
}
