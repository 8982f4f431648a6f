// Stand-in for Minecraft's ProjectileUtil (class_1675), a plain host part so the mod can run outside the game.
package net.minecraft;

import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {}

    /**
     * getEntityCollision: the nearest entity other than entity, inside box and matching predicate,
     * whose bounding box the segment from→to crosses; null when none.
     */
    public static class_3966 method_18077(class_3218 world, class_1297 entity, class_243 from, class_243 to,
                                          class_238 box, Predicate<class_1297> predicate) {
        class_1297 nearest = null;
        double nearestT = Double.MAX_VALUE;
        for (class_1297 other : world.getEntities()) {
            if (other == entity || !predicate.test(other) || !other.method_5829().intersects(box)) continue;
            // Boxes are not padded here; the game grows each by 0.3.
            double t = other.method_5829().raycast(from, to);
            if (t >= 0 && t < nearestT) {
                nearest = other;
                nearestT = t;
            }
        }
        return nearest == null ? null : new class_3966(nearest);
    }
}
