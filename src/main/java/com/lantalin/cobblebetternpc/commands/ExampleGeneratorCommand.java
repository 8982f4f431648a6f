/*
 * Generates sample NPC definition files under config/CobbleBetterNPC in response to a command. For
 * the dialogue and battle types it also writes a paired dialogue file. createExample checks that
 * the source is a player holding the admin permission, then dispatches on the lower-cased type to
 * one generator and reports the outcome back. Each generator takes the next free number from its
 * NPC folder through nextAvailableNumber, builds the JSON tree by hand and passes it to
 * writeJsonToFile, which serializes it through the shared GSON instance.
 */
package com.lantalin.cobblebetternpc.commands;

import com.lantalin.cobblelibs.permissions.LPUser;
import com.lantalin.cobblelibs.util.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.context.CommandContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

public class ExampleGeneratorCommand {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Builds a fresh object on each call, so the dialogue and battle files never share one tree.
     * Only the npc block carries allowSkip; the player block has just step and interval.
     */
    private static JsonObject createGibber() {
        JsonObject gibber = new JsonObject();

        JsonObject npc = new JsonObject();
        npc.addProperty("step", 3);
        npc.addProperty("interval", 0.02);
        npc.addProperty("allowSkip", true);

        JsonObject player = new JsonObject();
        player.addProperty("step", 3);
        player.addProperty("interval", 0.02);

        gibber.add("npc", npc);
        gibber.add("player", player);

        return gibber;
    }



    /**
     * Returns 1 only after a generator ran. Every refusal (not a player, missing permission,
     * unknown type) sends a red message and returns 0 before any folder or file is touched.
     */
    public static int createExample(CommandContext<class_2168> context, String type) {
        class_3222 player;

        try {
            // If method_44023 throws, the source cannot be treated as a player. The notice then
            // goes through the source's method_9213 instead of a player message.
            player = context.getSource().method_44023();
        } catch (Exception e) {
            context.getSource().method_9213(TextUtils.parseColoredFancyText("&cThis command can only be used in-game."));
            return 0;
        }

        if (!LPUser.hasPermission(player, "cobblebetternpc.adm")) {
            player.method_7353(TextUtils.parseColoredFancyText("&cYou do not have permission to use this command."), false);
            return 0;
        }
        // The type is lower-cased for matching only, and the success message echoes it as entered.
        // For example, "Battle" runs generateBattleExample and replies "Example Battle created
        // successfully!".
        switch (type.toLowerCase()) {
            case "command":
                generateCommandExample(player);
                break;
            case "dialogue":
                generateDialogueExample(player);
                break;
            case "battle":
                generateBattleExample(player);
                break;
            default:
                player.method_7353(TextUtils.parseColoredFancyText("&cInvalid type! Use command, dialogue or battle."), false);
                return 0;
        }

        // Sent even when a file write failed, because writeJsonToFile catches its IOException and
        // does not report it to this method.
        player.method_7353(TextUtils.parseColoredFancyText("&aExample " + type + " created successfully!"), false);
        return 1;
    }

    // One past the highest number among the folder's <prefix>NNN.json files
    private static int nextAvailableNumber(File folder, String prefix) {
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // listFiles returns null for a missing directory or an I/O error; that case and an empty
        // match both yield 1. The filter checks only prefix and extension, so the middle part may
        // not be numeric.
        File[] files = folder.listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".json"));

        if (files == null || files.length == 0) {
            return 1;
        }

        // Worked example: command_001.json and command_007.json become "001" and "007", then 1 and
        // 7, so the result is 7 + 1 = 8. Gaps are not reused, so 2 through 6 stay free. Names like
        // command_old.json parse to 0 and never raise the maximum. If only such files exist, the
        // result is 0 + 1 = 1.
        return Arrays.stream(files)
                .map(f -> f.getName()
                        .replace(prefix, "")
                        .replace(".json", ""))
                .mapToInt(s -> {
                    try {
                        return Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        // Any suffix that is not a decimal int, including one too large for int,
                        // counts as 0 instead of aborting the stream.
                        return 0;
                    }
                })
                .max()
                .orElse(0) + 1;
    }

    /**
     * Writes a single file, NPC/commands/command_NNN.json; the command type has no paired dialogue
     * file.
     */
    private static void generateCommandExample(class_3222 player) {
        File folder = new File("config/CobbleBetterNPC/NPC/commands");
        folder.mkdirs();

        int number = nextAvailableNumber(folder, "command_");
        // %03d pads to at least three digits but does not cap them. Number 1000 gives
        // command_1000, which nextAvailableNumber still parses, so the sequence continues past
        // 999.
        String id = String.format("cobblebetternpc:command_%03d", number);
        String filename = "command_" + String.format("%03d", number) + ".json";

        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("type","command");
        json.addProperty("resourceIdentifier", "cobblemon:standard");
        // names and presets are written as one-element arrays through GSON.toJsonTree; presets
        // holds a single empty string.
        json.add("names", GSON.toJsonTree(new String[]{"Click Me"}));
        json.add("presets", GSON.toJsonTree(new String[]{""}));

        JsonObject option1 = new JsonObject();
        option1.addProperty("name", "Reward one");
        // This permission node is the same one that option2's second command grants through lp
        // settemp for 30s.
        option1.addProperty("permission", "cobblebetternpc.cooldown.npc.rewards");
        option1.addProperty("with", "1");
        JsonArray commands1 = new JsonArray();
        commands1.add("[message] &c✨ &6You already claimed this reward! %player%&a✨");
        option1.add("commands", commands1);

        JsonObject option2 = new JsonObject();
        option2.addProperty("name", "Reward Two");
        option2.addProperty("permission", "");
        option2.addProperty("with", "2");
        JsonArray commands2 = new JsonArray();
        commands2.add("[message] &a✨ &6Daily Reward Claimed! %player%&a✨");
        commands2.add("[command] lp user %player% permission settemp cobblebetternpc.cooldown.npc.rewards true 30s");
        // The [delay], [sound], [title] and [message] prefixes are stored as plain strings;
        // nothing in this class reads or validates them.
        commands2.add("[delay]5 [sound] minecraft:entity.player.levelup");
        commands2.add("[delay]10 [command] give %player% minecraft:diamond 3");
        commands2.add("[delay]15 [title] &6&lREWARD!|&e+3 Diamonds");
        commands2.add("[delay]25 [message] &7Come back tomorrow for more rewards!");
        option2.add("commands", commands2);

        JsonArray options = new JsonArray();
        options.add(option1);
        options.add(option2);

        // Here the interaction is an object with a type and an options array, unlike the
        // one-element interaction arrays in the dialogue and battle examples.
        JsonObject interaction = new JsonObject();
        interaction.addProperty("type", "command");
        interaction.add("options", options);

        json.add("interaction", interaction);

        // Create and configure behaviours as a JSON array
        JsonArray behaviours = new JsonArray();

        JsonObject applyBehaviours = new JsonObject();
        applyBehaviours.addProperty("type", "cobblemon:apply_behaviours");
        applyBehaviours.add("behaviours", GSON.toJsonTree(new String[]{"cobblemon:looks_at_players", "cobblemon:core"}));

        JsonObject skinTexture = new JsonObject();
        skinTexture.addProperty("type", "cobblebetternpc:skin_texture");
        skinTexture.addProperty("skin_name", "leaders/brock");

        // Order matters only as written: apply_behaviours comes first, skin_texture second.
        behaviours.add(applyBehaviours);
        behaviours.add(skinTexture);

        json.add("behaviours", behaviours);

        // Write to file
        writeJsonToFile(new File(folder, filename), json);
    }

    /**
     * Writes two files that share one number: NPC/dialogues/dialogue_NNN.json and
     * Dialogues/dialogues/dialogue_NNN.json.
     */
    private static void generateDialogueExample(class_3222 player) {
        File npcFolder = new File("config/CobbleBetterNPC/NPC/dialogues");
        npcFolder.mkdirs();

        // The number is derived from the NPC folder alone. A file of the same name already in
        // Dialogues/dialogues is replaced, because FileWriter truncates an existing file.
        int number = nextAvailableNumber(npcFolder, "dialogue_");
        String id = String.format("cobblebetternpc:dialogues/dialogue_%03d", number);
        String npcFilename = "dialogue_" + String.format("%03d", number) + ".json";

        JsonObject npcJson = new JsonObject();
        npcJson.addProperty("id", id);
        npcJson.addProperty("type","dialogue");
        npcJson.addProperty("resourceIdentifier", "cobblemon:standard");
        npcJson.add("names", GSON.toJsonTree(new String[]{"Dialogues"}));
        npcJson.add("presets", GSON.toJsonTree(new String[]{""}));
        npcJson.addProperty("isMovable",false);
        npcJson.addProperty("canDespawn",false);
        npcJson.addProperty("isInvulnerable", true);
        npcJson.addProperty("isLeashable",false);
        npcJson.addProperty("allowProjectileHits",false);
        npcJson.addProperty("hideNameTag",false);

        JsonObject interaction = new JsonObject();
        interaction.addProperty("name", "dialogue one");
        interaction.addProperty("with", "1");
        interaction.addProperty("permission", "");
        // The reference carries the same number and dialogues/ segment as the file written at the
        // end. For example, number 4 gives "cobblebetternpc:dialogues/dialogue_004" here and
        // dialogue_004.json there.
        interaction.addProperty("dialogue", "cobblebetternpc:dialogues/dialogue_" + String.format("%03d", number));

        // The single interaction object is wrapped in a one-element array before it is attached.
        npcJson.add("interaction", GSON.toJsonTree(new JsonObject[]{interaction}));

        JsonArray behaviours = new JsonArray();

        JsonObject applyBehaviours = new JsonObject();
        applyBehaviours.addProperty("type", "cobblemon:apply_behaviours");
        applyBehaviours.add("behaviours", GSON.toJsonTree(new String[]{"cobblemon:looks_at_players", "cobblemon:core"}));

        JsonObject skinTexture = new JsonObject();
        skinTexture.addProperty("type", "cobblebetternpc:skin_texture");
        skinTexture.addProperty("skin_name", "ash/ash_01");

        behaviours.add(applyBehaviours);
        behaviours.add(skinTexture);

        npcJson.add("behaviours", behaviours);

        writeJsonToFile(new File(npcFolder, npcFilename), npcJson);

        File dialogueFolder = new File("config/CobbleBetterNPC/Dialogues/dialogues");
        dialogueFolder.mkdirs();

        String dialogueFilename = "dialogue_" + String.format("%03d", number) + ".json";
        JsonObject dialogueJson = new JsonObject();
        dialogueJson.addProperty("name", "&#B8C4CCDialogue");
        dialogueJson.add("gibber", createGibber());

        JsonArray dialogueArray = new JsonArray();
        // Choice lines take the form "player -> text: key". The keys npc-reward and npc-declined
        // reappear both as page labels below and as keys in the actions object built after this
        // array.
        dialogueArray.add("[page1] npc: &#A08C7DHello, welcome to the example of the <player> dialogue type NPC!");
        dialogueArray.add("[page2] player: &#E6C88CThank you so much, this looks great!");
        dialogueArray.add("[page3] npc: &#8C4B50Do you want a diamond and a farewell message?");
        dialogueArray.add("player -> &#76B7C4Yes!: npc-reward");
        dialogueArray.add("player -> &#C476B7No.: npc-declined");
        dialogueArray.add("[npc-reward] npc: &#A0C87DHere's your diamond, see you later");
        dialogueArray.add("auto: close");
        dialogueArray.add("[npc-declined] npc: &#C88C4BWell, I won't give you anything, goodbye..");
        dialogueArray.add("auto: close");
        dialogueArray.add("quitter: &#D2C6B8ESC Exit Message!");

        dialogueJson.add("dialogue", dialogueArray);

        JsonObject actions = new JsonObject();
        actions.add("close", GSON.toJsonTree(new String[]{"q.dialogue.close()"}));
        // Sets the page first and then runs a give command whose text is built by concatenating
        // around <player>.
        actions.add("npc-reward", GSON.toJsonTree(new String[]{"set_page('npc-reward')", "run_command('give ' + <player> + ' minecraft:diamond 1')"}));
        actions.add("npc-declined", GSON.toJsonTree(new String[]{"set_page('npc-declined')"}));

        dialogueJson.add("actions", actions);

        writeJsonToFile(new File(dialogueFolder, dialogueFilename), dialogueJson);
    }

    /**
     * Follows the same two-file pattern as the dialogue example, under the battles folders, and
     * adds a party and win and lose reward lists.
     */
    private static void generateBattleExample(class_3222 player) {
        File npcFolder = new File("config/CobbleBetterNPC/NPC/battles");
        npcFolder.mkdirs();

        int number = nextAvailableNumber(npcFolder, "battle_");
        String id = String.format("cobblebetternpc:battles/battle_%03d", number);
        String npcFilename = "battle_" + String.format("%03d", number) + ".json";

        JsonObject npcJson = new JsonObject();
        npcJson.addProperty("id", id);
        npcJson.addProperty("type","battle");
        npcJson.add("names", GSON.toJsonTree(new String[]{"Battle"}));
        npcJson.addProperty("resourceIdentifier", "cobblemon:standard");
        npcJson.add("presets", GSON.toJsonTree(new String[]{""}));
        npcJson.addProperty("skill",0.01);
        npcJson.addProperty("autoHealParty",true);
        npcJson.addProperty("isMovable",false);
        npcJson.addProperty("minPokemon",3);
        npcJson.addProperty("maxPokemon",3);

        JsonObject interaction = new JsonObject();
        interaction.addProperty("name", "dialogue one");
        interaction.addProperty("with", "1");
        interaction.addProperty("permission", "");
        // Points to cobblebetternpc:battles/battle_NNN, which matches the battle_NNN.json file
        // written under Dialogues/battles with the same number.
        interaction.addProperty("dialogue", "cobblebetternpc:battles/battle_" + String.format("%03d", number));

        npcJson.add("interaction", GSON.toJsonTree(new JsonObject[]{interaction}));

        JsonArray party = new JsonArray();
        // Adds three identical entries, matching the minPokemon and maxPokemon values of 3 set
        // above.
        for (int i = 0; i < 3; i++) {
            party.add("venusaur uncatchable=true level=5 hp_iv=10 attack_iv=10 defence_iv=10 special_attack_iv=10 special_defence_iv=10 speed_iv=10");
        }
        npcJson.add("party", party);

        JsonArray behaviours = new JsonArray();

        JsonObject applyBehaviours = new JsonObject();
        applyBehaviours.addProperty("type", "cobblemon:apply_behaviours");
        // cobblemon:battler and cobblemon:battle_scripts come before the two behaviours that the
        // other examples use as well.
        applyBehaviours.add("behaviours", GSON.toJsonTree(new String[]{"cobblemon:battler", "cobblemon:battle_scripts", "cobblemon:looks_at_players", "cobblemon:core"}));

        JsonObject battleRewards = new JsonObject();
        battleRewards.addProperty("type", "cobblebetternpc:battle_rewards");

        JsonArray winRewards = new JsonArray();
        winRewards.add("[message] &aYou won the battle!");
        winRewards.add("[title] &6VICTORY! | &eYou defeated the opponent");
        winRewards.add("[sound] minecraft:entity.player.levelup");
        winRewards.add("[command] give %player% minecraft:diamond 1");
        winRewards.add("[chance]50 [command] give %player% cobblemon:poke_ball 15");
        winRewards.add("[chance]25 [command] give %player% cobblemon:master_ball 1");
        // The three alternatives inside [random]{...} are separated by |, so a reader of these
        // strings would have to split on that character.
        winRewards.add("[random]{[command] give %player% minecraft:gold_ingot 1|[command] give %player% minecraft:iron_ingot 1|[command] give %player% minecraft:redstone 1}");

        JsonArray loseRewards = new JsonArray();
        loseRewards.add("[message] &cYou lost the battle");
        loseRewards.add("[title] &4DEFEAT | &7Better luck next time");
        loseRewards.add("[sound] minecraft:entity.villager.no");
        loseRewards.add("[delay]40 [command] give %player% minecraft:coal 2");
        loseRewards.add("[chance]30 [command] give %player% minecraft:iron_ingot 5");
        loseRewards.add("[random]{[message] &7Keep training!|[message] &7You will win next time|[message] &7Don't give up}");

        battleRewards.add("winRewards", winRewards);
        battleRewards.add("loseRewards", loseRewards);

        JsonObject skinTexture = new JsonObject();
        skinTexture.addProperty("type", "cobblebetternpc:skin_texture");
        skinTexture.addProperty("skin_name", "leaders/misty");

        // The behaviours array ends up in this order: apply_behaviours, battle_rewards,
        // skin_texture.
        behaviours.add(applyBehaviours);
        behaviours.add(battleRewards);
        behaviours.add(skinTexture);

        npcJson.add("behaviours", behaviours);

        writeJsonToFile(new File(npcFolder, npcFilename), npcJson);

        File dialogueFolder = new File("config/CobbleBetterNPC/Dialogues/battles");
        dialogueFolder.mkdirs();

        String dialogueFilename = "battle_" + String.format("%03d", number) + ".json";
        JsonObject dialogueJson = new JsonObject();
        dialogueJson.addProperty("name", "&#B8C4CCBattle");
        dialogueJson.add("gibber", createGibber());

        JsonArray dialogueArray = new JsonArray();
        dialogueArray.add("[page1] npc: &#A08C7DHey! <player> Do you want a battle?");
        dialogueArray.add("player -> &#E6C88CLet's start the battle: npc-battle");
        dialogueArray.add("player -> &#8C4B50No, I don't feel ready: npc-declined");
        dialogueArray.add("quitter: &#D2C6B8See you on the next adventure!");

        dialogueJson.add("dialogue", dialogueArray);

        JsonObject actions = new JsonObject();
        // npc-declined and close hold the same single action. npc-battle closes the dialogue
        // before it starts the battle, in the order listed.
        actions.add("npc-declined", GSON.toJsonTree(new String[]{"q.dialogue.close()"}));
        actions.add("close", GSON.toJsonTree(new String[]{"q.dialogue.close()"}));
        actions.add("npc-battle", GSON.toJsonTree(new String[]{"q.dialogue.close()", "v.battle = q.npc.start_battle(q.player)"}));

        dialogueJson.add("actions", actions);

        writeJsonToFile(new File(dialogueFolder, dialogueFilename), dialogueJson);
    }

    /**
     * FileWriter creates the file or truncates an existing one, and it needs the parent folder to
     * exist; each caller ensures that with mkdirs first. An IOException is printed and swallowed,
     * so a failed write leaves no file, or a partly written one, and the caller carries on
     * unaware.
     */
    private static void writeJsonToFile(File file, JsonObject json) {
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(json, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static JsonObject createTextVariable(String name, String category, String defaultValue) {
        JsonObject variable = new JsonObject();
        variable.addProperty("variableName", name);
        variable.addProperty("category", category);
        variable.addProperty("type", "TEXT");
        variable.addProperty("defaultValue", defaultValue);
        return variable;
    }
}
