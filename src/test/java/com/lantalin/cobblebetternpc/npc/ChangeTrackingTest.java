/*
 * Tests how the mod notices edited files and how it reads its NPC registry. The first test moves
 * file modification times forward and checks what NPCClassLoader reports for an edited NPC file
 * and for an edited dialogue that an NPC names. The second test feeds registry.json as one object,
 * as an array with a stray number, and as truncated text, then checks what NPCRegistry keeps and
 * writes.
 */
package com.lantalin.cobblebetternpc.npc;

import com.lantalin.cobblebetternpc.TestServer;
import com.lantalin.cobblebetternpc.dialogue.DialogueLoader;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;

import static com.lantalin.cobblebetternpc.TestServer.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChangeTrackingTest {

    /**
     * JUnit runs this before each test, so files one test writes are never seen by the next.
     */
    @BeforeEach
    void emptyServerFolder() throws Exception {
        TestServer.wipe();
    }

    @Test
    void aChangedFileIsReportedOnceAndAChangedDialogueMarksTheNpcsUsingIt() throws Exception {
        // The interaction names the dialogue talk, which ties this NPC to Dialogues/talk.json for
        // the dependency checks below.
        var npc = TestServer.write("NPC/guide.json", "{\"id\": \"cobblebetternpc:guide\", \"interaction\": [{\"dialogue\": \"talk\"}]}");
        // Dialogue files that are no JSON or no identifier are skipped, not the ones beside them.
        TestServer.write("Dialogues/broken.json", "{\"dialogue\": [");
        TestServer.write("Dialogues/Bad Name.json", "{\"dialogue\": [\"npc: Hi\"]}");
        var dialogue = TestServer.write("Dialogues/talk.json", "{\"dialogue\": [\"npc: Hi\"]}");
        DialogueLoader.loadAll();
        NPCClassLoader.loadAll();

        assertFalse(NPCClassLoader.hasFileChanged(id("cobblebetternpc:guide")));
        // An id with no loaded file counts as changed.
        assertTrue(NPCClassLoader.hasFileChanged(id("cobblebetternpc:nobody")));
        // Five seconds ahead makes the new time surely differ from the one recorded at load.
        npc.toFile().setLastModified(System.currentTimeMillis() + 5000);
        assertTrue(NPCClassLoader.hasFileChanged(id("cobblebetternpc:guide")));
        // The report just made stored the new time, so the same edit is not reported twice.
        assertFalse(NPCClassLoader.hasFileChanged(id("cobblebetternpc:guide")));

        assertFalse(NPCClassLoader.npcDependsOnChangedDialogue(id("cobblebetternpc:guide")));
        dialogue.toFile().setLastModified(System.currentTimeMillis() + 5000);
        assertTrue(NPCClassLoader.npcDependsOnChangedDialogue(id("cobblebetternpc:guide")));
        // Reloading dialogues records the new time of talk.json, which clears the dependency flag.
        DialogueLoader.loadAll();
        assertFalse(NPCClassLoader.npcDependsOnChangedDialogue(id("cobblebetternpc:guide")));
    }

    @Test
    void theRegistryFileMayHoldAnArrayOrOneEntryWithoutSpawnFieldsAndIsKeptWhenUnreadable() throws Exception {
        String entry = "{\"uuid\": \"%s\", \"name\": \"n\", \"npcType\": \"cobblebetternpc:guide\", \"world\": \"minecraft:overworld\","
                + " \"x\": 1.5, \"y\": 64, \"z\": -2, \"yaw\": 90, \"pitch\": 0}";
        TestServer.write("registry.json", entry.formatted("a"));
        NPCRegistry.initialize();
        NPCRegistry.RegisteredNPC only = NPCRegistry.getAll().get(0);
        // Spawn coordinates come from x, y and z; the integer 64 reads back as 64.0.
        assertEquals(List.of(1.5, 64.0, -2.0), List.of(only.spawnX(), only.spawnY(), only.spawnZ()));

        TestServer.write("registry.json", "[" + entry.formatted("a") + ", 7, " + entry.formatted("b") + "]");
        NPCRegistry.initialize();
        assertEquals(List.of("a", "b"), NPCRegistry.getAll().stream().map(NPCRegistry.RegisteredNPC::uuid).toList());

        // An unreadable file starts the registry empty, but the next save does not lose it.
        TestServer.write("registry.json", "[" + entry.formatted("a"));
        NPCRegistry.initialize();
        // Removing from the empty registry saves it, which writes [] while the truncated text
        // survives in registry.json.broken.
        NPCRegistry.removeNPC("a");
        assertEquals("[]", Files.readString(TestServer.CONFIG.resolve("registry.json")).strip());
        assertEquals("[" + entry.formatted("a"), Files.readString(TestServer.CONFIG.resolve("registry.json.broken")));
    }
}
