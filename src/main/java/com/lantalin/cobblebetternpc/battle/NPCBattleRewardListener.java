/*
 * Grants configured rewards when a player wins or loses a Cobblemon battle against an NPC that was
 * marked for that player beforehand. On each battle victory event, player winners are matched
 * against NPC losers ("win"), and player losers against NPC winners ("lose"). Rewards come from
 * the "rewards" section of the NPC class's original JSON and are run through RewardExecutor.
 * NPCBattleContext holds the shared per-player mark, which must be set with mark before the battle
 * ends and is removed once a reward path claims it.
 */
package com.lantalin.cobblebetternpc.battle;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.lantalin.cobblebetternpc.npc.NPCClassLoader;
import com.lantalin.cobblelibs.util.rewards.RewardExecutor;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class NPCBattleRewardListener {
    public static void register() {

        // The win loop runs before the lose loop, and both run for every victory event.
        CobblemonEvents.BATTLE_VICTORY.subscribe(event -> {

            // ---- WIN ----
            for (BattleActor winner : event.getWinners()) {
                if (!(winner instanceof PlayerBattleActor playerActor)) continue;

                class_3222 player = playerActor.getEntity();
                // A winning player with no entity is skipped; the other winners and the lose loop
                // still run.
                if (player == null) continue;

                for (BattleActor loser : event.getLosers()) {
                    if (!(loser instanceof NPCBattleActor npcActor)) continue;

                    // consume removes the mark before the id check, so after the first NPC loser,
                    // later NPC losers for the same player find no mark.
                    class_2960 expectedNpc = NPCBattleContext.consume(player);
                    // A missing or different mark skips only this NPC loser; the lose loop below
                    // still runs for this event.
                    if (expectedNpc == null) continue;
                    // The match is by NPC class id, not by entity, so any NPC of the marked class
                    // counts.
                    if (!expectedNpc.equals(npcActor.getNpc().getNpc().getId())) continue;

                    handleRewards(player, npcActor.getNpc(), "win");
                }
            }

            // ---- LOSE ----
            for (BattleActor loser : event.getLosers()) {
                if (!(loser instanceof PlayerBattleActor playerActor)) continue;

                class_3222 player = playerActor.getEntity();
                if (player == null) continue;

                // peek leaves the mark in place, so it survives when no NPC winner matches.
                class_2960 expectedNpc = NPCBattleContext.peek(player);
                if (expectedNpc == null) continue;

                for (BattleActor winner : event.getWinners()) {
                    if (!(winner instanceof NPCBattleActor npcActor)) continue;

                    if (!expectedNpc.equals(npcActor.getNpc().getNpc().getId())) continue;

                    // The mark is removed only on a match.
                    NPCBattleContext.consume(player);
                    handleRewards(player, npcActor.getNpc(), "lose");
                }
            }
        });
    }

    private static void handleRewards(
            class_3222 player,
            NPCEntity npc,
            String key
    ) {
        class_2960 npcId = npc.getNpc().getId();

        // An NPC with no stored JSON, or JSON that is not an object, gets no rewards and no error.
        JsonElement originalJson = NPCClassLoader.getOriginalJson(npcId);
        if (originalJson == null || !originalJson.isJsonObject()) return;

        JsonObject obj = originalJson.getAsJsonObject();
        if (!obj.has("rewards")) return;

        JsonObject rewards = obj.getAsJsonObject("rewards");
        // A missing key, such as a "lose" entry on an NPC that only defines "win", simply grants
        // nothing.
        if (!rewards.has(key)) return;

        List<String> actions =
                rewards.getAsJsonArray(key)
                        .asList()
                        .stream()
                        .map(e -> e.getAsString())
                        .toList();

        // Each action string may use "%npc%", which is replaced by the NPC entity's method_5477
        // text.
        new RewardExecutor(player)
                .execute(actions, Map.of(
                        "%npc%", npc.method_5477().getString()
                ));
    }

    public final class NPCBattleContext {

        /**
         * Holds one entry per player key, so marking again replaces the earlier NPC id.
         */
        private static final Map<UUID, class_2960> CONTEXT =
                new HashMap<>();

        public static void mark(class_3222 player, NPCEntity npc) {
            CONTEXT.put(player.method_5667(), npc.getNpc().getId());
        }

        public static class_2960 peek(class_3222 player) {
            return CONTEXT.get(player.method_5667());
        }

        /**
         * Returns null when the player has no mark.
         */
        public static class_2960 consume(class_3222 player) {
            return CONTEXT.remove(player.method_5667());
        }
    }
}
