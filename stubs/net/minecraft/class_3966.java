// Stand-in for Minecraft's EntityHitResult (class_3966), a plain host part so the mod can run outside the game.
package net.minecraft;

public record class_3966(class_1297 entity) {
    /** getEntity */
    public class_1297 method_17782() {
        return entity;
    }
}
