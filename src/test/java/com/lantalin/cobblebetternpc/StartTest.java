/*
 * Checks one server start on a wiped folder. The default language file, preset, registry and 21
 * skin images are written. The NPC file and dialogue file placed beforehand end up registered with
 * the NPC classes and the dialogues, next to the looks_around preset.
 */
package com.lantalin.cobblebetternpc;

import com.cobblemon.mod.common.api.dialogue.Dialogues;
import com.cobblemon.mod.common.api.npc.NPCPresets;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static com.lantalin.cobblebetternpc.TestServer.CONFIG;
import static com.lantalin.cobblebetternpc.TestServer.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {

    @Test
    void startWritesTheDefaultsAndRegistersNpcsDialoguesAndPresets() throws Exception {
        TestServer.wipe();
        TestServer.write("NPC/town/guide.json", "{\"id\": \"cobblebetternpc:guide\", \"names\": [\"Guide\"]}");
        TestServer.write("Dialogues/town/greeting.json", "{\"name\": \"Guide\", \"dialogue\": [\"[page1] npc: Hello\"]}");

        try (TestServer server = new TestServer()) {
            assertTrue(Files.exists(CONFIG.resolve("Lang/en_US.json")));
            assertTrue(Files.exists(CONFIG.resolve("presets/looks_around.json")));
            assertTrue(Files.exists(CONFIG.resolve("registry.json")));
            try (Stream<Path> skins = Files.walk(CONFIG.resolve("skins"))) {
                assertEquals(21, skins.filter(path -> path.toString().endsWith(".png")).count());
            }
            // The NPC class is keyed by the file's "id" field, not by its path town/guide.
            assertEquals("Guide", TestServer.npcClasses().get(id("cobblebetternpc:guide")).getNames().get(0).getString());
            // A dialogue's id is its path under Dialogues without .json, in the cobblebetternpc
            // namespace: town/greeting.json gives cobblebetternpc:town/greeting.
            assertNotNull(Dialogues.INSTANCE.getDialogues().get(id("cobblebetternpc:town/greeting")));
            assertNotNull(NPCPresets.INSTANCE.get(id("cobblebetternpc:looks_around")));
        }
    }
}
