// Stand-in for Cobblemon's NPCPlayerModelType: part of the host, not served here, reduced to what the mod calls.
package com.cobblemon.mod.common.entity.npc;

public enum NPCPlayerModelType {
    DEFAULT
}
