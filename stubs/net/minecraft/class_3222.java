// Stand-in for Minecraft's ServerPlayerEntity (class_3222): the one online player of the stand-in server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_3222 extends class_1309 {
    private final String name;

    public class_3222(class_3218 world, String name) {
        super(world);
        this.name = name;
        method_5826(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** sendMessage: the player sees it */
    public void method_7353(class_2561 message, boolean overlay) {
        // The overlay flag is ignored here; in the game, true shows the message above the hotbar
        // instead of in chat.
        getServer().print(message);
    }

    /** getServerWorld */
    public class_3218 method_51469() {
        return world;
    }

    /** teleport */
    public void method_14251(class_3218 targetWorld, double x, double y, double z, float yaw, float pitch) {
        if (targetWorld != world) {
            world.getEntities().remove(this);
            targetWorld.method_8649(this);
        }
        method_5808(x, y, z, yaw, pitch);
    }

    public void showTitle(class_2561 title, class_2561 subtitle) {
        getServer().print("[title] " + title.getString() + " | " + subtitle.getString());
    }

    public void playSound(String sound) {
        getServer().print("[sound] " + sound);
    }

    public MinecraftServer getServer() {
        return world.getServer();
    }
}
