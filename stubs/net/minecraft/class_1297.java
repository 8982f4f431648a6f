// Stand-in for Minecraft's Entity (class_1297), a plain host part so the mod can run outside the game.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    protected class_3218 world;

    protected class_1297(class_3218 world) {
        this.world = world;
    }

    /** getName */
    public abstract class_2561 method_5477();

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    /** getUuidAsString */
    public String method_5845() {
        return uuid.toString();
    }

    /** setUuid */
    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    /** refreshPositionAndAngles */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    /** getWorld */
    public class_3218 method_37908() {
        return world;
    }

    /** remove: takes the entity out of its world */
    public void method_5650(class_5529 reason) {
        if (world != null) world.getEntities().remove(this);
    }

    /** getBoundingBox: a player-sized box, 0.6 wide and 1.8 high */
    public class_238 method_5829() {
        // Player-sized for every entity here; the game sizes boxes per entity type.
        return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    /** getRotationVector: the look direction */
    public class_243 method_5720() {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        return new class_243(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    /** getCameraPosVec: the eyes, 1.62 above the feet */
    public class_243 method_5836(float tickDelta) {
        // tickDelta is ignored here; the game interpolates.
        return new class_243(x, y + 1.62, z);
    }

    public enum class_5529 {
        /** KILLED */
        field_26998,
        /** DISCARDED */
        field_26999
    }
}
