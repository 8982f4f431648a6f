// Stand-in for Minecraft's ClickEvent (class_2558), a plain host part so the mod can run outside the game.
package net.minecraft;

public record class_2558(class_2559 action, String value) {
    public enum class_2559 {
        /** RUN_COMMAND */
        field_11750
    }
}
