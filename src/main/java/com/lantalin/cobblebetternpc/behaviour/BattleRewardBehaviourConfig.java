/*
 * Behaviour config with no runtime effect on the NPC: it only carries the win and lose reward
 * command lists. BattleRewardManager finds it among the NPC class's behaviours when a battle ends.
 * configure does nothing, and getVariables returns no editable variables.
 */
package com.lantalin.cobblebetternpc.behaviour;

import com.cobblemon.mod.common.api.ai.BehaviourConfigurationContext;
import com.cobblemon.mod.common.api.ai.config.BehaviourConfig;
import com.cobblemon.mod.common.api.npc.configuration.MoLangConfigVariable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;

import org.jetbrains.annotations.NotNull;

public class BattleRewardBehaviourConfig implements BehaviourConfig {

    /**
     * Both lists start empty, so a config that never sets them yields no rewards.
     */
    private List<String> winRewards = new ArrayList<>();
    private List<String> loseRewards = new ArrayList<>();

    public List<String> getWinRewards() {
        return winRewards;
    }

    public List<String> getLoseRewards() {
        return loseRewards;
    }

    /**
     * The given list is stored without a copy, so later changes by the caller show up in the
     * rewards that are read.
     */
    public void setWinRewards(List<String> winRewards) {
        this.winRewards = winRewards;
    }

    public void setLoseRewards(List<String> loseRewards) {
        this.loseRewards = loseRewards;
    }

    @Override
    public void configure(class_1309 entity, BehaviourConfigurationContext context) {
        // No-op
    }

    @NotNull
    @Override
    public List<MoLangConfigVariable> getVariables(class_1309 npcEntity, BehaviourConfigurationContext ctx) {
        // An empty list means this behaviour offers no variables to edit.
        return List.of();
    }
}
