// Stand-in for Cobblemon's Dialogues: the dialogue registry and its JSON reader, reduced to what the mod calls.
package com.cobblemon.mod.common.api.dialogue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8824;

import java.util.HashMap;
import java.util.Map;

public final class Dialogues {
    public static final Dialogues INSTANCE = new Dialogues();

    /**
     * Only callers fill this map; this stub loads no dialogue files itself.
     */
    private final Map<class_2960, Dialogue> dialogues = new HashMap<>();
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(class_2561.class,
                    (JsonDeserializer<class_2561>) (json, type, context) -> class_8824.fromJson(json))
            .create();

    private Dialogues() {}

    public Gson getGson() {
        return gson;
    }

    public Map<class_2960, Dialogue> getDialogues() {
        return dialogues;
    }
}
