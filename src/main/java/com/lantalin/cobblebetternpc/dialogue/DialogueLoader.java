/*
 * Loads every JSON file under config/CobbleBetterNPC/Dialogues, converts it with
 * DialogueTransformer.transform, and deserializes the result with the Cobblemon Dialogues Gson.
 * Each dialogue is registered in the shared Dialogues map under an id in the "cobblebetternpc"
 * namespace, built from the file's path relative to that folder. loadAll also records each loaded
 * file's modification time in a static map. hasDialogueChanged and hasAnyDialogueChanged compare
 * the files on disk against that map, so they are only meaningful after loadAll has run.
 */
package com.lantalin.cobblebetternpc.dialogue;

import com.cobblemon.mod.common.api.dialogue.Dialogue;
import com.cobblemon.mod.common.api.dialogue.Dialogues;
import com.lantalin.cobblebetternpc.CobbleBetterNPC;
import com.lantalin.cobblebetternpc.util.FileUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public class DialogueLoader {

    /**
     * Holds the modification time each file had at the last loadAll, keyed by the id it was
     * registered under.
     */
    private static final Map<class_2960, Long> dialogueLastModified = new HashMap<>();

    private static File getDialogueFolder() {
        return new File("config/CobbleBetterNPC/Dialogues");
    }

    public static void loadAll() {
        File folder = getDialogueFolder();
        if (!folder.exists()) folder.mkdirs();

        // Collected apart from the shared map and swapped in after the loop, so the shared map
        // reflects only this pass.
        Map<class_2960, Long> newTimestamps = new HashMap<>();
        List<File> files = FileUtils.getAllJsonFiles(folder);

        // Returning here leaves the old timestamps in place.
        if (files == null) return;

        for (File file : files) {
            try (FileReader reader = new FileReader(file)) {
                JsonElement builderJson = JsonParser.parseReader(reader);
                JsonElement officialJson = DialogueTransformer.transform(builderJson);

                // Compute ID from path relative to the Dialogues folder
                Path basePath = getDialogueFolder().toPath();
                // For example, Dialogues/town/guard.json relativizes to town/guard.json, which
                // becomes town/guard, giving the id cobblebetternpc:town/guard. On Windows the
                // backslash separator is turned into a slash first.
                Path relative = basePath.relativize(file.toPath());
                String pathId = relative.toString()
                        .replace(File.separatorChar, '/')
                        .replace(".json", "");

                class_2960 id = class_2960.method_60655("cobblebetternpc", pathId);

                Dialogue dialogue = Dialogues.INSTANCE.getGson().fromJson(
                        officialJson,
                        Dialogue.class
                );
                if (dialogue != null) {
                    // Writes straight into Cobblemon's dialogue map, so reloading a file
                    // overwrites the entry with the same id.
                    Dialogues.INSTANCE.getDialogues().put(id, dialogue);
                    long lastModified = file.lastModified();
                    newTimestamps.put(id, lastModified);
                    if (CobbleBetterNPC.DEBUG_MODE) {
                        CobbleBetterNPC.LOGGER.debug("Dialogue loaded: {} (modified: {})", id, lastModified);
                    }
                } else {
                    CobbleBetterNPC.LOGGER.warn("Dialogue could not be parsed: {}", file.getName());
                }
            } catch (IOException | RuntimeException e) {
                // Catching RuntimeException keeps one malformed file from aborting the rest. That
                // covers a Gson parse error, a missing member in transform, or a failed text
                // encoding.
                CobbleBetterNPC.LOGGER.error("Error loading dialogue file: {}", file.getName(), e);
            }
        }

        // A file that failed this pass has no timestamp afterwards, so hasDialogueChanged reports
        // it as changed until it loads.
        dialogueLastModified.clear();
        dialogueLastModified.putAll(newTimestamps);
    }

    public static boolean hasDialogueChanged(class_2960 dialogueId) {
        File file = getDialogueFile(dialogueId);
        if (file == null || !file.exists()) {
            return true; // file not found -> treated as changed
        }
        // An id that was never loaded falls back to 0, so it counts as changed whenever its file
        // has a positive modification time. An equal time counts as unchanged.
        long lastMod = dialogueLastModified.getOrDefault(dialogueId, 0L);
        long currentMod = file.lastModified();
        boolean changed = currentMod > lastMod;
        if (changed && CobbleBetterNPC.DEBUG_MODE) {
            CobbleBetterNPC.LOGGER.debug("Dialogue {} changed: {} -> {}", dialogueId, lastMod, currentMod);
        }
        return changed;
    }

    /**
     * Walks all JSON files, rebuilds each id the same way loadAll does, and returns the first file
     * whose id matches, or null.
     */
    public static File getDialogueFile(class_2960 dialogueId) {
        File folder = getDialogueFolder();
        if (!folder.exists()) return null;

        List<File> files = FileUtils.getAllJsonFiles(folder);
        for (File f : files) {
            // Compute ID from relative path
            Path relative = folder.toPath().relativize(f.toPath());
            String pathId = relative.toString()
                    .replace(File.separatorChar, '/')
                    .replace(".json", "");
            // A file whose path is no valid identifier gives null here and never matches.
            class_2960 id = class_2960.method_12829("cobblebetternpc:" + pathId);
            if (dialogueId.equals(id)) {
                return f;
            }
        }
        return null;
    }

    public static boolean hasAnyDialogueChanged() {
        File folder = getDialogueFolder();
        if (!folder.exists()) return false;
        List<File> files = FileUtils.getAllJsonFiles(folder);
        for (File file : files) {
            Path basePath = folder.toPath();
            Path relative = basePath.relativize(file.toPath());
            String pathId = relative.toString()
                    .replace(File.separatorChar, '/')
                    .replace(".json", "");
            class_2960 id = class_2960.method_12829("cobblebetternpc:" + pathId);
            // Stops at the first changed file. Missing ids count as changed through
            // hasDialogueChanged.
            if (id != null && hasDialogueChanged(id)) return true;
        }
        return false;
    }
}
