// Stand-in for Minecraft's Text (class_2561), a plain host part so the mod can run outside the game.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    /** literal(String) */
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    String content();

    class_2583 style();

    List<class_2561> siblings();

    /** The plain text with all appended parts. */
    default String getString() {
        StringBuilder out = new StringBuilder(content());
        for (class_2561 sibling : siblings()) out.append(sibling.getString());
        return out.toString();
    }
}
