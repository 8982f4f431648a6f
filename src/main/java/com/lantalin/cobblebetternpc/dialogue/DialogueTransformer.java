/*
 * Rewrites a compact builder JSON (init, name, faces, gibber, a "dialogue" array of line strings
 * and an "actions" map) into the page-based JSON that the Cobblemon Dialogue Gson reads. transform
 * first builds the two fixed speakers, "player" and "npc". It then makes one pass over the
 * dialogue strings, sorting them into per-page maps: lines, speaker, options and auto-continue. A
 * second pass emits the pages in the order their ids first appeared, followed by an optional
 * "quitter" page. transformForPlayer works on a deep copy: it replaces <player> in the dialogue
 * strings with the given player's name, then runs transform on that copy.
 */
package com.lantalin.cobblebetternpc.dialogue;

import com.lantalin.cobblelibs.util.text.TextUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8824;

public class DialogueTransformer {

    /**
     * Holds an option's display text and its reference. The reference is looked up as a key in
     * "actions"; if no such key exists, it is used as a page id.
     */
    private record OptionData(String text, String actionRef) {}

    /**
     * Supplies the baseline typing effect for a speaker. resolveGibber overlays per-speaker
     * settings on top of it.
     */
    private static JsonObject defaultGibber(boolean allowSkip) {
        JsonObject gibber = new JsonObject();
        gibber.addProperty("step", 2);
        gibber.addProperty("interval", 0.07);
        gibber.addProperty("allowSkip", allowSkip);
        return gibber;
    }

    private static JsonPrimitive transformAction(String action) {
        // Splices the placeholder out of a single-quoted literal: 'Hi <player>' becomes 'Hi ' +
        // q.player.username + ''.
        return new JsonPrimitive(action.replace("<player>", "' + q.player.username + '"));
    }

    /**
     * Copies every key of gibber.<speaker> over the defaults. For example, {"npc": {"interval":
     * 0.1}} yields step 2, interval 0.1 and allowSkip false for the npc.
     */
    private static JsonObject resolveGibber(JsonObject builder, String speaker, boolean allowSkipDefault) {
        JsonObject resolved = defaultGibber(allowSkipDefault);
        if (builder.has("gibber") && builder.get("gibber").isJsonObject()) {
            JsonObject gibberRoot = builder.getAsJsonObject("gibber");
            if (gibberRoot.has(speaker) && gibberRoot.get(speaker).isJsonObject()) {
                JsonObject custom = gibberRoot.getAsJsonObject(speaker);
                for (Map.Entry<String, JsonElement> entry : custom.entrySet()) {
                    resolved.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return resolved;
    }

    /**
     * Hauptmethode – wird sowohl von DialogueLoader (ohne Spieler) als auch von transformForPlayer (mit konkretem Spieler) aufgerufen.
     */
    public static JsonElement transform(JsonElement builderJson) {
        JsonObject builder = builderJson.getAsJsonObject();
        JsonObject dialogue = new JsonObject();

        if (builder.has("init")) {
            // Only one of the two top-level actions is set at this point, so the later check on
            // escapeAction tells whether "init" was absent.
            dialogue.addProperty("initializationAction", builder.get("init").getAsString());
        } else {
            // This points to the "quitter" page, which exists only if a "quitter:" line was given;
            // without one it is replaced below by closing the dialogue.
            dialogue.addProperty("escapeAction", "q.dialogue.set_page('quitter')");
        }

        // === Speakers erzeugen ===
        JsonObject speakers = new JsonObject();

        String npcName = builder.has("name") ? builder.get("name").getAsString() : "NPC";
        // This is null when "faces" is absent, hence the null check before it is read.
        JsonObject faces = builder.getAsJsonObject("faces");

        // Spieler-Sprecher
        JsonObject playerSpeaker = new JsonObject();
        // The player speaker is fixed: its face and its name expression come from the query
        // context and cannot be overridden except through gibber.
        playerSpeaker.addProperty("face", "q.player.face();");
        JsonObject playerNameExpr = new JsonObject();
        playerNameExpr.addProperty("type", "expression");
        playerNameExpr.addProperty("expression", "q.player.username");
        playerSpeaker.add("name", playerNameExpr);
        playerSpeaker.add("gibber", resolveGibber(builder, "player", true));
        speakers.add("player", playerSpeaker);

        // NPC-Sprecher
        JsonObject npcSpeaker = new JsonObject();
        class_2561 npcNameText = TextUtils.parseColoredFancyText(npcName);
        npcSpeaker.add("name", textToJson(npcNameText));
        npcSpeaker.addProperty("face", "q.npc.face();");

        if (faces != null && faces.has("npc")) {
            String faceSpec = faces.get("npc").getAsString();

            if (faceSpec.startsWith("player:")) {
                // "player:Steve" yields "Steve", and a name-based UUID is derived from the bytes
                // of "OfflinePlayer:Steve".
                String playerName = faceSpec.substring(7).trim();
                UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes());
                JsonObject faceObj = new JsonObject();
                faceObj.addProperty("type", "player");
                faceObj.addProperty("playerId", uuid.toString());
                npcSpeaker.add("face", faceObj);
            } else if (!faceSpec.equals("q.npc.face();")) {
                JsonObject faceObj = new JsonObject();
                faceObj.addProperty("type", "artificial");
                faceObj.addProperty("modelType", "player");
                faceObj.addProperty("identifier", faceSpec);
                npcSpeaker.add("face", faceObj);
            }
        }

        npcSpeaker.add("gibber", resolveGibber(builder, "npc", false));
        speakers.add("npc", npcSpeaker);
        dialogue.add("speakers", speakers);

        // === Dialogue-Zeilen verarbeiten ===
        JsonArray dialogueLines = builder.getAsJsonArray("dialogue");
        // When "actions" is missing, every option falls through to set_page with its reference.
        JsonObject actions = builder.has("actions") ? builder.getAsJsonObject("actions") : new JsonObject();

        // LinkedHashMap keeps pages in the order their ids first appear, and that order becomes
        // the page order in the output. The other maps are only looked up by id.
        Map<String, List<String>> pageLines = new LinkedHashMap<>();
        Map<String, String> pageSpeakers = new HashMap<>();
        Map<String, List<OptionData>> pageOptions = new HashMap<>();
        Map<String, String> autoActions = new HashMap<>();
        String quitterLine = null;

        // Lines before any [id] prefix go to page1, spoken by the npc.
        String currentId = "page1";
        String currentSpeaker = "npc";

        for (int i = 0; i < dialogueLines.size(); i++) {
            String rawLine = dialogueLines.get(i).getAsString().trim();

            // The quitter and auto prefixes are tested before the option pattern, so a quitter
            // text containing " -> " and ": " is still not read as an option. A later quitter line
            // replaces an earlier one.
            if (rawLine.startsWith("quitter:")) {
                quitterLine = rawLine.substring("quitter:".length()).trim();
            } else if (rawLine.startsWith("auto:")) {
                // This is attached to whichever page is current. A second auto line on the same
                // page replaces the first.
                autoActions.put(currentId, rawLine.substring("auto:".length()).trim());
            } else if (rawLine.contains(" -> ") && rawLine.contains(": ")) {
                String[] parts = rawLine.split(" -> ", 2);
                String pageId = parts[0].trim();
                String rest = parts[1];
                // Splitting on the last ": " lets the option text itself contain colons. For
                // example, "x -> Ask: why?: why" gives the text "Ask: why?" and the reference
                // "why".
                int lastColon = rest.lastIndexOf(": ");
                if (lastColon != -1) {
                    String text = rest.substring(0, lastColon).trim();
                    String targetPage = rest.substring(lastColon + 2).trim();
                    pageOptions.computeIfAbsent(currentId, k -> new ArrayList<>())
                            .add(new OptionData(text, targetPage));
                }
            } else {
                String line = rawLine;
                String idOverride = null;
                // A leading [id] starts or switches to that page. Without a closing bracket, the
                // whole line is kept as text.
                if (line.startsWith("[")) {
                    int endBracket = line.indexOf(']');
                    if (endBracket != -1) {
                        idOverride = line.substring(1, endBracket);
                        line = line.substring(endBracket + 1).trim();
                    }
                }

                String speaker = currentSpeaker;
                String text = line;
                // The text before the first ": " is taken as the speaker. For example, "[greet]
                // npc: Hello" gives page greet, speaker npc and text Hello.
                if (line.contains(": ")) {
                    int idx = line.indexOf(": ");
                    speaker = line.substring(0, idx).trim();
                    text = line.substring(idx + 2).trim();
                }

                // Only an [id] line changes the default speaker for the unprefixed lines after it.
                // A speaker prefix on its own affects just that page's entry.
                if (idOverride != null) {
                    currentId = idOverride;
                    currentSpeaker = speaker;
                }

                // A page has one speaker, so the last line written to the page sets it.
                pageSpeakers.put(currentId, speaker);
                pageLines.computeIfAbsent(currentId, k -> new ArrayList<>()).add(text);
            }
        }

        // === Pages bauen ===
        JsonArray resultPages = new JsonArray();

        for (String pageId : pageLines.keySet()) {
            JsonObject pageObj = new JsonObject();
            pageObj.addProperty("id", pageId);
            pageObj.addProperty("speaker", pageSpeakers.get(pageId));

            JsonArray linesArr = new JsonArray();
            for (String line : pageLines.get(pageId)) {
                class_2561 colored = TextUtils.parseColoredFancyText(line);
                linesArr.add(textToJson(colored));
            }
            pageObj.add("lines", linesArr);

            if (pageOptions.containsKey(pageId)) {
                boolean hasBattleOption = false;

                JsonObject input = new JsonObject();
                input.addProperty("type", "option");
                input.addProperty("vertical", true);

                JsonArray opts = new JsonArray();
                for (OptionData opt : pageOptions.get(pageId)) {
                    JsonObject option = new JsonObject();
                    class_2561 optionText = TextUtils.parseColoredFancyText(opt.text);
                    option.add("text", textToJson(optionText));
                    // The raw, uncoloured option text serves as the option's value.
                    option.addProperty("value", opt.text);

                    JsonArray actionArr = new JsonArray();
                    if (actions.has(opt.actionRef)) {
                        for (JsonElement actEl : actions.getAsJsonArray(opt.actionRef)) {
                            String fixed = normalizeAction(actEl.getAsString());
                            // A battle action is preceded by closing the dialogue, which puts the
                            // close first in the same action string.
                            if (fixed.contains("q.npc.start_battle")) {
                                fixed = "q.dialogue.close(); " + fixed;
                            }
                            actionArr.add(new JsonPrimitive(fixed));
                        }
                    } else {
                        // When no actions key matches, the reference is treated as a page id, so
                        // "fight" becomes q.dialogue.set_page('fight');.
                        actionArr.add(new JsonPrimitive("q.dialogue.set_page('" + opt.actionRef + "');"));
                    }

                    option.add("action", actionArr);
                    opts.add(option);
                }
                input.add("options", opts);

                pageObj.add("input", input);
            }

            // Options take precedence: auto-continue is added only to pages without options. This
            // keeps it from replacing the option input.
            if (autoActions.containsKey(pageId) && !pageOptions.containsKey(pageId)) {
                String autoKey = autoActions.get(pageId);
                JsonObject input = new JsonObject();
                input.addProperty("type", "auto-continue");
                // "close-quick" gives a delay of 5, and any other key gives 15. In both cases the
                // dialogue closes when the delay ends.
                input.addProperty("delay", "close-quick".equals(autoKey) ? 5 : 15);
                input.addProperty("allowSkip", true);

                JsonArray actionArr = new JsonArray();
                actionArr.add(new JsonPrimitive("q.dialogue.close();"));
                input.add("action", actionArr);
                pageObj.add("input", input);
            }

            resultPages.add(pageObj);
        }

        // Quitter page
        if (quitterLine != null) {
            JsonObject quitter = new JsonObject();
            quitter.addProperty("id", "quitter");
            quitter.addProperty("speaker", "npc");
            JsonArray qLines = new JsonArray();
            class_2561 quitterText = TextUtils.parseColoredFancyText(quitterLine);
            qLines.add(textToJson(quitterText));
            quitter.add("lines", qLines);
            // Unlike the other pages, the quitter page's input is a plain expression string rather
            // than an input object.
            quitter.addProperty("input", "q.dialogue.close();");
            quitter.addProperty("escapeAction", "q.dialogue.close();");
            resultPages.add(quitter);
        } else if (dialogue.has("escapeAction")) {
            dialogue.addProperty("escapeAction", "q.dialogue.close();");
        }

        dialogue.add("pages", resultPages);
        return dialogue;
    }

    /**
     * Normalisiert Aktionstexte wie "run_command(...)", "set_page(...)" etc. in Ausdrücke.
     */
    private static String normalizeAction(String raw) {
        // The wrapper forms assume the string ends with ")", which is why one character is cut
        // from the end.
        raw = raw.trim();
        if (raw.startsWith("run_command")) {
            String inside = raw.substring("run_command(".length(), raw.length() - 1);
            String fixedInside = inside.replace("<player>", "q.player.username");
            // For example, run_command('say <player>') becomes q.run_command('say
            // q.player.username');.
            return "q.run_command(" + fixedInside + ");";
        } else if (raw.startsWith("set_page")) {
            String inside = raw.substring("set_page(".length(), raw.length() - 1);
            // For example, set_page('shop') becomes q.dialogue.set_page('shop');.
            return "q.dialogue.set_page(" + inside + ");";
        } else if (raw.equals("close")) {
            return "q.dialogue.close();";
        } else if (raw.startsWith("q.npc.challenge")) {
            return raw + ";";
        }
        // Bereits fertiger Ausdruck oder unbekannt
        return raw + ";";
    }

    private static JsonElement textToJson(class_2561 text) {
        // Encodes the text with the codec into a Gson tree. getOrThrow throws if encoding fails,
        // and loadAll's catch turns that into a logged error for the file.
        return class_8824.field_46597
                .encodeStart(JsonOps.INSTANCE, text)
                .getOrThrow();
    }

    /**
     * Erzeugt einen spielerspezifischen Dialog, indem alle <player>-Platzhalter
     * mit dem Namen des Spielers ersetzt werden.
     */
    public static JsonElement transformForPlayer(JsonElement builderJson, class_3222 player) {
        // Deep Copy, damit das Original-JSON unverändert bleibt
        JsonObject builder = builderJson.getAsJsonObject().deepCopy();

        // 1. Im dialogue-Bereich <player> ersetzen
        if (builder.has("dialogue") && builder.get("dialogue").isJsonArray()) {
            // Only strings in "dialogue" are substituted. The "actions" strings still go through
            // normalizeAction's own <player> handling.
            JsonArray lines = builder.getAsJsonArray("dialogue");
            for (int i = 0; i < lines.size(); i++) {
                String raw = lines.get(i).getAsString();
                if (raw.contains("<player>") && player != null) {
                    // This replacement already covers quitter lines, since they are elements of
                    // the same array.
                    String replaced = raw.replace("<player>", player.method_5477().getString());
                    lines.set(i, new JsonPrimitive(replaced));
                }
            }
        }

        // 2. Auch im quitter-Satz
        if (builder.has("dialogue") && builder.get("dialogue").isJsonArray()) {
            JsonArray lines = builder.getAsJsonArray("dialogue");
            for (int i = 0; i < lines.size(); i++) {
                String raw = lines.get(i).getAsString();
                // A rewritten quitter line is stored with a single space after the prefix, and
                // transform trims it again anyway.
                if (raw.startsWith("quitter:")) {
                    String rest = raw.substring("quitter:".length()).trim();
                    if (rest.contains("<player>") && player != null) {
                        String replaced = rest.replace("<player>", player.method_5477().getString());
                        lines.set(i, new JsonPrimitive("quitter: " + replaced));
                    }
                }
            }
        }

        // Runs the ordinary conversion on the copy, so the caller's JSON is never modified.
        return transform(builder);
    }
}
