// Stand-in for Minecraft's RegistryKeys (class_7924), a plain host part so the mod can run outside the game.
package net.minecraft;

public final class class_7924 {
    private class_7924() {}

    /** WORLD: the registry key of worlds */
    public static final class_5321<Object> field_41223 =
            new class_5321<>(class_2960.method_60655("minecraft", "root"), class_2960.method_60655("minecraft", "dimension"));
}
