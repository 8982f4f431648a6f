/*
 * Reads NPC definition JSON files from config/CobbleBetterNPC/NPC, turns each into an NPCClass,
 * merges them into the registry held by NPCClasses and syncs it to online players. loadAll fills
 * three static maps per id: the raw JSON, the file's modification time and the dialogue ids it
 * references. hasFileChanged and npcDependsOnChangedDialogue read those maps later to report
 * whether a file or its dialogues changed since load. Reflection is used to read the private map
 * in NPCClasses and to set the id and resourceIdentifier fields of each parsed NPCClass.
 */
package com.lantalin.cobblebetternpc.npc;

import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.lantalin.cobblebetternpc.CobbleBetterNPC;
import com.lantalin.cobblebetternpc.dialogue.DialogueLoader;
import com.lantalin.cobblebetternpc.util.FileUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3518;
import net.minecraft.server.MinecraftServer;

public class NPCClassLoader {
    /**
     * Modification time per NPC id as recorded at load, advanced by hasFileChanged whenever it
     * sees a newer time.
     */
    private static final Map<class_2960, Long> npcLastModified = new HashMap<>();
    /**
     * Dialogue ids referenced by each NPC as found by extractDialogueIds, consulted by
     * npcDependsOnChangedDialogue.
     */
    private static final Map<class_2960, Set<class_2960>> npcToDialoguesMap = new HashMap<>();
    private static File getNPCClassFolder(){
        return new File("config/CobbleBetterNPC/NPC");
    }

    /**
     * Raw parsed JSON per id, before NPCTransform runs; public, mutable and cleared on every
     * loadAll.
     */
    public static Map<class_2960, JsonElement> npcJsonMap = new HashMap<>();

    public static void loadAll(){
        File folder = getNPCClassFolder();
        if (!folder.exists()) folder.mkdirs();

        // Limpia solo los NPCs de CobbleBetterNPC
        npcJsonMap.clear();
        npcLastModified.clear();
        npcToDialoguesMap.clear();

        // Almacena SOLO los NPCs nuevos para recargar
        Map<class_2960, NPCClass> newNPCs = new HashMap<>();

        List<File> files = FileUtils.getAllJsonFiles(folder);
        if (files != null) {
            for (File file : files) {
                try (FileReader reader = new FileReader(file)) {
                    JsonElement json = JsonParser.parseReader(reader);
                    JsonObject jsonObj = json.getAsJsonObject();

                    // The id is required: files without it, or whose id method_12829 rejects, are
                    // skipped with a warning and nothing is recorded for them.
                    String idStr = class_3518.method_15253(jsonObj, "id", null);
                    if (idStr == null) {
                        CobbleBetterNPC.LOGGER.warn("[CobbleBetterNPC] Missing 'id' in: {}", file.getName());
                        continue;
                    }
                    class_2960 id = class_2960.method_12829(idStr);
                    if (id == null) {
                        CobbleBetterNPC.LOGGER.warn("[CobbleBetterNPC] Invalid 'id' in: {} -> {}", file.getName(), idStr);
                        continue;
                    }

                    // resourceIdentifier defaults to the id string, so a file holding only "id":
                    // "x:y" gets resourceIdentifier x:y too.
                    String resIdStr = class_3518.method_15253(jsonObj, "resourceIdentifier", idStr);
                    class_2960 resourceIdentifier = class_2960.method_12829(resIdStr);
                    if (resourceIdentifier == null) {
                        CobbleBetterNPC.LOGGER.warn("[CobbleBetterNPC] Invalid 'resourceIdentifier' in: {} -> {}", file.getName(), resIdStr);
                        continue;
                    }

                    // The JSON and timestamp are recorded before the NPCClass is built, so an id
                    // whose later parsing fails still appears in npcJsonMap and npcLastModified.
                    npcJsonMap.put(id, json);
                    npcLastModified.put(id, file.lastModified());

                    // Extrae y registra los IDs de diálogos usados por este NPC
                    Set<class_2960> dialogueIds = extractDialogueIds(jsonObj);
                    npcToDialoguesMap.put(id, dialogueIds);

                    if (CobbleBetterNPC.DEBUG_MODE) {
                        CobbleBetterNPC.LOGGER.debug("NPC loaded: {} | Dialogues: {}", id, dialogueIds);
                    }

                    // The transformed tree, not the file's own JSON, is what Gson deserializes;
                    // npcJsonMap keeps the untransformed version.
                    JsonElement transformedJson = NPCTransform.transform(jsonObj);

                    NPCClass npcClass = NPCClasses.INSTANCE.getGson().fromJson(transformedJson, NPCClass.class);
                    if (npcClass == null) {
                        CobbleBetterNPC.LOGGER.error("[CobbleBetterNPC] Failed to parse NPCClass from: {}", file.getName());
                        continue;
                    }

                    // id and resourceIdentifier are forced onto the deserialized class so they
                    // match the values read from the file whatever Gson produced; a failure here
                    // throws into the catch and the NPC stays out of newNPCs.
                    setFinalField(npcClass, "id", id);
                    setFinalField(npcClass, "resourceIdentifier", resourceIdentifier);

                    newNPCs.put(id, npcClass);

                    CobbleBetterNPC.LOGGER.info("[CobbleBetterNPC] Loaded NPC: id={}, resourceIdentifier={}", id, resourceIdentifier);

                } catch (Exception e) {
                    CobbleBetterNPC.LOGGER.error("[CobbleBetterNPC] Error loading NPC from: {}", file.getName(), e);
                }
            }
        }

        // Solo recarga si hay NPCs nuevos
        if (!newNPCs.isEmpty()) {
            // Registry entries already present are passed back to reload together with the new
            // ones, which overwrite any equal ids; the log counts only this loader's classes.
            Map<class_2960, NPCClass> existingNPCs = getExistingNPCs();
            existingNPCs.putAll(newNPCs);
            NPCClasses.INSTANCE.reload(existingNPCs);
            CobbleBetterNPC.LOGGER.info("[CobbleBetterNPC] NPCs recargados: {} clases únicas.", newNPCs.size());

            MinecraftServer server = CobbleBetterNPC.getServer();
            // When getServer returns null, only the registry is reloaded and no player is synced.
            if (server != null) {
                for (class_3222 player : server.method_3760().method_14571()) {
                    NPCClasses.INSTANCE.sync(player);
                }
            }
        }
    }
    /**
     * Reads NPCClasses' private map by reflection, under its own keys, so a reloaded NPC replaces
     * its earlier class under the same id; any reflection failure returns an empty map, after
     * which reload would register only the new NPCs.
     */
    private static Map<class_2960, NPCClass> getExistingNPCs() {
        try {
            var field = NPCClasses.class.getDeclaredField("npcClassesByIdentifier");
            field.setAccessible(true);
            Map<?, ?> rawMap = (Map<?, ?>) field.get(NPCClasses.INSTANCE);
            Map<class_2960, NPCClass> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : rawMap.entrySet()) {
                NPCClass npc = (NPCClass) entry.getValue();

                // Entries whose resourceIdentifier field holds null are left out of the returned
                // map; the map key, not that field, becomes the id.
                Field idField = NPCClass.class.getDeclaredField("resourceIdentifier");
                idField.setAccessible(true);
                Object idObj = idField.get(npc);

                if (idObj != null) {
                    class_2960 id = (class_2960) entry.getKey();
                    map.put(id, npc);
                }
            }
            return map;
        } catch (Exception e) {
            CobbleBetterNPC.LOGGER.error("Error getting existing NPCs", e);
            return new HashMap<>();
        }
    }
    private static void setFinalField(Object obj, String fieldName, Object value) throws Exception {
        // getDeclaredField finds only fields declared on the runtime class itself, not inherited
        // ones, so a missing field throws and aborts that NPC's load.
        var field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(obj, value);
    }

    public static JsonElement getOriginalJson(class_2960 id) {
        return npcJsonMap.get(id);
    }

    public static boolean hasFileChanged(class_2960 id) {
        File file = getJsonFileForId(id);
        if (file != null && file.exists()) {
            // Compares the file's current modification time with the recorded one and stores the
            // newer time, so a second call after one change returns false. An id never loaded
            // compares against 0 and counts as changed, and an id with no matching file counts as
            // changed too.
            long lastMod = npcLastModified.getOrDefault(id, 0L);
            long currentMod = file.lastModified();
            boolean changed = currentMod > lastMod;

            if (changed && CobbleBetterNPC.DEBUG_MODE) {
                CobbleBetterNPC.LOGGER.debug("NPC {} changed: {} -> {}", id, lastMod, currentMod);
            }

            if (changed) {
                npcLastModified.put(id, currentMod);
            }

            return changed;
        }
        return true; // Si no existe el archivo, consideramos que cambió
    }

    public static File getJsonFileForId(class_2960 id) {
        File folder = getNPCClassFolder();
        if (!folder.exists()) return null;

        // Finds the file by reading and parsing every JSON in the folder and comparing its id, so
        // each call scans the whole folder; the first match wins when ids repeat, and files that
        // fail to read or parse are skipped.
        List<File> files = FileUtils.getAllJsonFiles(folder);
        for (File f : files) {
            try (FileReader reader = new FileReader(f)) {
                JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
                String idInFile = class_3518.method_15253(obj, "id", null);


                if (idInFile != null && class_2960.method_12829(idInFile).equals(id)) {
                    return f;
                }

            } catch (Exception ignored) {
            }
        }
        return null;
    }

    // extraer dialogueIds soportando diferentes formatos
    public static Set<class_2960> extractDialogueIds(JsonObject npcJson) {
        // References come from interaction as an array of objects or as an object with an options
        // array; the set collapses duplicates and a reference that fails to parse is dropped.
        Set<class_2960> ids = new HashSet<>();

        // 1. interaction (Array)
        if (npcJson.has("interaction") && npcJson.get("interaction").isJsonArray()) {
            for (JsonElement el : npcJson.getAsJsonArray("interaction")) {
                if (el.isJsonObject() && el.getAsJsonObject().has("dialogue")) {
                    String ref = el.getAsJsonObject().get("dialogue").getAsString();
                    class_2960 dlgId = parseDialogueIdentifier(ref);
                    if (dlgId != null) ids.add(dlgId);
                }
            }
        }

        // 2. interaction.options (Object with options array)
        if (npcJson.has("interaction") && npcJson.get("interaction").isJsonObject()) {
            JsonObject inter = npcJson.getAsJsonObject("interaction");
            if (inter.has("options") && inter.get("options").isJsonArray()) {
                for (JsonElement el : inter.getAsJsonArray("options")) {
                    if (el.isJsonObject() && el.getAsJsonObject().has("dialogue")) {
                        String ref = el.getAsJsonObject().get("dialogue").getAsString();
                        class_2960 dlgId = parseDialogueIdentifier(ref);
                        if (dlgId != null) ids.add(dlgId);
                    }
                }
            }
        }

        // 3. battle NPCs: interaction (Array)
        if (npcJson.has("type") && "battle".equalsIgnoreCase(npcJson.get("type").getAsString())) {
            if (npcJson.has("interaction") && npcJson.get("interaction").isJsonArray()) {
                for (JsonElement el : npcJson.getAsJsonArray("interaction")) {
                    if (el.isJsonObject() && el.getAsJsonObject().has("dialogue")) {
                        String ref = el.getAsJsonObject().get("dialogue").getAsString();
                        class_2960 dlgId = parseDialogueIdentifier(ref);
                        if (dlgId != null) ids.add(dlgId);
                    }
                }
            }
        }

        return ids;
    }

    // Permite formatos tipo "cobblebetternpc:nombre" o solo "nombre"
    private static class_2960 parseDialogueIdentifier(String ref) {
        // Bare names get the cobblebetternpc namespace: "intro" becomes cobblebetternpc:intro,
        // while "other:intro" is parsed as is.
        if (ref == null || ref.isEmpty()) return null;
        if (ref.contains(":")) {
            return class_2960.method_12829(ref);
        } else {
            return class_2960.method_12829("cobblebetternpc:" + ref);
        }
    }

    public static boolean npcDependsOnChangedDialogue(class_2960 npcId) {
        // Only dialogue ids recorded by the last loadAll are checked, so an unknown NPC has none
        // and returns false; the loop stops at the first changed dialogue, so hasDialogueChanged
        // is not called for the rest.
        Set<class_2960> dialogueIds = npcToDialoguesMap.getOrDefault(npcId, Set.of());
        for (class_2960 dlgId : dialogueIds) {
            if (DialogueLoader.hasDialogueChanged(dlgId)) {
                if (CobbleBetterNPC.DEBUG_MODE) {
                    CobbleBetterNPC.LOGGER.debug("NPC {} depends on changed dialogue: {}", npcId, dlgId);
                }
                return true;
            }
        }
        return false;
    }
}
