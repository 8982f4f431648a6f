/*
 * Drives NPC battles through the server's battle command and checks the reward lines each result
 * prints. The battle example and a battle_rewards behaviour pay without any mark. The JSON
 * "rewards" field pays only after the player was marked for that NPC. A win or loss against that
 * NPC uses the mark up, as does a win against another NPC, while a loss against another NPC leaves
 * it in place.
 */
package com.lantalin.cobblebetternpc.battle;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.lantalin.cobblebetternpc.TestServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BattleTest {
    /**
     * Only the JSON "rewards" field carries rewards here, and %npc% in the win line shows the
     * filled name in the output.
     */
    private static final String RIVAL = "{\"id\": \"cobblebetternpc:rival\", \"type\": \"battle\", \"names\": [\"Rival\"],"
            + " \"rewards\": {\"win\": [\"[message] json win %npc%\"], \"lose\": [\"[message] json lose\"]}}";

    @BeforeEach
    void emptyServerFolder() throws Exception {
        // Each test starts from an empty folder, so only its own files and the created examples
        // exist.
        TestServer.wipe();
    }

    /**
     * The battle line comes first, then any reward lines; run returns only what this call printed.
     */
    private static List<String> battle(TestServer server, NPCEntity npc, String result) {
        return server.run("battle " + npc.method_5845() + " " + result);
    }

    @Test
    void theBattleExamplePaysItsWinAndLoseRewards() throws Exception {
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            server.run("/cbn create example battle");
            NPCEntity npc = server.spawn("battle_001");

            List<String> won = battle(server, npc, "win");
            assertEquals(List.of("[battle] Steve wins against Battle", "You won the battle!", "[title] VICTORY! | You defeated the opponent",
                    "[sound] minecraft:entity.player.levelup", "[console] give Steve minecraft:diamond 1"), won.subList(0, 5));
            // A random pick of three items follows the fixed five lines, so it is matched by
            // pattern instead of position.
            assertTrue(won.stream().anyMatch(line -> line.matches("\\[console] give Steve minecraft:(gold_ingot|iron_ingot|redstone) 1")));

            List<String> lost = battle(server, npc, "lose");
            assertEquals(List.of("[battle] Battle wins against Steve", "You lost the battle", "[title] DEFEAT | Better luck next time",
                    "[sound] minecraft:entity.villager.no"), lost.subList(0, 4));
            // The closing message is one of three picked at random, and the coal comes later from
            // a delayed action, so it is awaited instead of read from this call's lines.
            assertTrue(List.of("Keep training!", "You will win next time", "Don't give up").contains(lost.get(lost.size() - 1)));
            server.awaitLine("[console] give Steve minecraft:coal 2");
        }
    }

    @Test
    void onlyTheFirstBattleRewardsBehaviourPaysWithItsPlaceholdersFilled() throws Exception {
        // Only the first of the two battle_rewards behaviours pays, so "second" never shows; its
        // placeholders become the player name, the player's method_5845 string, the NPC name and
        // the result.
        TestServer.write("NPC/champ.json", "{\"id\": \"cobblebetternpc:champ\", \"type\": \"battle\", \"names\": [\"Champ\"], \"behaviours\": ["
                + "{\"type\": \"cobblebetternpc:battle_rewards\", \"winRewards\": [\"[message] %player% %uuid% %npc% %result%\"],"
                + " \"loseRewards\": [\"[message] lost %result%\"]},"
                + "{\"type\": \"cobblebetternpc:battle_rewards\", \"winRewards\": [\"[message] second\"]}]}");
        TestServer.write("NPC/rival.json", RIVAL);
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            NPCEntity champ = server.spawn("champ");
            NPCEntity plain = server.spawn("rival");

            // For a win, "%player% %uuid% %npc% %result%" becomes Steve, the player's method_5845
            // string, Champ and win.
            assertEquals(List.of("[battle] Steve wins against Champ", "Steve " + server.player().method_5845() + " Champ win"),
                    battle(server, champ, "win"));
            assertEquals(List.of("[battle] Champ wins against Steve", "lost lose"), battle(server, champ, "lose"));
            // Rival has no behaviour and the player has no mark, so its JSON rewards stay unpaid.
            assertEquals(List.of("[battle] Steve wins against Rival"), battle(server, plain, "win"));
        }
    }

    @Test
    void aMarkedPlayerGetsTheJsonRewardsOnceAndAnUnmarkedOneNothing() throws Exception {
        TestServer.write("NPC/rival.json", RIVAL);
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            NPCEntity rival = server.spawn("rival");
            assertEquals(List.of("[battle] Steve wins against Rival"), battle(server, rival, "win"));

            // The mark makes the next battle against Rival pay once; the battle after it pays
            // nothing again.
            NPCBattleRewardListener.NPCBattleContext.mark(server.player(), rival);
            assertEquals(List.of("[battle] Steve wins against Rival", "json win Rival"), battle(server, rival, "win"));
            assertEquals(List.of("[battle] Steve wins against Rival"), battle(server, rival, "win"));

            NPCBattleRewardListener.NPCBattleContext.mark(server.player(), rival);
            assertEquals(List.of("[battle] Rival wins against Steve", "json lose"), battle(server, rival, "lose"));
            assertEquals(List.of("[battle] Rival wins against Steve"), battle(server, rival, "lose"));
        }
    }

    @Test
    void theMarkIsUsedUpByAWinAgainstAnotherNpcButNotByALoss() throws Exception {
        TestServer.write("NPC/rival.json", RIVAL);
        TestServer.write("NPC/other.json", RIVAL.replace("rival", "other").replace("Rival", "Other"));
        try (TestServer server = new TestServer()) {
            server.grant("cobblebetternpc.adm");
            NPCEntity rival = server.spawn("rival");
            NPCEntity other = server.spawn("other");

            // With the player marked for Rival, the loss against Other keeps the mark. The win
            // against Other uses it up without paying, so the later Rival win pays nothing.
            NPCBattleRewardListener.NPCBattleContext.mark(server.player(), rival);
            assertEquals(List.of("[battle] Other wins against Steve"), battle(server, other, "lose"));
            assertEquals(List.of("[battle] Steve wins against Other"), battle(server, other, "win"));
            assertEquals(List.of("[battle] Steve wins against Rival"), battle(server, rival, "win"));
        }
    }
}
