// Stand-in for Cobblemon's NPCPresets: the NPC preset registry, reduced to what the mod calls.
package com.cobblemon.mod.common.api.npc;

import com.google.gson.Gson;
import net.minecraft.class_2960;

import java.util.HashMap;
import java.util.Map;

public final class NPCPresets {
    public static final NPCPresets INSTANCE = new NPCPresets();

    private final Map<class_2960, NPCPreset> presets = new HashMap<>();
    private final Gson gson = new Gson();

    private NPCPresets() {}

    public Gson getGson() {
        return gson;
    }

    /** Replaces the registered presets. */
    public void reload(Map<class_2960, NPCPreset> presets) {
        this.presets.clear();
        this.presets.putAll(presets);
    }

    public NPCPreset get(class_2960 id) {
        return presets.get(id);
    }
}
