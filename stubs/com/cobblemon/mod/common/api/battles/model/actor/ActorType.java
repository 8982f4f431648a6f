// Stand-in for Cobblemon's ActorType: part of the host, not served here, reduced to what the mod calls.
package com.cobblemon.mod.common.api.battles.model.actor;

public enum ActorType {
    PLAYER,
    NPC
}
