// Stand-in for Cobblemon's NPCEntity: a plain entity of the stand-in world that takes its class and behaviours.
package com.cobblemon.mod.common.entity.npc;

import com.cobblemon.mod.common.api.ai.BehaviourConfigurationContext;
import com.cobblemon.mod.common.api.ai.config.BehaviourConfig;
import com.cobblemon.mod.common.api.npc.NPCClass;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

import java.net.URI;
import java.nio.file.Path;

public class NPCEntity extends class_1309 {
    private NPCClass npc;
    private URI texture;

    public NPCEntity(class_3218 world) {
        super(world);
    }

    public NPCClass getNpc() {
        return npc;
    }

    /** The entity applies its class's behaviour configs as it gets the class. */
    public void setNpc(NPCClass npc) {
        this.npc = npc;
        for (BehaviourConfig behaviour : npc.getBehaviours()) {
            behaviour.configure(this, new BehaviourConfigurationContext());
        }
    }

    /** The first of its class's names. */
    @Override
    public class_2561 method_5477() {
        return npc == null || npc.getNames().isEmpty() ? class_2561.method_43470("NPC") : npc.getNames().get(0);
    }

    /** setPersistent: the stand-in world never despawns anything */
    public void method_5971() {
    }

    /** Rolls the party at a level; the stand-in's battles need no party. */
    public void initialize(int level) {
    }

    public void loadTexture(URI texture, NPCPlayerModelType modelType) {
        this.texture = texture;
        Path file = Path.of("").toAbsolutePath().relativize(Path.of(texture));
        world.getServer().print("[skin] " + method_5477().getString() + " wears " + file);
    }
}
