// Stand-in for Minecraft's JsonHelper (class_3518), a plain host part so the mod can run outside the game.
package net.minecraft;

import com.google.gson.JsonObject;

public final class class_3518 {
    private class_3518() {}

    /** getString: the default when the key is absent. */
    public static String method_15253(JsonObject object, String key, String defaultValue) {
        return object.has(key) ? object.get(key).getAsString() : defaultValue;
    }
}
