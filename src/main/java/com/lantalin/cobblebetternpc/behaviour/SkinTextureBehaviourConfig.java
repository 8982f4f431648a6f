/*
 * Gives an NPC a skin from a named PNG file. When the behaviour is configured on an NPCEntity with
 * a non-blank skin_name, SkinLoader resolves the name to a path on a background task. The texture
 * is then loaded with the default player model type. A missing file or any exception is logged as
 * a warning and leaves the texture as it was. getVariables exposes skin_name as one text variable.
 */
package com.lantalin.cobblebetternpc.behaviour;

import com.cobblemon.mod.common.api.ai.BehaviourConfigurationContext;
import com.cobblemon.mod.common.api.ai.config.BehaviourConfig;
import com.cobblemon.mod.common.api.npc.configuration.MoLangConfigVariable;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.npc.NPCPlayerModelType;
import com.lantalin.cobblebetternpc.CobbleBetterNPC;
import com.lantalin.cobblebetternpc.util.SkinLoader;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1309;
import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;

public class SkinTextureBehaviourConfig implements BehaviourConfig {

    /**
     * The field name matches the variable name in getVariables. The default empty string means no
     * skin is loaded until a name is set.
     */
    public String skin_name = "";

    @Override
    public void configure(class_1309 entity, BehaviourConfigurationContext context) {
        // Entities that are not NPCs are ignored.
        if (!(entity instanceof NPCEntity npc)) return;

        if (skin_name == null || skin_name.isBlank()) return;

        // Skin-Loading im Hintergrund
        CompletableFuture.runAsync(() -> {
            try {
                Optional<Path> skinPath = SkinLoader.getSkinPath(skin_name);
                if (skinPath.isPresent()) {
                    // The resolved file path is passed as a URI.
                    npc.loadTexture(skinPath.get().toUri(), NPCPlayerModelType.DEFAULT);
                    if (CobbleBetterNPC.DEBUG_MODE) {
                        CobbleBetterNPC.LOGGER.debug("Loaded skin: {}", skin_name);
                    }
                } else {
                    CobbleBetterNPC.LOGGER.warn("Skin not found: {} (check config/CobbleBetterNPC/skins/)", skin_name);
                }
            } catch (Exception e) {
                CobbleBetterNPC.LOGGER.warn("Failed to load skin: {}", skin_name, e);
            }
        });
    }

    @NotNull
    @Override
    public List<MoLangConfigVariable> getVariables(class_1309 entity, BehaviourConfigurationContext context) {
        // Declares a single text variable whose default matches the field's. As the description's
        // examples show, names are given relative to the skins folder, with subfolders allowed.
        return List.of(
                new MoLangConfigVariable(
                        "skin_name",
                        class_2561.method_43470("Appearance"),
                        class_2561.method_43470("Skin Name"),
                        class_2561.method_43470("Name of PNG file in skins/ folder (e.g. 'ash01' or 'trainer/rookie01')"),
                        MoLangConfigVariable.MoLangVariableType.TEXT,
                        ""
                )
        );
    }
}
