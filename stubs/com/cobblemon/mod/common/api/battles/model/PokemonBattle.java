// Stand-in for Cobblemon's PokemonBattle: a battle reduced to its actors, its winners and its end.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

public class PokemonBattle {
    private final List<BattleActor> actors;
    private final List<BattleActor> winners = new ArrayList<>();
    private final List<Function1<PokemonBattle, Unit>> onEndHandlers = new ArrayList<>();

    public PokemonBattle(List<BattleActor> actors) {
        this.actors = actors;
    }

    public Iterable<BattleActor> getActors() {
        return actors;
    }

    public List<BattleActor> getWinners() {
        return winners;
    }

    public List<Function1<PokemonBattle, Unit>> getOnEndHandlers() {
        return onEndHandlers;
    }

    /** Sets the winners, then runs each end handler. */
    public void end(List<BattleActor> winners) {
        this.winners.addAll(winners);
        for (Function1<PokemonBattle, Unit> handler : onEndHandlers) handler.invoke(this);
    }
}
