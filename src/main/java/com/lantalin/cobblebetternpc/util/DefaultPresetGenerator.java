/*
 * Copies the preset JSON files bundled under the classpath folder "presets" into
 * config/CobbleBetterNPC/presets, the same folder CustomNPCPresetLoader.loadAll reads. A file that
 * already exists in the config folder is never overwritten, so running this again keeps any edits
 * a user has made.
 */
package com.lantalin.cobblebetternpc.util;

import com.lantalin.cobblebetternpc.CobbleBetterNPC;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Gerador de presets padrão do CobbleBetterNPC
 */
public class DefaultPresetGenerator {

    private static final String RESOURCE_FOLDER = "presets";
    private static final Path TARGET_FOLDER = Paths.get("config", "CobbleBetterNPC", "presets");

    /**
     * Plain file names that must also exist under "presets/" on the classpath, and adding a preset
     * means adding it in both places.
     */
    private static final String[] DEFAULT_PRESETS = {
            "looks_around.json"
    };

    public static void createDefaultPresetsIfMissing() {
        try {
            if (!Files.exists(TARGET_FOLDER)) {
                Files.createDirectories(TARGET_FOLDER);
            }

            ClassLoader classLoader = DefaultPresetGenerator.class.getClassLoader();

            for (String presetFile : DEFAULT_PRESETS) {
                Path targetFile = TARGET_FOLDER.resolve(presetFile);

                // This existence check is what keeps user copies intact across restarts.
                if (Files.exists(targetFile)) continue;

                // getResourceAsStream returns null when the resource is not packaged, which is
                // handled as a warning rather than an error.
                try (InputStream in = classLoader.getResourceAsStream(RESOURCE_FOLDER + "/" + presetFile)) {
                    if (in == null) {
                        CobbleBetterNPC.LOGGER.warn("Preset not found in resources: " + presetFile);
                        continue;
                    }
                    // REPLACE_EXISTING only matters if the file appeared after the check above.
                    Files.copy(in, targetFile, StandardCopyOption.REPLACE_EXISTING);
                    CobbleBetterNPC.LOGGER.info("Preset created/copied: " + targetFile.getFileName());
                } catch (Exception e) {
                    CobbleBetterNPC.LOGGER.error("Error copying preset: " + presetFile, e);
                }
            }
        } catch (Exception e) {
            CobbleBetterNPC.LOGGER.error("Error creating presets folder", e);
        }
    }

}
