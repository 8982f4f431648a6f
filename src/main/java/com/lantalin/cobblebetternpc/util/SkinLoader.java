/*
 * Indexes every .png file under config/CobbleBetterNPC/skins, including subfolders, into an
 * in-memory map and answers name lookups from it. reloadCache rebuilds the map from disk and
 * getSkinPath only reads it, so lookups return empty until reloadCache has run. Between the clear
 * and the end of the rescan, concurrent lookups can miss skins that exist on disk.
 */
package com.lantalin.cobblebetternpc.util;

import com.lantalin.cobblebetternpc.CobbleBetterNPC;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class SkinLoader {

    private static final Path SKINS_FOLDER = Paths.get("config", "CobbleBetterNPC", "skins");
    /**
     * Every skin is stored under two lowercase keys, the bare key and the same key prefixed with
     * "cobblebetternpc:".
     */
    private static final Map<String, Path> SKIN_CACHE = new ConcurrentHashMap<>();

    public static void reloadCache() {
        // Clearing first makes skins deleted from disk disappear from the cache on reload.
        SKIN_CACHE.clear();

        if (!Files.exists(SKINS_FOLDER)) {
            CobbleBetterNPC.LOGGER.debug("[CobbleBetterNPC] Skins folder not found: {}", SKINS_FOLDER);
            return;
        }

        try (Stream<Path> stream = Files.walk(SKINS_FOLDER)) {
            stream.filter(path -> Files.isRegularFile(path))
                    .filter(p -> p.toString().endsWith(".png"))
                    .forEach(SkinLoader::registerSkin);

            CobbleBetterNPC.LOGGER.info("[CobbleBetterNPC] Loaded {} skins", SKIN_CACHE.size());

        } catch (Exception e) {
            CobbleBetterNPC.LOGGER.warn("Error scanning skins folder", e);
        }
    }

    private static void registerSkin(Path file) {
        try {
            Path relative = SKINS_FOLDER.relativize(file);
            String name = removeExtension(relative.getFileName().toString());

            // For skins/leaders/brock.png the relative path has two name elements, giving
            // "leaders/brock", while skins/ash.png gives just "ash". Replacing the platform
            // separator keeps keys using "/" on every OS.
            String key = (relative.getNameCount() == 1)
                    ? name
                    : relative.getParent().toString().replace(File.separator, "/") + "/" + name;

            SKIN_CACHE.put(key.toLowerCase(), file);
            SKIN_CACHE.put("cobblebetternpc:" + key.toLowerCase(), file);

        } catch (Exception e) {
            CobbleBetterNPC.LOGGER.debug("Failed to register skin: {}", file, e);
        }
    }

    public static Optional<Path> getSkinPath(String name) {
        if (name == null || name.isBlank()) return Optional.empty();

        // Lowercasing matches the lowercase keys stored by registerSkin, so "Leaders/Brock" finds
        // the same file.
        String key = name.toLowerCase().trim();

        // Both bare names and prefixed names such as "cobblebetternpc:leaders/brock" are matched
        // here, because both forms were stored.
        Path path = SKIN_CACHE.get(key);
        if (path != null) return Optional.of(path);

        if (!key.contains(":")) {
            path = SKIN_CACHE.get("cobblebetternpc:" + key);
            if (path != null) return Optional.of(path);
        }

        return Optional.empty();
    }

    private static String removeExtension(String filename) {
        int dot = filename.lastIndexOf('.');
        // Requiring dot > 0 keeps a name that only starts with a dot whole, and "brock.png"
        // becomes "brock".
        return dot > 0 ? filename.substring(0, dot) : filename;
    }
}
