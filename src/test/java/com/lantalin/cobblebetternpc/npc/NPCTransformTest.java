/*
 * Tests NPCTransform.transform, which rewrites an NPC definition written for this mod into the
 * object the host's NPC class reader takes. Battle NPCs and other NPCs get different fields, the
 * interaction list becomes a permission_dialogue configuration, and a command interaction passes
 * through untouched. Results are compared as parsed JSON, so spacing in the expected strings does
 * not matter.
 */
package com.lantalin.cobblebetternpc.npc;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class NPCTransformTest {

    private static JsonObject transform(String json) {
        return NPCTransform.transform(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void battleNpcsGetBaseScaleAndAPartyPoolFromTheTopLevelCounts() {
        // Each party string becomes a pool entry with weight 10, selectableTimes 1 and
        // levelVariation "10", and the top-level maxPokemon 2 moves into the party object.
        JsonObject npc = transform("{\"type\": \"Battle\", \"maxPokemon\": 2, \"skill\": 3,"
                + " \"party\": [\"pikachu level=5\", \"eevee\"]}");

        assertEquals(1.0, npc.get("baseScale").getAsDouble());
        // Battle NPCs get baseScale 1.0 and no hitbox, while other NPCs get the player hitbox.
        assertFalse(npc.has("hitbox"));
        assertEquals(3, npc.get("skill").getAsInt());
        assertEquals(JsonParser.parseString("{\"type\": \"pool\", \"isStatic\": false, \"minPokemon\": 3, \"maxPokemon\": 2,"
                + " \"pool\": [{\"pokemon\": \"pikachu level=5\", \"weight\": 10, \"selectableTimes\": 1, \"levelVariation\": \"10\"},"
                + " {\"pokemon\": \"eevee\", \"weight\": 10, \"selectableTimes\": 1, \"levelVariation\": \"10\"}]}"), npc.get("party"));
    }

    @Test
    void otherNpcsGetThePlayerHitboxTheDefaultsAndNoParty() {
        // The party is dropped because this NPC is not of type Battle, and the ai list is carried
        // over as behaviours.
        JsonObject npc = transform("{\"names\": [\"Ann\"], \"isMovable\": true, \"party\": [\"eevee\"], \"ai\": [{\"type\": \"x:y\"}]}");

        assertEquals(JsonParser.parseString("{\"resourceIdentifier\": \"cobblebetternpc:unknown_npc\", \"names\": [\"Ann\"],"
                + " \"presets\": [], \"hitbox\": \"player\", \"modelScale\": 0.9375, \"skill\": 50, \"autoHealParty\": true,"
                + " \"randomizePartyOrder\": false, \"isMovable\": true, \"isInvulnerable\": true, \"isLeashable\": false,"
                + " \"allowProjectileHits\": false, \"hideNameTag\": false,"
                + " \"interaction\": {\"type\": \"permission_dialogue\", \"options\": []}, \"behaviours\": [{\"type\": \"x:y\"}]}"), npc);
    }

    @Test
    void dialogueInteractionKeepsEntriesWithADialogueOrFallsBackToTheFirst() {
        // Worked through: the entry without a dialogue is dropped, the string "2" becomes the
        // number 2, the unreadable "soon" becomes 999, and a missing permission becomes an empty
        // string.
        assertEquals(JsonParser.parseString("{\"type\": \"permission_dialogue\", \"options\": ["
                        + "{\"dialogue\": \"a\", \"permission\": \"p\", \"with\": 2}, {\"dialogue\": \"b\", \"permission\": \"\", \"with\": 999}]}"),
                transform("{\"interaction\": [{\"dialogue\": \"a\", \"permission\": \"p\", \"with\": \"2\"},"
                        + " {\"permission\": \"q\"}, {\"dialogue\": \"b\", \"with\": \"soon\"}]}").get("interaction"));

        // With no interaction list, the top-level options are used, and the option, lacking a
        // dialogue, gets cobblebetternpc:default_dialogue.
        assertEquals(JsonParser.parseString("{\"type\": \"permission_dialogue\", \"options\": ["
                        + "{\"dialogue\": \"cobblebetternpc:default_dialogue\", \"permission\": \"q\", \"with\": 4}]}"),
                transform("{\"options\": [{\"permission\": \"q\", \"with\": 4}]}").get("interaction"));
    }

    @Test
    void commandNpcsKeepTheirInteractionAsWritten() {
        String interaction = "{\"type\": \"command\", \"options\": [{\"commands\": [\"say hi\"]}]}";
        assertEquals(JsonParser.parseString(interaction),
                transform("{\"type\": \"command\", \"interaction\": " + interaction + "}").get("interaction"));
    }
}
