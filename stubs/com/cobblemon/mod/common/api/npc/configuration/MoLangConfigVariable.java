// Stand-in for Cobblemon's MoLangConfigVariable: part of the host, not served here, reduced to what the mod calls.
package com.cobblemon.mod.common.api.npc.configuration;

import net.minecraft.class_2561;

public record MoLangConfigVariable(String variableName, class_2561 category, class_2561 displayName,
                                   class_2561 description, MoLangVariableType type, String defaultValue) {
    public enum MoLangVariableType {
        TEXT
    }
}
