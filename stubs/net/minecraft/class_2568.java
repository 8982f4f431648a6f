// Stand-in for Minecraft's HoverEvent (class_2568), a plain host part so the mod can run outside the game.
package net.minecraft;

public record class_2568(class_5247 action, Object value) {
    public static final class class_5247 {
        /** SHOW_TEXT */
        public static final class_5247 field_24342 = new class_5247();
    }
}
