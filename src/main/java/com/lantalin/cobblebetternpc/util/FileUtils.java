package com.lantalin.cobblebetternpc.util;

import com.lantalin.cobblebetternpc.CobbleBetterNPC;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

public class FileUtils {

    /**
     * Every .json file under the folder, subfolders included, in path order. The files keep the
     * folder's own path as their prefix, so callers can relativize them against it.
     */
    public static List<File> getAllJsonFiles(File folder) {
        // Files.walk keeps directory handles open until its stream is closed, hence the
        // try-with-resources.
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            return paths.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(".json"))
                    .sorted()
                    .map(Path::toFile)
                    .toList();
        } catch (IOException e) {
            // A missing or unreadable folder is logged and yields an empty list, so callers load
            // nothing rather than fail.
            CobbleBetterNPC.LOGGER.warn("Error listing JSON files in {}", folder, e);
            return List.of();
        }
    }
}
