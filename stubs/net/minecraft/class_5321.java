// Stand-in for Minecraft's RegistryKey (class_5321), a plain host part so the mod can run outside the game.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {
    /** of(registryKey, value) */
    public static <T> class_5321<T> method_29179(class_5321<?> registryKey, class_2960 value) {
        return new class_5321<>(registryKey.value, value);
    }

    /** getValue */
    public class_2960 method_29177() {
        return value;
    }
}
