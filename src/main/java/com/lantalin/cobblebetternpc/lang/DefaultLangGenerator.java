/*
 * Writes a default English translation file into config/CobbleBetterNPC/Lang when it is absent.
 * createDefaultLangFiles makes the directory, then createEnUs builds an ordered key-to-message map
 * and hands it to writeJsonFile, which serializes it by hand as a flat JSON object. An existing
 * en_US.json is never overwritten, so edits made to it survive later runs.
 */
package com.lantalin.cobblebetternpc.lang;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultLangGenerator {

    /**
     * Same relative path that TranslationLoader reads from, resolved against the working
     * directory, so both classes must agree for the generated file to be found.
     */
    private static final Path LANG_DIR = Paths.get("config", "CobbleBetterNPC", "Lang");

    public static void createDefaultLangFiles() {
        // A failure to create the directory is only printed; createEnUs still runs, and its write
        // then fails and is printed in turn.
        if (!Files.exists(LANG_DIR)) {
            try {
                Files.createDirectories(LANG_DIR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        createEnUs();
    }

    private static void createEnUs() {
        Path enUsFile = LANG_DIR.resolve("en_US.json");

        // An existing file wins even if it lacks some of the keys below; such keys then render as
        // the bracketed fallback from TranslationLoader.translate.
        if (Files.exists(enUsFile)) return; // lo usa si existe


        // LinkedHashMap keeps insertion order, so the written file lists keys in the order given
        // here. Values carry &-prefixed formatting codes and %0%, %1% placeholders that
        // TranslationLoader.format fills by position.
        Map<String, String> translations = new LinkedHashMap<>();
        translations.put("command.only_in_game", "&8[&fCobbleBetterNPC&f] &cThis command can only be used in game.");
        translations.put("command.no_permission", "&8[&8CobbleBetterNPC&f] &cYou do not have permission to use this command.");
        translations.put("command.reload.no_permission", "&8[&8CobbleBetterNPC&f] &cYou do not have permission to reload.");
        translations.put("command.reload.success", "&8[&8CobbleBetterNPC&f] &aReload Completed.");

        translations.put("dialogue.opened", "&8[&8CobbleBetterNPC&f] &aOpen dialogue for &e%0%&a: &e%1%");
        translations.put("dialogue.not_found", "&8[&8CobbleBetterNPC&f] &cDialogue not found: &e%0%");
        translations.put("dialogue.invalid_id", "&8[&8CobbleBetterNPC&f] &cInvalid dialog ID: &e%0%");
        translations.put("dialogue.player_not_found", "&8[&8CobbleBetterNPC&f] &cPlayer not found: &e%0%");

        translations.put("npc.spawned", "&8[&8CobbleBetterNPC&f] &aNPC &e%0% &aspawned and synced for all players.");
        translations.put("npc.spawn.invalid_name", "&8[&8CobbleBetterNPC&f] &cInvalid NPC name: &e%0%");
        translations.put("npc.spawn.json_not_found", "&8[&8CobbleBetterNPC&f] &cNPC JSON not found: &e%0%");
        translations.put("npc.spawn.failed", "&8[&8CobbleBetterNPC&f] &cFailed to load NPCClass: &e%0%");

        translations.put("npc.removed", "&8[&8CobbleBetterNPC&f] &aNPC deleted from the world and from the registry.");
        translations.put("npc.removed.not_in_world", "&8[&8CobbleBetterNPC&f] &eThe loaded entity was not found in memory. Registry entry deleted.");
        translations.put("npc.uuid_invalid", "&8[&8CobbleBetterNPC&f] &cUUID invalid.");
        translations.put("npc.server_not_ready", "&8[&8CobbleBetterNPC&f] &cServer not initialized.");

        translations.put("npc.tp.not_registered", "&8[&8CobbleBetterNPC&f] &cThis NPC no longer exists in registry.");
        translations.put("npc.tp.world_not_loaded", "&8[&8CobbleBetterNPC&f] &cThe world for this NPC is not loaded.");
        translations.put("npc.tp.no_permission", "&8[&8CobbleBetterNPC&f] &cYou do not have permission to teleport to NPCs.");
        translations.put("npc.tp.entity_missing", "&8[&8CobbleBetterNPC&f] &eThe NPC entity is no longer in the world. Removing from registry.");
        translations.put("npc.tp.success", "&8[&8CobbleBetterNPC&f] &aTeleported to NPC: &e%0%");

        translations.put("npc.list.empty", "&8[&8CobbleBetterNPC&f] &eThere are no registered NPCs.");
        translations.put("npc.list.header", "&8[&8CobbleBetterNPC&f] &aNPCs registered:");
        translations.put("npc.list.tp_hover", "&eClick to teleport to this NPC.");
        translations.put("npc.list.remove_hover", "&cClick to remove this NPC.");
        translations.put("command.debug.usage", "&8[&8CobbleBetterNPC&f] &eUsage: /cobblebetternpc debug on/off");
        translations.put("command.debug.enabled", "&8[&8CobbleBetterNPC&f] &aDebug mode &eENABLED&a.");
        translations.put("command.debug.disabled", "&8[&8CobbleBetterNPC&f] &cDebug mode &eDISABLED&c.");
        writeJsonFile(enUsFile, translations, "en_US");
    }


    private static void writeJsonFile(Path file, Map<String, String> translations, String locale) {
        // Each entry is written as a quoted key and value followed by a comma and newline, with
        // keys and values inserted verbatim.
        StringBuilder json = new StringBuilder("{\n");
        for (Map.Entry<String, String> entry : translations.entrySet()) {
            json.append("  \"").append(entry.getKey()).append("\": \"").append(entry.getValue()).append("\",\n");
        }
        String result = json.toString();
        // The trailing comma is stripped so the output parses as JSON; one entry a=b gives {\n
        // "a": "b"\n}. An empty map leaves only "{\n" with no comma, so the else branch closes it
        // as {\n}.
        if (result.endsWith(",\n")) {
            result = result.substring(0, result.length() - 2) + "\n}";
        } else {
            result += "}";
        }

        try {
            // Files.writeString writes UTF-8 and creates or truncates the file; on failure the
            // stack trace is printed and the success message is skipped.
            Files.writeString(file, result);
            System.out.println("[CobbleBetterNPC] Created default language file: " + locale + ".json");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
