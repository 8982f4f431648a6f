/*
 * Clicks spawned NPCs through the test server's interact command and checks what each interaction
 * type prints. It covers the command example's once-only reward and command options picked by
 * permission. It also covers dialogues that open only for a registered NPC whose dialogue is
 * loaded, the dialogue chosen by "with" group, and the skin behaviour.
 */
package com.lantalin.cobblebetternpc.interaction;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.lantalin.cobblebetternpc.TestServer;
import com.lantalin.cobblebetternpc.npc.NPCRegistry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InteractionTest {

    @BeforeEach
    void emptyServerFolder() throws Exception {
        TestServer.wipe();
    }

    /**
     * The NPC is picked by the first 8 characters of its method_5845 string.
     */
    private static List<String> click(TestServer server, NPCEntity npc) {
        return server.run("interact " + npc.method_5845().substring(0, 8));
    }

    @Test
    void theCommandExamplePaysItsRewardOnceThenSaysItWasClaimed() throws Exception {
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            server.run("/cbn create example command");
            NPCEntity npc = server.spawn("command_001");

            // The click prints the claim and sets a 30 second cooldown permission at once; the
            // sound, give, title and farewell come later from delayed actions.
            assertEquals(List.of("✨ Daily Reward Claimed! Steve✨",
                    "[console] lp user Steve permission settemp cobblebetternpc.cooldown.npc.rewards true 30s",
                    "[LP] Set cobblebetternpc.cooldown.npc.rewards to true for Steve for a duration of 30s."), click(server, npc));
            server.awaitLine("Come back tomorrow for more rewards!");
            List<String> output = server.output();
            // The delayed lines are cut from the whole output, starting at the sound, because they
            // print after click returns.
            List<String> delayed = output.subList(output.indexOf("[sound] minecraft:entity.player.levelup"), output.size());
            assertEquals(List.of("[sound] minecraft:entity.player.levelup", "[console] give Steve minecraft:diamond 3",
                    "Unknown or incomplete command, see below for error", "give<--[HERE]", "[title] REWARD! | +3 Diamonds",
                    "Come back tomorrow for more rewards!"), delayed);

            // The cooldown permission is still set, so a second click only says the reward was
            // claimed.
            assertEquals(List.of("✨ You already claimed this reward! Steve✨"), click(server, npc));
        }
    }

    @Test
    void theFirstCommandOptionThePlayerMayUseRunsItsLinesAsActions() throws Exception {
        // The first option the player may use wins. vip needs shop.vip, all has an empty
        // permission that anyone passes, and late is never reached. Plain lines run from the
        // console, and [message] lines reach the player with %npc% filled.
        TestServer.write("NPC/clerk.json", "{\"id\": \"cobblebetternpc:clerk\", \"type\": \"command\", \"names\": [\"Clerk\"],"
                + " \"interaction\": {\"type\": \"command\", \"options\": ["
                + "{\"name\": \"vip\", \"permission\": \"shop.vip\", \"commands\": [\"tp 1 64 1\"]},"
                + "{\"name\": \"all\", \"permission\": \"\", \"commands\": [\"tp 4 64 4\", \"[message] Hello from %npc%\"]},"
                + "{\"name\": \"late\", \"permission\": \"\", \"commands\": [\"[message] never\"]}]}}");
        // Its only option needs shop.gold, which is never granted.
        TestServer.write("NPC/locked.json", "{\"id\": \"cobblebetternpc:locked\", \"type\": \"command\", \"interaction\": "
                + "{\"type\": \"command\", \"options\": [{\"permission\": \"shop.gold\", \"commands\": [\"[message] gold\"]}]}}");
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            NPCEntity clerk = server.spawn("clerk");
            NPCEntity locked = server.spawn("locked");

            assertEquals(List.of("[console] tp 4 64 4", "Teleported Steve to 4.0, 64.0, 4.0 facing 0.0 / 0.0", "Hello from Clerk"),
                    click(server, clerk));
            server.grant("shop.vip");
            assertEquals("[console] tp 1 64 1", click(server, clerk).get(0));
            // With no usable option the click prints nothing.
            assertEquals(List.of(), click(server, locked));
        }
    }

    @Test
    void theDialogueExampleOpensOnlyForARegisteredAndLoadedNpc() throws Exception {
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            // Example files written under one server are loaded by the next at start.
            server.run("/cbn create example dialogue");
        }
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            NPCEntity npc = server.spawn("dialogue_001");
            assertEquals(List.of("[dialogue] Dialogue", "  Hello, welcome to the example of the Steve dialogue type NPC!"),
                    click(server, npc));

            // The entity stays in the world, but without a registry entry the click opens nothing.
            NPCRegistry.removeNPC(npc.method_5845());
            assertEquals(List.of(), click(server, npc));

            // A dialogue example created after start isn't loaded, so its NPC spawns but opens
            // nothing.
            server.run("/cbn create example dialogue");
            assertEquals(List.of(), click(server, server.spawn("dialogue_002")));
        }
    }

    @Test
    void theLowestWithGroupHoldingAnOptionThePlayerMayUseDecides() throws Exception {
        for (String name : List.of("vip", "open", "late")) {
            TestServer.write("Dialogues/d/" + name + ".json", "{\"dialogue\": [\"npc: " + name + "\"]}");
        }
        // For door, vip is group 1 but needs door.vip, open is group 2 given as " 2 ", and late
        // has no group. For gate, late has the group "soon" and open is group 5 behind gate.key.
        TestServer.write("NPC/door.json", "{\"id\": \"cobblebetternpc:door\", \"interaction\": ["
                + "{\"dialogue\": \"cobblebetternpc:d/vip\", \"permission\": \"door.vip\", \"with\": 1},"
                + "{\"dialogue\": \"cobblebetternpc:d/open\", \"with\": \" 2 \"}, {\"dialogue\": \"cobblebetternpc:d/late\"}]}");
        TestServer.write("NPC/gate.json", "{\"id\": \"cobblebetternpc:gate\", \"interaction\": ["
                + "{\"dialogue\": \"cobblebetternpc:d/late\", \"with\": \"soon\"},"
                + "{\"dialogue\": \"cobblebetternpc:d/open\", \"permission\": \"gate.key\", \"with\": 5}]}");
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            NPCEntity door = server.spawn("door");
            NPCEntity gate = server.spawn("gate");

            // Without the permissions, door opens group 2 and gate opens late; get(1) skips the
            // [dialogue] header line.
            assertEquals("  open", click(server, door).get(1));
            assertEquals("  late", click(server, gate).get(1));
            server.grant("door.vip", "gate.key");
            // With both permissions, group 1 wins for door and group 5 is taken over "soon" for
            // gate.
            assertEquals("  vip", click(server, door).get(1));
            assertEquals("  open", click(server, gate).get(1));
        }
    }

    @Test
    void theSkinTextureBehaviourGivesTheNpcItsSkin() throws Exception {
        TestServer.write("NPC/ghost.json", "{\"id\": \"cobblebetternpc:ghost\", \"names\": [\"Ghost\"], \"behaviours\": ["
                + "{\"type\": \"cobblebetternpc:skin_texture\", \"skin_name\": \"nobody\"}]}");
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            server.run("/cbn create example command");
            server.spawn("command_001");
            // The example NPC's skin is applied in the background, so its line is awaited.
            server.awaitLine("[skin] Click Me wears config/CobbleBetterNPC/skins/leaders/brock.png");

            ByteArrayOutputStream log = new ByteArrayOutputStream();
            PrintStream err = System.err;
            // The missing skin is reported on stderr, so stderr is captured around both the spawn
            // and the stop.
            System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
            try {
                server.spawn("ghost");
                server.close();
            } finally {
                System.setErr(err);
            }
            assertTrue(log.toString(StandardCharsets.UTF_8).contains("Skin not found: nobody"));
            // A skin that isn't found leaves Ghost without any [skin] line.
            assertTrue(server.output().stream().noneMatch(line -> line.startsWith("[skin] Ghost")));
        }
    }
}
