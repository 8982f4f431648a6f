// Stand-in for Cobblemon's PlayerBattleActor: part of the host, not served here, reduced to what the mod calls.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import net.minecraft.class_3222;

public class PlayerBattleActor extends BattleActor {
    private final class_3222 entity;

    public PlayerBattleActor(class_3222 entity) {
        this.entity = entity;
    }

    @Override
    public ActorType getType() {
        return ActorType.PLAYER;
    }

    public class_3222 getEntity() {
        return entity;
    }
}
