/*
 * Seeds config/CobbleBetterNPC/skins with the PNG skins bundled under the classpath folder "skins"
 * and keeps their subfolder layout, so "leaders/brock.png" is copied to
 * config/CobbleBetterNPC/skins/leaders/brock.png. Files already present are skipped and never
 * overwritten. This is the folder SkinLoader scans, so each relative path here becomes a lookup
 * key there, for example "leaders/brock".
 */
package com.lantalin.cobblebetternpc.util;

import com.lantalin.cobblebetternpc.CobbleBetterNPC;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Gerador de skins padrão do CobbleBetterNPC
 */
public class DefaultSkinGenerator {

    private static final Path TARGET_FOLDER = Paths.get("config", "CobbleBetterNPC", "skins");

    /**
     * Each entry is used both as a classpath resource name after "skins/" and as a path resolved
     * against TARGET_FOLDER, so the "/" separators must stay forward slashes.
     */
    private static final String[] DEFAULT_SKINS = {
            "ash/ash_01.png",
            "ash/ash_02.png",
            "leaders/brock.png",
            "leaders/misty.png",
            "leaders/kiawe_01.png",
            "leaders/kiawe_02.png",
            "leaders/n.png",
            "leaders/nemona.png",
            "leaders/nessa_02.png",
            "leaders/rika.png",
            "leaders/selene.png",
            "leaders/serena.png",
            "leaders/shelly.png",
            "leaders/skyla.png",
            "leaders/sonia.png",
            "leaders/valerie.png",
            "professor/oak.png",
            "professor/sycamore.png",
            "rocket/giovanni.png",
            "rocket/james.png",
            "rocket/jessie.png"
    };

    public static void createDefaultSkinsIfMissing() {
        try {
            if (!Files.exists(TARGET_FOLDER)) {
                Files.createDirectories(TARGET_FOLDER);
                CobbleBetterNPC.LOGGER.info("[CobbleBetterNPC] Created skins folder: {}", TARGET_FOLDER);
            }

            ClassLoader classLoader = DefaultSkinGenerator.class.getClassLoader();

            for (String skinFile : DEFAULT_SKINS) {
                Path targetFile = TARGET_FOLDER.resolve(skinFile);

                // A skin the user has replaced or edited is left as it is.
                if (Files.exists(targetFile)) {
                    continue;
                }

                String resourcePath = "skins/" + skinFile;

                try (InputStream in = classLoader.getResourceAsStream(resourcePath)) {
                    // A missing resource is only reported when DEBUG_MODE is on, otherwise it is
                    // skipped silently.
                    if (in == null) {
                        if (CobbleBetterNPC.DEBUG_MODE) {
                            CobbleBetterNPC.LOGGER.warn("Skin not found in classpath: {}", resourcePath);
                        }
                        continue;
                    }

                    // The top-level folder was created above, but subfolders such as "leaders" or
                    // "rocket" have to be made here before copying into them.
                    if (targetFile.getParent() != null) {
                        Files.createDirectories(targetFile.getParent());
                    }

                    Files.copy(in, targetFile, StandardCopyOption.REPLACE_EXISTING);
                    CobbleBetterNPC.LOGGER.info("Skin copied: {}", skinFile);

                } catch (Exception e) {
                    CobbleBetterNPC.LOGGER.error("Error copying skin: {}", skinFile, e);
                }
            }

        } catch (Exception e) {
            CobbleBetterNPC.LOGGER.error("Error creating skins folder", e);
        }
    }
}
