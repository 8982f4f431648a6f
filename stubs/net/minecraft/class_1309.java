// Stand-in for Minecraft's LivingEntity (class_1309), a plain host part so the mod can run outside the game.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    protected class_1309(class_3218 world) {
        super(world);
    }
}
