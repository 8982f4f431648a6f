// Stand-in for Cobblemon's NPCPreset: part of the host, not served here; the mod only registers presets.
package com.cobblemon.mod.common.api.npc;

public class NPCPreset {
}
