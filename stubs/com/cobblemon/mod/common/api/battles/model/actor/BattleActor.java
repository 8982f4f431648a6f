// Stand-in for Cobblemon's BattleActor: part of the host, not served here, reduced to what the mod calls.
package com.cobblemon.mod.common.api.battles.model.actor;

public abstract class BattleActor {
    public abstract ActorType getType();
}
