// Stand-in for Minecraft's Style (class_2583), a plain host part so the mod can run outside the game.
package net.minecraft;

/** color is a formatting name ("red") or "#RRGGBB"; null fields are unset. */
public record class_2583(String color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                         Boolean obfuscated, class_2558 clickEvent, class_2568 hoverEvent) {

    public static final class_2583 EMPTY = new class_2583(null, null, null, null, null, null, null, null);

    /** withClickEvent */
    public class_2583 method_10958(class_2558 event) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, event, hoverEvent);
    }

    /** withHoverEvent */
    public class_2583 method_10949(class_2568 event) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, event);
    }
}
