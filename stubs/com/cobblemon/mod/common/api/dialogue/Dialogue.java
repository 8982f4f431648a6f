// Stand-in for Cobblemon's Dialogue: its speakers and pages, as Dialogues' reader reads them.
package com.cobblemon.mod.common.api.dialogue;

import com.google.gson.JsonElement;
import net.minecraft.class_2561;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Dialogue {
    Map<String, Speaker> speakers = new LinkedHashMap<>();
    List<Page> pages = new ArrayList<>();

    static class Speaker {
        /** A text, or an expression object that only a client evaluates. */
        JsonElement name;
    }

    static class Page {
        String id;
        String speaker;
        List<class_2561> lines = new ArrayList<>();
        /** A script, or an object such as {"type": "option", "options": [...]}. */
        JsonElement input;
    }
}
