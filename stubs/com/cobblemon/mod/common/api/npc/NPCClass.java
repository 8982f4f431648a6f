// Stand-in for Cobblemon's NPCClass: part of the host, not served here, reduced to what the mod calls.
package com.cobblemon.mod.common.api.npc;

import com.cobblemon.mod.common.api.ai.config.BehaviourConfig;
import com.cobblemon.mod.common.api.npc.configuration.NPCInteractConfiguration;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import java.util.ArrayList;
import java.util.List;

public class NPCClass {
    private class_2960 id;
    private class_2960 resourceIdentifier;
    private List<class_2561> names = new ArrayList<>();
    private List<BehaviourConfig> behaviours = new ArrayList<>();
    /**
     * Gson skips keys without a field here, so most of Cobblemon's NPCClass fields go unread.
     */
    private NPCInteractConfiguration interaction;

    public class_2960 getId() {
        return id;
    }

    public List<class_2561> getNames() {
        return names;
    }

    public List<BehaviourConfig> getBehaviours() {
        return behaviours;
    }

    public NPCInteractConfiguration getInteraction() {
        return interaction;
    }
}
