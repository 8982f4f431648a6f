// Stand-in for Cobblemon's NPCClasses: the NPC class registry and its JSON reader, reduced to what the mod calls.
package com.cobblemon.mod.common.api.npc;

import com.cobblemon.mod.common.api.ai.config.BehaviourConfig;
import com.cobblemon.mod.common.api.npc.configuration.NPCInteractConfiguration;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3518;
import net.minecraft.class_8824;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NPCClasses {
    public static final NPCClasses INSTANCE = new NPCClasses();
    private static final Logger LOGGER = LoggerFactory.getLogger("Cobblemon");

    /**
     * This stub offers no lookup into this map; reload only replaces it.
     */
    private final Map<class_2960, NPCClass> npcClassesByIdentifier = new HashMap<>();

    /** Reads the interaction and each behaviour by its "type", through the registered types. */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(class_2960.class,
                    (JsonDeserializer<class_2960>) (json, type, context) -> class_2960.method_12829(json.getAsString()))
            .registerTypeAdapter(class_2561.class,
                    (JsonDeserializer<class_2561>) (json, type, context) -> class_8824.fromJson(json))
            .registerTypeAdapter(NPCInteractConfiguration.class, (JsonDeserializer<NPCInteractConfiguration>) (json, type, context) -> {
                String interactionType = json.isJsonObject() ? class_3518.method_15253(json.getAsJsonObject(), "type", "") : "";
                Class<? extends NPCInteractConfiguration> configurationClass = NPCInteractConfiguration.Companion.get(interactionType);
                if (configurationClass == null) {
                    LOGGER.warn("Interaction type '{}' is not registered; the NPC class has no interaction", interactionType);
                    return null;
                }
                return context.deserialize(json, configurationClass);
            })
            .registerTypeAdapter(new TypeToken<List<BehaviourConfig>>() {}.getType(), (JsonDeserializer<List<BehaviourConfig>>) (json, type, context) -> {
                List<BehaviourConfig> behaviours = new ArrayList<>();
                for (JsonElement entry : json.getAsJsonArray()) {
                    String behaviourType = class_3518.method_15253(entry.getAsJsonObject(), "type", "");
                    class_2960 typeId = class_2960.method_12829(behaviourType);
                    Class<? extends BehaviourConfig> configClass = typeId == null ? null : BehaviourConfig.Companion.getTypes().get(typeId);
                    if (configClass == null) {
                        LOGGER.info("Behaviour type '{}' is not registered; left out", behaviourType);
                        continue;
                    }
                    behaviours.add(context.deserialize(entry, configClass));
                }
                return behaviours;
            })
            .create();

    private NPCClasses() {}

    public Gson getGson() {
        return gson;
    }

    /** Replaces the registered classes. */
    public void reload(Map<class_2960, NPCClass> classes) {
        npcClassesByIdentifier.clear();
        npcClassesByIdentifier.putAll(classes);
    }

    /** The stand-in server has no client to send the classes to. */
    public void sync(class_3222 player) {
    }
}
