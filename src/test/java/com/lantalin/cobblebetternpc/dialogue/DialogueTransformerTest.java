/*
 * Feeds builder JSON to DialogueTransformer and checks the dialogue JSON it returns. It covers
 * pages from the [id] markers, speakers, option inputs with their actions, auto-continue delays
 * and the quitter page. It also checks which of escapeAction or initializationAction gets set.
 */
package com.lantalin.cobblebetternpc.dialogue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import java.util.List;

import net.minecraft.class_3222;
import net.minecraft.class_8824;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class DialogueTransformerTest {
    /**
     * Lines mark pages with [id] and give a speaker before a colon; "player -> text: page" makes
     * an option, split at the last colon. "auto: close" and "auto: close-quick" end a page, a line
     * with no speaker ("More") joins the current page, and "quitter" builds the escape page. The
     * actions listed for yes-page are attached to the option leading there.
     */
    private static final String BUILDER = "{\"name\": \"&aGuide\", \"dialogue\": ["
            + "\"[page1] npc: Hi <player>\", \"player -> &bYes: sure: yes-page\", \"player -> No: no-page\", \"auto: close\","
            + "\"[yes-page] npc: Great\", \"auto: close\", \"[no-page] player: Bye\", \"More\", \"auto: close-quick\","
            + "\"quitter: See you\"],"
            + "\"actions\": {\"yes-page\": [\"set_page('yes-page')\", \"run_command('give ' + <player> + ' x')\", \"q.npc.start_battle(q.player)\"]}}";

    private static JsonObject transform(String builder) {
        return DialogueTransformer.transform(JsonParser.parseString(builder)).getAsJsonObject();
    }

    private static String text(JsonElement json) {
        // Compares only the plain string of a text JSON, so color codes and formatting don't
        // count.
        return class_8824.fromJson(json).getString();
    }

    @Test
    void linesBecomePagesWithSpeakersOptionsAutoInputsAndTheQuitter() {
        JsonObject dialogue = transform(BUILDER);
        assertEquals("q.dialogue.set_page('quitter')", dialogue.get("escapeAction").getAsString());
        assertFalse(dialogue.has("initializationAction"));
        JsonObject speakers = dialogue.getAsJsonObject("speakers");
        assertEquals("Guide", text(speakers.getAsJsonObject("npc").get("name")));
        // &a turns into the color green on the first extra part.
        assertEquals("green", speakers.getAsJsonObject("npc").getAsJsonObject("name").getAsJsonArray("extra").get(0).getAsJsonObject().get("color").getAsString());
        assertEquals("q.player.username", speakers.getAsJsonObject("player").getAsJsonObject("name").get("expression").getAsString());

        JsonArray pages = dialogue.getAsJsonArray("pages");
        assertEquals(List.of("page1", "yes-page", "no-page", "quitter"),
                pages.asList().stream().map(page -> page.getAsJsonObject().get("id").getAsString()).toList());

        JsonObject first = pages.get(0).getAsJsonObject();
        assertEquals("npc", first.get("speaker").getAsString());
        // transform leaves <player> as written in lines; only transformForPlayer fills it in.
        assertEquals("Hi <player>", text(first.getAsJsonArray("lines").get(0)));
        JsonObject input = first.getAsJsonObject("input");
        assertEquals("option", input.get("type").getAsString());
        JsonObject yes = input.getAsJsonArray("options").get(0).getAsJsonObject();
        assertEquals("Yes: sure", text(yes.get("text")));
        // Each action gains q. and a semicolon, <player> becomes q.player.username, and
        // start_battle is preceded by q.dialogue.close().
        assertEquals(JsonParser.parseString("[\"q.dialogue.set_page('yes-page');\", \"q.run_command('give ' + q.player.username + ' x');\","
                + " \"q.dialogue.close(); q.npc.start_battle(q.player);\"]"), yes.get("action"));
        assertEquals(JsonParser.parseString("[\"q.dialogue.set_page('no-page');\"]"),
                input.getAsJsonArray("options").get(1).getAsJsonObject().get("action"));

        JsonObject yesPage = pages.get(1).getAsJsonObject().getAsJsonObject("input");
        // auto: close gives a delay of 15, close-quick one of 5.
        assertEquals(List.of("auto-continue", 15), List.of(yesPage.get("type").getAsString(), yesPage.get("delay").getAsInt()));
        JsonObject noPage = pages.get(2).getAsJsonObject();
        assertEquals("player", noPage.get("speaker").getAsString());
        // Bye and the unlabelled More make two lines on no-page.
        assertEquals(2, noPage.getAsJsonArray("lines").size());
        assertEquals(5, noPage.getAsJsonObject("input").get("delay").getAsInt());

        JsonObject quitter = pages.get(3).getAsJsonObject();
        assertEquals("See you", text(quitter.getAsJsonArray("lines").get(0)));
        // The quitter's input is the bare close expression, not an input object.
        assertEquals("q.dialogue.close();", quitter.get("input").getAsString());
    }

    @Test
    void initReplacesTheEscapeWhichClosesWithoutAQuitterAndThePlayerNameIsFilledInForAPlayer() {
        // With init set there is no escapeAction; without init or a quitter the escape only
        // closes. A missing name makes the npc speaker "NPC".
        JsonObject dialogue = transform("{\"init\": \"q.start()\", \"dialogue\": [\"npc: Hello\"]}");
        assertEquals("q.start()", dialogue.get("initializationAction").getAsString());
        assertFalse(dialogue.has("escapeAction"));
        assertEquals("q.dialogue.close();", transform("{\"dialogue\": [\"npc: Hello\"]}").get("escapeAction").getAsString());
        assertEquals("NPC", text(dialogue.getAsJsonObject("speakers").getAsJsonObject("npc").get("name")));

        // For a given player, <player> becomes the name, so "Hi <player>" turns into "Hi Steve".
        JsonObject forSteve = DialogueTransformer.transformForPlayer(JsonParser.parseString(BUILDER), new class_3222(null, "Steve"))
                .getAsJsonObject();
        assertEquals("Hi Steve", text(forSteve.getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonArray("lines").get(0)));
    }
}
