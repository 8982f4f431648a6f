// Stand-in for Cobblemon's NPCInteractConfiguration: part of the host, not served here, reduced to what the mod calls.
package com.cobblemon.mod.common.api.npc.configuration;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9129;

import java.util.HashMap;
import java.util.Map;

public interface NPCInteractConfiguration {
    Companion Companion = new Companion();

    String getType();

    /** What a right click on the NPC does. */
    boolean interact(NPCEntity npc, class_3222 player);

    void encode(class_9129 buf);

    void decode(class_9129 buf);

    void writeToNBT(class_2487 tag);

    void readFromNBT(class_2487 tag);

    boolean isDifferentTo(NPCInteractConfiguration other);

    final class Companion {
        private final Map<String, Class<? extends NPCInteractConfiguration>> types = new HashMap<>();

        private Companion() {}

        public void register(String type, class_2561 name, Class<? extends NPCInteractConfiguration> configurationClass) {
            types.put(type, configurationClass);
        }

        public Class<? extends NPCInteractConfiguration> get(String type) {
            return types.get(type);
        }
    }
}
