// Stand-in for Cobblemon's BehaviourConfig: part of the host, not served here, reduced to what the mod calls.
package com.cobblemon.mod.common.api.ai.config;

import com.cobblemon.mod.common.api.ai.BehaviourConfigurationContext;
import com.cobblemon.mod.common.api.npc.configuration.MoLangConfigVariable;
import net.minecraft.class_1309;
import net.minecraft.class_2960;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface BehaviourConfig {
    Companion Companion = new Companion();

    void configure(class_1309 entity, BehaviourConfigurationContext context);

    List<MoLangConfigVariable> getVariables(class_1309 entity, BehaviourConfigurationContext context);

    final class Companion {
        private final Map<class_2960, Class<? extends BehaviourConfig>> types = new HashMap<>();

        private Companion() {}

        /** The behaviour types that an NPC class's behaviours are read by, keyed by their "type". */
        public Map<class_2960, Class<? extends BehaviourConfig>> getTypes() {
            return types;
        }
    }
}
