/*
 * Turns NPC battle outcomes into reward commands. Once init has run, every battle start is checked
 * for an NPC actor and a player actor. If it has both, an end handler is attached that decides
 * whether that player won. It then reads the matching win or lose list from the NPC class's
 * BattleRewardBehaviourConfig and hands it to RewardExecutor with placeholder values. The only
 * shared state is the once-only flag.
 */
package com.lantalin.cobblebetternpc.battle;

import com.cobblemon.mod.common.api.ai.config.BehaviourConfig;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.lantalin.cobblebetternpc.CobbleBetterNPC;
import com.lantalin.cobblebetternpc.behaviour.BattleRewardBehaviourConfig;
import com.lantalin.cobblelibs.util.rewards.RewardExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3222;

public final class BattleRewardManager {

    private BattleRewardManager() {}

    /**
     * Guards init, since a second subscription would run the rewards twice for each battle.
     */
    private static boolean INITIALIZED = false;

    public static void init() {
        if (INITIALIZED) return;
        INITIALIZED = true;

        CobblemonEvents.BATTLE_STARTED_POST.subscribe(event -> {
            PokemonBattle battle = event.getBattle();
            NPCEntity npc = findNpc(battle);
            class_3222 player = findPlayer(battle);
            // Battles with no NPC actor or no player actor, for example between two players, get
            // no end handler and no rewards.
            if (npc == null || player == null) return;

            // The NPC and player found at battle start are captured and used when the battle ends.
            // The return null only satisfies the handler's functional return type.
            battle.getOnEndHandlers().add(endedBattle -> {
                boolean playerWon = didPlayerWin(endedBattle, player);
                executeRewards(npc, player, playerWon);
                return null;
            });
        });
    }

    /**
     * Returns the first actor that is both typed NPC and an NPCBattleActor, or null if there is
     * none.
     */
    private static NPCEntity findNpc(PokemonBattle battle) {
        for (BattleActor actor : battle.getActors()) {
            if (actor.getType() == ActorType.NPC && actor instanceof NPCBattleActor npcActor) {
                return npcActor.getEntity();
            }
        }
        return null;
    }

    private static class_3222 findPlayer(PokemonBattle battle) {
        for (BattleActor actor : battle.getActors()) {
            if (actor.getType() == ActorType.PLAYER && actor instanceof PlayerBattleActor playerActor) {
                return playerActor.getEntity();
            }
        }
        return null;
    }

    /**
     * Only the first player actor among the winners is compared. With winners [A, B] and player B
     * the result is false. With no winning player, as when the NPC wins, the result is also false.
     */
    private static boolean didPlayerWin(PokemonBattle battle, class_3222 player) {
        for (BattleActor winner : battle.getWinners()) {
            if (winner instanceof PlayerBattleActor p) {
                return p.getEntity() == player;
            }
        }
        return false;
    }

    /**
     * An empty list returns before a RewardExecutor is built. Any exception is logged here instead
     * of escaping into the battle's end handling.
     */
    private static void executeRewards(NPCEntity npc, class_3222 player, boolean win) {
        try {
            List<String> rewards = readRewardsFromBehaviour(npc, win);
            if (rewards.isEmpty()) return;

            RewardExecutor executor = new RewardExecutor(player);
            // The placeholders are filled per player. For example, a reward "say %player%
            // %result%" for a losing player named Steve gets Steve and lose.
            executor.execute(rewards, Map.of(
                    "%player%", player.method_5477().getString(),
                    "%uuid%", player.method_5845(),
                    "%npc%", npc.method_5477().getString(),
                    "%result%", win ? "win" : "lose"
            ));
        } catch (Exception e) {
            CobbleBetterNPC.LOGGER.error("Battle reward error", e);
        }
    }

    /**
     * Builds a fresh list, so the config's own lists are never handed out. A missing NPC class or
     * behaviour list gives an empty result. Only the first BattleRewardBehaviourConfig counts. A
     * null reward list makes addAll throw, which is caught and leaves the result empty.
     */
    private static List<String> readRewardsFromBehaviour(NPCEntity npc, boolean win) {
        List<String> rewards = new ArrayList<>();
        try {
            NPCClass npcClass = npc.getNpc();
            if (npcClass == null || npcClass.getBehaviours() == null) return rewards;

            for (BehaviourConfig config : npcClass.getBehaviours()) {
                if (config instanceof BattleRewardBehaviourConfig rewardConfig) {
                    rewards.addAll(win ? rewardConfig.getWinRewards() : rewardConfig.getLoseRewards());
                    break;
                }
            }
        } catch (Exception e) {
            CobbleBetterNPC.LOGGER.warn("Error reading rewards from NPC behaviour", e);
        }
        return rewards;
    }
}
