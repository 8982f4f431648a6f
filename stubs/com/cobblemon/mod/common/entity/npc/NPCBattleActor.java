// Stand-in for Cobblemon's NPCBattleActor: part of the host, not served here, reduced to what the mod calls.
package com.cobblemon.mod.common.entity.npc;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

public class NPCBattleActor extends BattleActor {
    private final NPCEntity npc;

    public NPCBattleActor(NPCEntity npc) {
        this.npc = npc;
    }

    @Override
    public ActorType getType() {
        return ActorType.NPC;
    }

    public NPCEntity getEntity() {
        return npc;
    }

    public NPCEntity getNpc() {
        return npc;
    }
}
