// Stand-in for Cobblemon itself: the player's right click on an NPC and battles against an NPC, as lines of the stand-in server.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.dialogue.Dialogues;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedPostEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.api.npc.NPCPresets;
import com.cobblemon.mod.common.api.npc.configuration.NPCInteractConfiguration;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

import java.util.List;
import java.util.Map;

public final class CobblemonHost {
    private CobblemonHost() {}

    public static void reset() {
        CobblemonEvents.BATTLE_STARTED_POST.clear();
        CobblemonEvents.BATTLE_VICTORY.clear();
        NPCClasses.INSTANCE.reload(Map.of());
        NPCPresets.INSTANCE.reload(Map.of());
        Dialogues.INSTANCE.getDialogues().clear();
    }

    /** interact <npc>: the player's right click; battle <npc> win|lose: a battle of the player against the NPC. */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("interact")
                .then(class_2170.method_9244("npc", StringArgumentType.word()).executes(CobblemonHost::interact)));
        dispatcher.register(class_2170.method_9247("battle")
                .then(class_2170.method_9244("npc", StringArgumentType.word())
                        .then(class_2170.method_9247("win").executes(context -> battle(context, true)))
                        .then(class_2170.method_9247("lose").executes(context -> battle(context, false)))));
    }

    private static int interact(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_9211().getPlayer();
        NPCEntity npc = findNpc(context, player);
        if (npc == null) return 0;
        NPCInteractConfiguration interaction = npc.getNpc() == null ? null : npc.getNpc().getInteraction();
        if (interaction != null) interaction.interact(npc, player);
        return 1;
    }

    private static int battle(CommandContext<class_2168> context, boolean playerWins) {
        class_3222 player = context.getSource().method_9211().getPlayer();
        NPCEntity npc = findNpc(context, player);
        if (npc == null) return 0;
        BattleActor playerActor = new PlayerBattleActor(player);
        BattleActor npcActor = new NPCBattleActor(npc);
        // No turns are played, unlike a Cobblemon battle: the battle is posted as started and then
        // ended at once, with the side the command names as the winner.
        PokemonBattle battle = new PokemonBattle(List.of(playerActor, npcActor));
        CobblemonEvents.BATTLE_STARTED_POST.post(new BattleStartedPostEvent(battle));

        List<BattleActor> winners = List.of(playerWins ? playerActor : npcActor);
        List<BattleActor> losers = List.of(playerWins ? npcActor : playerActor);
        context.getSource().method_9211().print("[battle] " + (playerWins ? player : npc).method_5477().getString()
                + " wins against " + (playerWins ? npc : player).method_5477().getString());
        // Ending first runs the battle's end handlers, so they have run before BATTLE_VICTORY
        // listeners are called.
        battle.end(winners);
        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(winners, losers));
        return 1;
    }

    /** The NPC in the player's world whose UUID is, or starts with, the argument. */
    private static NPCEntity findNpc(CommandContext<class_2168> context, class_3222 player) {
        String uuid = StringArgumentType.getString(context, "npc");
        for (class_1297 entity : player.method_51469().getEntities()) {
            if (entity instanceof NPCEntity npc && npc.method_5845().startsWith(uuid)) return npc;
        }
        context.getSource().method_9211().print("No NPC found: " + uuid);
        return null;
    }
}
