/*
 * Reads every .json file in config/CobbleBetterNPC/presets, turns each into an NPCPreset keyed by
 * its "id" field, and hands the whole map to NPCPresets in a single reload call. A file with no
 * id, an id that class_2960.method_12829 rejects, or any read or parse error is logged and
 * skipped, so one bad file does not stop the rest from loading.
 */
package com.lantalin.cobblebetternpc.util;

import com.cobblemon.mod.common.api.npc.NPCPreset;
import com.cobblemon.mod.common.api.npc.NPCPresets;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

public class CustomNPCPresetLoader {

    public static void loadAll() {
        File folder = new File("config/CobbleBetterNPC/presets");
        // Creating the folder on first run leaves it empty, so the loop below does nothing and no
        // reload happens.
        if (!folder.exists()) folder.mkdirs();

        File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
        // listFiles returns null if the path is not a readable directory.
        if (files == null) return;

        Map<class_2960, NPCPreset> presets = new HashMap<>();

        for (File file : files) {
            try (FileReader reader = new FileReader(file)) {
                // getAsJsonObject throws when the top level is not a JSON object; the catch below
                // logs that and moves on.
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (!json.has("id")) {
                    System.err.println("[CobbleBetterNPC] Preset without id: " + file.getName());
                    continue;
                }

                class_2960 id = class_2960.method_12829(json.get("id").getAsString());
                if (id == null) {
                    System.err.println("[CobbleBetterNPC] ID invalid: " + file.getName());
                    continue;
                }

                // The whole object, including its "id" field, goes through the Gson instance
                // NPCPresets itself provides, so preset files use the same format it already
                // parses.
                NPCPreset preset = NPCPresets.INSTANCE.getGson().fromJson(json, NPCPreset.class);
                // If two files share an id, the later one in listFiles order wins, and that order
                // is not specified.
                presets.put(id, preset);
                System.out.println("[CobbleBetterNPC] Preset read: " + id);

            } catch (Exception e) {
                System.err.println("[CobbleBetterNPC] Error loading preset: " + file.getName());
                e.printStackTrace();
            }
        }

        // Reload is called only when at least one preset was read, so an empty or fully broken
        // folder leaves NPCPresets untouched by this method.
        if (!presets.isEmpty()) {
            NPCPresets.INSTANCE.reload(presets);
            System.out.println("[CobbleBetterNPC] Presets reloaded: " + presets.size());
        }
    }
}
