/*
 * Converts a compact NPC description into a fuller JSON layout: it copies identity, names and
 * presets, adds type-specific scale fields, fills a fixed set of flags with defaults, and builds
 * interaction, party and behaviour sections. The type key, matched without regard to case and
 * defaulting to dialogue, picks the branches. Battle gets baseScale and a party pool, command
 * passes its interaction through as is, and every other type gets a permission_dialogue built from
 * its interaction or options entries. transform runs the same conversion with no player.
 */
package com.lantalin.cobblebetternpc.npc;

import com.lantalin.cobblebetternpc.interaction.DialogueInteraction;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

public class NPCTransform {

    public static JsonObject transform(JsonObject input) {
        return transformForPlayer(input, null);
    }

    public static JsonObject transformForPlayer(JsonObject input, class_3222 player) {
        JsonObject npc = new JsonObject();

        String type = getString(input, "type", "dialogue");

        // ID risorsa
        String resourceIdentifier = getString(input, "resourceIdentifier", "cobblebetternpc:unknown_npc");
        // The stored value is the toString of what class_2960.method_12829 returns, not the raw
        // input string.
        class_2960 id = class_2960.method_12829(resourceIdentifier);
        npc.addProperty("resourceIdentifier", id.toString());

        // getAsJsonArray throws a ClassCastException if names or presets is present but not an
        // array.
        npc.add("names", input.has("names") ? input.getAsJsonArray("names") : new JsonArray());

        if (input.has("presets")) {
            npc.add("presets", input.getAsJsonArray("presets"));
        } else {
            npc.add("presets", new JsonArray());
        }

        // Scala per tipo
        if (type.equalsIgnoreCase("battle")) {
            npc.addProperty("baseScale", 1.0);
        } else {
            npc.addProperty("hitbox", "player");
            npc.addProperty("modelScale", 0.9375);
        }

        // defaults
        addDefaultIfAbsent(input, npc, "skill", 50);
        addDefaultIfAbsent(input, npc, "autoHealParty", true);
        addDefaultIfAbsent(input, npc, "randomizePartyOrder", false);
        addDefaultIfAbsent(input, npc, "isMovable", false);
        addDefaultIfAbsent(input, npc, "isInvulnerable", true);
        addDefaultIfAbsent(input, npc, "isLeashable", false);
        addDefaultIfAbsent(input, npc, "allowProjectileHits", false);
        addDefaultIfAbsent(input, npc, "hideNameTag", false);

        // Interaction
        if (type.equalsIgnoreCase("command")) {
            if (input.has("interaction")) {
                npc.add("interaction", input.get("interaction"));
            } else {
                npc.add("interaction", new JsonArray());
            }
        } else {
            // interaction wins over options when both exist, and the chosen value must be an
            // array.
            JsonArray interactions = input.has("interaction")
                    ? input.getAsJsonArray("interaction")
                    : (input.has("options") ? input.getAsJsonArray("options") : new JsonArray());

            npc.add("interaction", buildInteractionForPlayer(interactions, player));
        }

        // Party
        if (type.equalsIgnoreCase("battle") && input.has("party")) {
            npc.add("party", buildParty(input));
        }

        // Behaviours / ai
        if (input.has("behaviours") && input.get("behaviours").isJsonArray()) {
            npc.add("behaviours", input.getAsJsonArray("behaviours").deepCopy());
        } else if (input.has("ai") && input.get("ai").isJsonArray()) {
            npc.add("behaviours", input.getAsJsonArray("ai").deepCopy());
        }

        return npc;
    }

    /**
     * Each party element must be a plain string and becomes a pool entry with weight 10,
     * selectableTimes 1 and levelVariation as the string "10"; minPokemon and maxPokemon default
     * to 3.
     */
    private static JsonObject buildParty(JsonObject input) {
        JsonObject party = new JsonObject();
        party.addProperty("type", "pool");
        party.addProperty("isStatic", false);
        party.addProperty("minPokemon", getInt(input, "minPokemon", 3));
        party.addProperty("maxPokemon", getInt(input, "maxPokemon", 3));

        JsonArray poolArray = new JsonArray();
        JsonArray pokemonList = input.getAsJsonArray("party");
        for (JsonElement el : pokemonList) {
            String pkm = el.getAsString();
            JsonObject poke = new JsonObject();
            poke.addProperty("pokemon", pkm);
            poke.addProperty("weight", 10);
            poke.addProperty("selectableTimes", 1);
            poke.addProperty("levelVariation", "10");
            poolArray.add(poke);
        }

        party.add("pool", poolArray);
        return party;
    }

    private static JsonObject buildInteractionForPlayer(JsonArray interactions, class_3222 player) {
        JsonObject result = new JsonObject();
        result.addProperty("type", "permission_dialogue");

        JsonArray optionsArray = new JsonArray();

        // Each element must be a JSON object; an entry whose dialogue is missing or empty is
        // dropped.
        for (JsonElement el : interactions) {
            JsonObject entry = el.getAsJsonObject();

            String dialogue = getString(entry, "dialogue", "");
            String permission = getString(entry, "permission", "");
            // 999 is the default "with" when the entry lacks one or it is not a number.
            int with = DialogueInteraction.parseWith(entry);

            if (!dialogue.isEmpty()) {
                JsonObject opt = new JsonObject();
                opt.addProperty("dialogue", dialogue);
                opt.addProperty("permission", permission);
                opt.addProperty("with", with);
                optionsArray.add(opt);
            }
        }

        // fallback
        if (optionsArray.size() == 0 && interactions.size() > 0) {
            JsonObject fallback = interactions.get(0).getAsJsonObject();
            JsonObject opt = new JsonObject();
            // An empty dialogue counts as missing here too, as in the drop rule above.
            String fallbackDialogue = getString(fallback, "dialogue", "");
            opt.addProperty("dialogue", fallbackDialogue.isEmpty() ? "cobblebetternpc:default_dialogue" : fallbackDialogue);
            opt.addProperty("permission", getString(fallback, "permission", ""));
            opt.addProperty("with", DialogueInteraction.parseWith(fallback));
            optionsArray.add(opt);
        }

        result.add("options", optionsArray);
        return result;
    }


    private static void addDefaultIfAbsent(JsonObject input, JsonObject output, String key, boolean value) {
        if (input.has(key))
            output.addProperty(key, input.get(key).getAsBoolean());
        else
            output.addProperty(key, value);
    }

    private static void addDefaultIfAbsent(JsonObject input, JsonObject output, String key, int value) {
        if (input.has(key))
            output.addProperty(key, input.get(key).getAsInt());
        else
            output.addProperty(key, value);
    }

    /**
     * A present key is read with getAsString, so an explicit JSON null there throws instead of
     * falling back to def.
     */
    private static String getString(JsonObject obj, String key, String def) {
        return obj.has(key) ? obj.get(key).getAsString() : def;
    }

    private static int getInt(JsonObject obj, String key, int def) {
        return obj.has(key) ? obj.get(key).getAsInt() : def;
    }
}
