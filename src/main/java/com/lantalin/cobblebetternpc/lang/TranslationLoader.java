/*
 * Loads every .json file in the language folder into memory, keyed by file name without extension,
 * and resolves message keys against the en_US entry only. When en_US is neither loaded nor on
 * disk, it asks DefaultLangGenerator to write it and loads again. format builds on translate by
 * replacing numbered placeholders.
 */
package com.lantalin.cobblebetternpc.lang;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class TranslationLoader {

    private static final Path LANG_DIR = Paths.get("config", "CobbleBetterNPC", "Lang");
    /**
     * Shared static cache that loadAllTranslations clears and refills from disk on every load or
     * reload.
     */
    private static final Map<String, JsonObject> translations = new HashMap<>();

    public static void initialize() {
        loadAllTranslations();
    }

    private static void loadAllTranslations() {
        translations.clear();

        File dir = LANG_DIR.toFile();
        if (!dir.exists() || !dir.isDirectory()) return;

        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) return;

        for (File file : files) {
            // replace removes every ".json" occurrence in the name, so en_US.json becomes the
            // locale en_US.
            String locale = file.getName().replace(".json", "");
            try (FileReader reader = new FileReader(file)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                translations.put(locale, json);
            } catch (Exception e) {
                System.err.println("[CobbleBetterNPC] Failed to load language file: " + file.getName());
                e.printStackTrace();
            }
        }

        // Only generate and reload when the default file is really absent, so a broken file cannot loop forever
        File enUsFile = new File(dir, "en_US.json");
        if (!translations.containsKey("en_US") && !enUsFile.exists()) {
            System.err.println("[CobbleBetterNPC] en_US.json not found! Generating defaults...");
            DefaultLangGenerator.createDefaultLangFiles();
            if (enUsFile.exists()) {
                loadAllTranslations();
            }
        }
    }

    public static String translate(String key) {
        JsonObject lang = translations.get("en_US");
        if (lang != null && lang.has(key)) {
            return lang.get(key).getAsString();
        }
        // A missing key, or a missing en_US entry, yields the key in brackets, e.g. [npc.spawned],
        // so absent entries stay visible.
        return "[" + key + "]"; // Fallback
    }

    public static String format(String key, Object... args) {
        String text = translate(key);
        for (int i = 0; i < args.length; i++) {
            // Placeholders are replaced by index: format("npc.spawned", "bob") turns %0% into bob;
            // extra arguments are ignored and unmatched placeholders stay literal.
            text = text.replace("%" + i + "%", String.valueOf(args[i]));
        }
        return text;
    }

    public static void reload() {
        loadAllTranslations();
    }
}
