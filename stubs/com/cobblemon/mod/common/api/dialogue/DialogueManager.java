// Stand-in for Cobblemon's DialogueManager: shows a dialogue's first page to the player as printed lines.
package com.cobblemon.mod.common.api.dialogue;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.google.gson.JsonElement;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8824;

public final class DialogueManager {
    public static final DialogueManager INSTANCE = new DialogueManager();

    private DialogueManager() {}

    /**
     * Prints only the first page as chat lines, where Cobblemon opens a dialogue screen that moves
     * through the pages.
     */
    public void startDialogue(class_3222 player, Dialogue dialogue) {
        if (dialogue.pages.isEmpty()) return;
        Dialogue.Page page = dialogue.pages.get(0);
        Dialogue.Speaker speaker = dialogue.speakers.get(page.speaker);
        boolean expression = speaker == null || speaker.name == null
                || speaker.name.isJsonObject() && speaker.name.getAsJsonObject().has("expression");
        String name = expression ? page.speaker : class_8824.fromJson(speaker.name).getString();
        player.method_7353(class_2561.method_43470("[dialogue] " + name), false);
        for (class_2561 line : page.lines) {
            player.method_7353(class_2561.method_43470("  ").method_10852(line), false);
        }
        if (page.input != null && page.input.isJsonObject() && page.input.getAsJsonObject().has("options")) {
            for (JsonElement option : page.input.getAsJsonObject().getAsJsonArray("options")) {
                class_2561 text = class_8824.fromJson(option.getAsJsonObject().get("text"));
                player.method_7353(class_2561.method_43470("  > ").method_10852(text), false);
            }
        }
    }

    /**
     * The NPC is ignored here.
     */
    public void startDialogue(class_3222 player, NPCEntity npc, Dialogue dialogue) {
        startDialogue(player, dialogue);
    }
}
