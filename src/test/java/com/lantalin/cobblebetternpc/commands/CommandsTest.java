/*
 * Runs each /cbn subcommand through the test server and checks the printed lines, plus the
 * entities and registry.json they leave behind. A line with a leading slash runs as the player and
 * one without runs from the console. spawn, tpnpc, remove and removefront change the world and the
 * registry. list and dialogue only print, debug flips a static flag, and create example writes
 * numbered files. reload respawns only NPCs whose NPC or dialogue file changed.
 */
package com.lantalin.cobblebetternpc.commands;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.lantalin.cobblebetternpc.CobbleBetterNPC;
import com.lantalin.cobblebetternpc.TestServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;

import static com.lantalin.cobblebetternpc.TestServer.CONFIG;
import static com.lantalin.cobblebetternpc.TestServer.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandsTest {
    /**
     * Most command replies start with this; removefront and create example print without it.
     */
    private static final String PREFIX = "[CobbleBetterNPC] ";
    /**
     * The spawned NPC takes the first of the two names.
     */
    private static final String GUIDE = "{\"id\": \"cobblebetternpc:guide\", \"names\": [\"Guide\", \"Other\"]}";

    @BeforeEach
    void emptyServerFolder() throws Exception {
        TestServer.wipe();
        // The folders and file name are in mixed case, yet spawn finds the file as "guide" or
        // "Guide".
        TestServer.write("NPC/Town/Guide.json", GUIDE);
    }

    @Test
    void spawnPutsTheNpcWhereThePlayerStandsAndRegistersIt() throws Exception {
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            // Position, yaw 90 and pitch 10 are all given, so the NPC can be checked to copy all
            // five.
            server.run("tp 2 65 3 90 10");
            assertEquals(List.of(PREFIX + "NPC guide (cobblebetternpc:guide) spawned and synced for all players."),
                    server.run("/cbn spawn guide"));

            NPCEntity npc = server.npcs().get(0);
            assertEquals("Guide", npc.method_5477().getString());
            assertEquals(List.of(2.0, 65.0, 3.0, 90f, 10f), List.of(npc.method_23317(), npc.method_23318(),
                    npc.method_23321(), npc.method_36454(), npc.method_36455()));
            // The entry holds the entity's method_5845 string, the class id from the file and the
            // world it was spawned in.
            var entry = TestServer.registry().get(0).getAsJsonObject();
            assertEquals(npc.method_5845(), entry.get("uuid").getAsString());
            assertEquals("cobblebetternpc:guide", entry.get("npcType").getAsString());
            assertEquals("minecraft:overworld", entry.get("world").getAsString());
        }
    }

    @Test
    void spawnRefusesWithoutPermissionFromTheConsoleAnUnknownNameAndAFileWithoutId() throws Exception {
        TestServer.write("NPC/noid.json", "{\"names\": [\"Nobody\"]}");
        try (TestServer server = new TestServer()) {
            // Refusals in turn: no permission, the console, an unknown file name and a file
            // without "id"; none of them spawns an NPC.
            assertEquals(List.of(PREFIX + "You do not have permission to use this command."), server.run("/cbn spawn guide"));
            assertEquals(List.of(PREFIX + "This command can only be used in game."), server.run("cbn spawn guide"));
            server.grant("cobblebetternpc.adm");
            assertEquals(List.of(PREFIX + "NPC JSON not found: nobody"), server.run("/cbn spawn nobody"));
            assertEquals(List.of(PREFIX + "Invalid NPC name: Missing 'id' in JSON"), server.run("/cbn spawn noid"));
            assertTrue(server.npcs().isEmpty());
        }
    }

    @Test
    void listShowsEachNpcWithTeleportAndRemoveButtons() throws Exception {
        try (TestServer server = new TestServer()) {
            // The console may list without any permission, even while the registry is empty.
            assertEquals(List.of(PREFIX + "There are no registered NPCs."), server.run("cbn list"));
            server.grant("cobblebetternpc.adm");
            String first = server.spawn("guide").method_5845();
            // Both spellings spawn the same file, and list shows each NPC under the name typed at
            // spawn.
            String second = server.spawn("Guide").method_5845();

            assertEquals(List.of(PREFIX + "NPCs registered:", line("guide", first), line("Guide", second)),
                    server.run("cbn list"));
            // cbn and cobblebetternpc are the same command.
            assertEquals(server.run("cbn list"), server.run("/cobblebetternpc list"));
        }
    }

    private static String line(String name, String uuid) {
        // Each line shows the first 8 characters of the id, then a [+] button running tpnpc and a
        // [-] button running remove, both with the full id under the long command name.
        return " - " + name + " (" + uuid.substring(0, 8) + ") [+] {/cobblebetternpc tpnpc " + uuid
                + "} [-] {/cobblebetternpc remove " + uuid + "}";
    }

    @Test
    void tpnpcMovesThePlayerToTheRegisteredPositionAndForgetsAVanishedNpc() throws Exception {
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            server.run("tp 2 65 3");
            NPCEntity npc = server.spawn("guide");
            // The player moves away so the teleport back to 2 65 3 can be seen.
            server.run("tp 40 70 -8");

            assertEquals(List.of(PREFIX + "Teleported to NPC: guide"), server.run("/cbn tpnpc " + npc.method_5845()));
            assertEquals(List.of(2.0, 65.0, 3.0), List.of(server.player().method_23317(),
                    server.player().method_23318(), server.player().method_23321()));
            assertEquals(List.of(PREFIX + "This NPC no longer exists in registry."),
                    server.run("/cbn tpnpc " + UUID.randomUUID()));

            // Taking the entity out of the world directly leaves its registry entry; tpnpc then
            // finds it gone and drops the entry.
            npc.method_5650(class_1297.class_5529.field_26999);
            assertEquals(List.of(PREFIX + "The NPC entity is no longer in the world. Removing from registry."),
                    server.run("/cbn tpnpc " + npc.method_5845()));
            assertEquals(0, TestServer.registry().size());
        }
    }

    @Test
    void removeTakesTheNpcOutOfTheWorldAndTheRegistry() throws Exception {
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            String uuid = server.spawn("guide").method_5845();

            assertEquals(List.of(PREFIX + "NPC deleted from the world and from the registry."), server.run("cbn remove " + uuid));
            assertTrue(server.npcs().isEmpty());
            assertEquals(0, TestServer.registry().size());
            // An argument that doesn't parse as a UUID is refused.
            assertEquals(List.of(PREFIX + "UUID invalid."), server.run("/cbn remove not-a-uuid"));
            // Removing the same id again still reports a deleted entry, though the registry was
            // already empty.
            assertEquals(List.of(PREFIX + "The loaded entity was not found in memory. Registry entry deleted."),
                    server.run("/cbn remove " + uuid));
        }
    }

    @Test
    void removefrontRemovesOnlyAnNpcInFrontOfTheEyes() throws Exception {
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            // The NPC stands at 0.5 64 0.5; the three checks below show it must be in the line of
            // sight and within a short reach.
            server.run("tp 0.5 64 0.5");
            String uuid = server.spawn("guide").method_5845();
            // At z 4 with yaw 90 the player looks along negative x, away from the NPC 3.5 blocks
            // to the north, so nothing is removed.
            server.run("tp 0.5 64 4 90 0");
            assertEquals(List.of("There are no NPCs in front to eliminate."), server.run("/cbn removefront"));
            // Facing the NPC with yaw 180 from z 6, 5.5 blocks away, is still too far.
            server.run("tp 0.5 64 6 180 0");
            assertEquals(List.of("There are no NPCs in front to eliminate."), server.run("/cbn removefront"));

            // From z 4, 3.5 blocks away and facing it, the NPC is removed from the world and the
            // registry.
            server.run("tp 0.5 64 4 180 0");
            assertEquals(List.of("NPC delete: " + uuid), server.run("/cbn removefront"));
            assertTrue(server.npcs().isEmpty());
            assertEquals(0, TestServer.registry().size());
        }
    }

    @Test
    void debugNeedsAPlayerWithPermissionAndTakesOnOrOff() throws Exception {
        try (TestServer server = new TestServer()) {
            assertEquals(List.of(PREFIX + "This command can only be used in game."), server.run("cbn debug on"));
            // Without cobblebetternpc.debug the player is refused.
            assertEquals(List.of(PREFIX + "You do not have permission to reload."), server.run("/cbn debug on"));
            server.grant("cobblebetternpc.debug");
            assertEquals(List.of(PREFIX + "Debug mode ENABLED."), server.run("/cbn debug on"));
            assertTrue(CobbleBetterNPC.DEBUG_MODE);
            // on and off match in any case; any other word prints the usage.
            assertEquals(List.of(PREFIX + "Debug mode DISABLED."), server.run("/cbn debug OFF"));
            assertFalse(CobbleBetterNPC.DEBUG_MODE);
            assertEquals(List.of(PREFIX + "Usage: /cobblebetternpc debug on/off"), server.run("/cbn debug maybe"));
        }
    }

    @Test
    void dialogueOpensForThePlayerOrANamedOne() throws Exception {
        // The &a code in the name is dropped from the printed speaker name.
        TestServer.write("Dialogues/town/greeting.json", "{\"name\": \"&aGuide\", \"dialogue\": [\"[page1] npc: Hello\"]}");
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            // Without a namespace the id gets cobblebetternpc, and without a player name the
            // caller is the target.
            assertEquals(List.of("[dialogue] Guide", "  Hello", PREFIX + "Open dialogue for Steve: cobblebetternpc:town/greeting"),
                    server.run("/cbn dialogue \"town/greeting\""));
            assertEquals(List.of("[dialogue] Guide", "  Hello", PREFIX + "Open dialogue for Steve: cobblebetternpc:town/greeting"),
                    server.run("cbn dialogue \"cobblebetternpc:town/greeting\" steve"));

            assertEquals(List.of(PREFIX + "This command can only be used in game."), server.run("cbn dialogue \"town/greeting\""));
            assertEquals(List.of(PREFIX + "Player not found: Alex"), server.run("cbn dialogue \"town/greeting\" Alex"));
            assertEquals(List.of(PREFIX + "Dialogue not found: cobblebetternpc:nope"), server.run("/cbn dialogue nope"));
        }
    }

    @Test
    void createExampleWritesNumberedFilesThatSpawn() throws Exception {
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            // The type matches in any case, and each call takes the next free number, so command
            // then Command give command_001 and command_002. The dialogue and battle examples each
            // write an NPC file and a dialogue file under the same name.
            server.run("/cbn create example command", "/cbn create example Command", "/cbn create example dialogue",
                    "/cbn create example battle");
            for (String file : List.of("NPC/commands/command_001.json", "NPC/commands/command_002.json",
                    "NPC/dialogues/dialogue_001.json", "Dialogues/dialogues/dialogue_001.json",
                    "NPC/battles/battle_001.json", "Dialogues/battles/battle_001.json")) {
                assertTrue(Files.exists(CONFIG.resolve(file)), file);
            }
            assertEquals(List.of("Invalid type! Use command, dialogue or battle."), server.run("/cbn create example shop"));

            // Spawning by the bare file name finds the files inside their subfolders.
            List<String> names = List.of("command_002", "dialogue_001", "battle_001").stream()
                    .map(name -> server.spawn(name).method_5477().getString()).toList();
            assertEquals(List.of("Click Me", "Dialogues", "Battle"), names);
        }
    }

    @Test
    void reloadRespawnsOnlyTheNpcWhoseFileOrDialogueChanged() throws Exception {
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            // The examples are written under one server and spawned under the next; the first
            // reload there reports no changes.
            server.run("/cbn create example command", "/cbn create example dialogue");
        }
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            server.run("tp 5 64 5 45 0");
            NPCEntity command = server.spawn("command_001");
            server.run("tp 9 64 9");
            NPCEntity dialogue = server.spawn("dialogue_001");
            // Reload needs cobblebetternpc.reload, and cobblebetternpc.adm doesn't cover it.
            assertEquals(List.of(PREFIX + "You do not have permission to reload."), server.run("/cbn reload"));
            server.grant("cobblebetternpc.reload");
            assertEquals(List.of(PREFIX + "Reload Completed. (✓ No changes detected in NPCs or dialogues)"), server.run("/cbn reload"));

            Path file = CONFIG.resolve("NPC/commands/command_001.json");
            Files.writeString(file, Files.readString(file).replace("Click Me", "Changed"));
            // Pushing the modified time 5 seconds ahead makes reload see the file as changed
            // however quickly the test runs; one of the two registered NPCs is then respawned.
            file.toFile().setLastModified(System.currentTimeMillis() + 5000);
            // The player moves away so the respawn can be checked to use the NPC's saved place and
            // yaw.
            server.run("tp 0 64 0");
            assertTrue(server.run("/cbn reload").contains(PREFIX + "Reload Completed. (1/2 updated, 1 skipped)"));

            // The respawned NPC is found under the old method_5667 value and keeps 5 64 5 and yaw
            // 45.
            NPCEntity respawned = (NPCEntity) server.player().method_51469().method_14190(command.method_5667());
            assertEquals("Changed", respawned.method_5477().getString());
            assertEquals(List.of(5.0, 64.0, 5.0, 45f), List.of(respawned.method_23317(), respawned.method_23318(),
                    respawned.method_23321(), respawned.method_36454()));
            assertEquals(2, server.npcs().size());
            assertTrue(server.npcs().contains(dialogue));

            // A newer time on the dialogue file alone respawns the NPC that uses it. The command
            // NPC stays the same object, while the dialogue NPC is a new one under the same
            // method_5667 value. The 9000 keeps this time ahead of the earlier 5000.
            CONFIG.resolve("Dialogues/dialogues/dialogue_001.json").toFile().setLastModified(System.currentTimeMillis() + 9000);
            assertTrue(server.run("/cbn reload").contains(PREFIX + "Reload Completed. (1/2 updated, 1 skipped)"));
            assertEquals(respawned, server.player().method_51469().method_14190(command.method_5667()));
            assertNotEquals(dialogue, server.player().method_51469().method_14190(dialogue.method_5667()));
            assertEquals(2, server.npcs().size());
            // Each NPC class stays registered under its id alone, whatever its resourceIdentifier.
            assertEquals(Set.of(id("cobblebetternpc:guide"), id("cobblebetternpc:command_001"), id("cobblebetternpc:dialogues/dialogue_001")),
                    TestServer.npcClasses().keySet());
        }
    }
}
