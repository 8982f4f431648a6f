// Stand-in for Minecraft's ServerWorld (class_3218), a plain host part so the mod can run outside the game.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3218 {
    private final MinecraftServer server;
    private final class_5321<class_3218> key;
    private final List<class_1297> entities = new CopyOnWriteArrayList<>();

    public class_3218(MinecraftServer server, class_5321<class_3218> key) {
        this.server = server;
        this.key = key;
    }

    /** getEntity: null when absent */
    public class_1297 method_14190(UUID uuid) {
        for (class_1297 entity : entities) {
            if (entity.method_5667().equals(uuid)) return entity;
        }
        return null;
    }

    /** spawnEntity */
    public boolean method_8649(class_1297 entity) {
        entity.world = this;
        // Always succeeds here, duplicates too; the game refuses an entity whose UUID already
        // exists.
        entities.add(entity);
        return true;
    }

    /** getRegistryKey */
    public class_5321<class_3218> method_27983() {
        return key;
    }

    public List<class_1297> getEntities() {
        return entities;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
