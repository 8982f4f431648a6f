/*
 * Opens a Cobblemon dialogue chosen per player when they interact with a registered NPC. interact
 * finds the NPC's registry entry by UUID, loads its original JSON through NPCClassLoader, and
 * rewrites that JSON for the player with NPCTransform. It then reads the "interaction.options"
 * array into DialogueOption entries ranked by parseWith. The lowest-ranked option that
 * processGroup and hasAccess let the player use names a dialogue file under the config folder;
 * DialogueTransformer rewrites that file, Cobblemon parses and starts it, and every failure along
 * the way is logged and returned as false.
 */
package com.lantalin.cobblebetternpc.interaction;

import com.cobblemon.mod.common.api.dialogue.Dialogue;
import com.cobblemon.mod.common.api.dialogue.DialogueManager;
import com.cobblemon.mod.common.api.dialogue.Dialogues;
import com.cobblemon.mod.common.api.npc.configuration.NPCInteractConfiguration;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.lantalin.cobblebetternpc.CobbleBetterNPC;
import com.lantalin.cobblebetternpc.dialogue.DialogueTransformer;
import com.lantalin.cobblebetternpc.npc.NPCClassLoader;
import com.lantalin.cobblebetternpc.npc.NPCRegistry;
import com.lantalin.cobblebetternpc.npc.NPCTransform;
import com.lantalin.cobblelibs.permissions.LPUser;
import com.lantalin.cobblelibs.util.text.TextUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_9129;

public class DialogueInteraction implements NPCInteractConfiguration {

    /**
     * fromJson fills this list, but interact rebuilds its options from the transformed NPC JSON on
     * every call.
     */
    private final List<DialogueOption> options = new ArrayList<>();

    public DialogueInteraction() {}

    @Override
    public String getType() {
        return "permission_dialogue";
    }

    @Override
    public boolean interact(NPCEntity npc, class_3222 player) {
        // Any exception in the body, including a missing interaction object or a malformed JSON
        // value, ends as a logged error and false.
        try {
            // 1️⃣ Buscar el NPC registrado
            NPCRegistry.RegisteredNPC reg = NPCRegistry.getAll().stream()
                    .filter(r -> r.uuid().equals(npc.method_5667().toString()))
                    .findFirst()
                    .orElse(null);

            if (reg == null) {
                CobbleBetterNPC.LOGGER.warn("NPC not registered: {}", npc.method_5667());
                return false;
            }

            // 2️⃣ Obtener el JSON original del NPC desde NPCClassLoader
            class_2960 npcId = class_2960.method_12829(reg.npcType());
            if (npcId == null) {
                CobbleBetterNPC.LOGGER.error("Invalid NPC id: {}", reg.npcType());
                return false;
            }

            JsonElement originalJson = NPCClassLoader.getOriginalJson(npcId);
            if (originalJson == null) {
                CobbleBetterNPC.LOGGER.warn("No JSON found for NPC id: {}", npcId);
                return false;
            }

            // 3️⃣ Transformar ese JSON dinámicamente con NPCTransform
            JsonObject npcJson = NPCTransform.transformForPlayer(originalJson.getAsJsonObject(), player).getAsJsonObject();
            // If the transformed JSON has no "interaction" object, this is null and the next line
            // throws into the outer catch, which returns false.
            JsonObject interactionJson = npcJson.getAsJsonObject("interaction");
            if (!interactionJson.has("options") || !interactionJson.get("options").isJsonArray()) return false;

            JsonArray optionsArray = interactionJson.getAsJsonArray("options");
            List<DialogueOption> dynamicOptions = new ArrayList<>();

            // 4️⃣ Construir las opciones del diálogo
            for (JsonElement el : optionsArray) {
                if (!el.isJsonObject()) continue;
                JsonObject obj = el.getAsJsonObject();
                String dialogueRef = obj.has("dialogue") ? obj.get("dialogue").getAsString() : "";
                String permission = obj.has("permission") ? obj.get("permission").getAsString() : "";
                int with = parseWith(obj);
                // Options without a dialogue reference are dropped here, so they never take part
                // in ranking.
                if (!dialogueRef.isEmpty()) {
                    dynamicOptions.add(new DialogueOption(dialogueRef, permission, with));
                }
            }

            if (dynamicOptions.isEmpty()) return false;

            // 5️⃣ Ordenar por 'with' y seleccionar opción válida
            dynamicOptions.sort(Comparator.comparingInt(o -> o.with));
            DialogueOption chosen = null;
            int currentWith = -1;
            List<DialogueOption> currentGroup = new ArrayList<>();
            // Options are walked in rank groups. A group is judged only when the next rank begins,
            // and the last group is judged after the loop. Example: ranks 1, 1, 5 where only the
            // rank-5 option is usable. The rank-1 group is checked when 5 appears, yields null and
            // is cleared, then the final check picks the rank-5 option. The net outcome is the
            // first usable option in sorted order.
            for (DialogueOption opt : dynamicOptions) {
                if (currentWith != -1 && opt.with != currentWith) {
                    chosen = processGroup(currentGroup, player);
                    if (chosen != null) break;
                    currentGroup.clear();
                }
                currentWith = opt.with;
                currentGroup.add(opt);
            }
            if (chosen == null && !currentGroup.isEmpty()) {
                chosen = processGroup(currentGroup, player);
            }
            // The debug listing runs hasAccess again for every option that has a permission, so in
            // debug mode each of those checks prints its own line as well.
            if (CobbleBetterNPC.DEBUG_MODE) {
                debugPlayerOptions(player, dynamicOptions, chosen);
            }

            if (chosen == null) {
                CobbleBetterNPC.LOGGER.warn("No dialogue option selected for NPC {}", npcId);
                return false;
            }

            // 6️⃣ Cargar el JSON del diálogo desde la carpeta de configuración
            class_2960 dialogueId = class_2960.method_12829(chosen.dialogue);
            if (dialogueId == null) {
                CobbleBetterNPC.LOGGER.error("Invalid dialogue ID: {}", chosen.dialogue);
                return false;
            }

            java.io.File dialogueFile = new java.io.File(
                    "config/CobbleBetterNPC/Dialogues/" + dialogueId.method_12832() + ".json");
            if (!dialogueFile.exists()) {
                CobbleBetterNPC.LOGGER.warn("Diálogo no encontrado: {}", dialogueFile.getAbsolutePath());
                return false;
            }

            JsonElement builderJson;
            // try-with-resources closes the reader. A read or parse failure is logged and ends the
            // interaction with false.
            try (java.io.FileReader reader = new java.io.FileReader(dialogueFile)) {
                builderJson = com.google.gson.JsonParser.parseReader(reader);
            } catch (Exception e) {
                CobbleBetterNPC.LOGGER.error("Error leyendo diálogo: {}", dialogueFile, e);
                return false;
            }

            // The file's JSON is rewritten for this player before Cobblemon's Gson parses it as a
            // Dialogue.
            JsonElement officialJson = DialogueTransformer.transformForPlayer(builderJson, player);

            // 7️⃣ Parsear el diálogo oficial usando Cobblemon
            Dialogue dialogue = Dialogues.INSTANCE.getGson().fromJson(officialJson, Dialogue.class);
            if (dialogue == null) {
                CobbleBetterNPC.LOGGER.error("Failed to parse dialogue: {}", chosen.dialogue);
                return false;
            }

            DialogueManager.INSTANCE.startDialogue(player, npc, dialogue);

            if (CobbleBetterNPC.DEBUG_MODE) {
                player.method_7353(TextUtils.parseColoredFancyText(
                        "&8[&fCobbleBetterNPC&8] &6Open dialogue: &f" + chosen.dialogue +
                                " &6| NPC: &f" + npcId), false);
            }

            // True is returned only after the dialogue has been started.
            return true;

        } catch (Exception e) {
            CobbleBetterNPC.LOGGER.error("[CobbleBetterNPC] Error in DialogueInteraction.interact", e);
            return false;
        }
    }

    /**
     * Reads an option's rank, either as a JSON number through getAsInt or as a string that is
     * trimmed and parsed as an int. Missing keys, null, objects, arrays, booleans and unparsable
     * strings keep the default of 999. For example, " 3 " gives 3, and "abc" logs a warning and
     * gives 999.
     */
    public static int parseWith(JsonObject obj) {
        int with = 999;
        if (obj.has("with")) {
            var withElement = obj.get("with");
            try {
                if (withElement.isJsonPrimitive()) {
                    if (withElement.getAsJsonPrimitive().isNumber()) {
                        with = withElement.getAsInt();
                    } else if (withElement.getAsJsonPrimitive().isString()) {
                        with = Integer.parseInt(withElement.getAsString().trim());
                    }
                }
            } catch (NumberFormatException e) {
                CobbleBetterNPC.LOGGER.warn("Invalid 'with' value: {}", withElement);
            }
        }
        return with;
    }

    /**
     * Sends the player one line per option in the given sorted order, numbered from 1, with a
     * check or a cross for whether it is usable. It then reports the chosen option and the reason,
     * or that nothing matched.
     */
    private void debugPlayerOptions(class_3222 player, List<DialogueOption> options, DialogueOption chosen) {
        player.method_7353(TextUtils.parseColoredFancyText(
                "&8[&fDEBUG&8] &7Evaluating dialogue options (sorted by 'with'/priority):"), false);

        for (int i = 0; i < options.size(); i++) {
            DialogueOption opt = options.get(i);
            // This follows processGroup's rule: an empty permission counts as usable without
            // calling hasAccess.
            boolean conditionMet = opt.permission.isEmpty() || hasAccess(player, opt.permission);
            String status = conditionMet ? "&a✓" : "&c✗";
            String permDisplay = opt.permission.isEmpty() ? "&7(empty)" : "&f'" + opt.permission + "'";

            player.method_7353(TextUtils.parseColoredFancyText(
                    "&8[&fDEBUG&8] &7[" + status + "&7] " + (i + 1) +
                            ". &6with/priority=" + opt.with +
                            " &7| permission=" + permDisplay +
                            " &7| dialogue=&f" + opt.dialogue), false);
        }

        if (chosen != null) {
            String reason = chosen.permission.isEmpty() ?
                    "&7(empty permission)" :
                    "&7(access granted for '&f" + chosen.permission + "&7')";
            player.method_7353(TextUtils.parseColoredFancyText(
                    "&8[&fDEBUG&8] &a→ Chosen dialogue: &f" + chosen.dialogue +
                            " &7(&6with=" + chosen.with + "&7) because: " + reason), false);
        } else {
            player.method_7353(TextUtils.parseColoredFancyText(
                    "&8[&fDEBUG&8] &c→ No option matched!"), false);
        }
    }

    /**
     * These hooks are no-ops, so the option list is never written to or read from buffers or NBT,
     * and isDifferentTo treats every other configuration as different.
     */
    @Override public void encode(class_9129 buf) {}
    @Override public void decode(class_9129 buf) {}
    @Override public void writeToNBT(class_2487 tag) {}
    @Override public void readFromNBT(class_2487 tag) {}
    @Override public boolean isDifferentTo(NPCInteractConfiguration other) { return true; }

    // ---------------------------------------------------------------------
    // JSON
    // ---------------------------------------------------------------------
    public static DialogueInteraction fromJson(JsonObject json) {
        DialogueInteraction cfg = new DialogueInteraction();
        if (!json.has("options")) return cfg;

        JsonArray arr = json.getAsJsonArray("options");
        for (JsonElement el : arr) {
            if (!el.isJsonObject()) continue;
            JsonObject obj = el.getAsJsonObject();

            String dialogue = obj.has("dialogue") ? obj.get("dialogue").getAsString() : "";
            String perm = obj.has("permission") ? obj.get("permission").getAsString() : "";

            int with = parseWith(obj);

            cfg.options.add(new DialogueOption(dialogue, perm, with));
        }

        return cfg;
    }

    // ---------------------------------------------------------------------
    // Clase anidada
    // ---------------------------------------------------------------------
    public static class DialogueOption {
        public String dialogue;
        public String permission;
        public int with;

        public DialogueOption(String dialogue, String permission, int with) {
            this.dialogue = dialogue;
            this.permission = permission;
            this.with = with;
        }
    }

    /**
     * Grants access if either source allows it: the completed-zones collection read through
     * reflection contains the permission string, or LPUser reports the permission. A null player,
     * or a null or empty permission, returns false, so callers treat empty permissions as open
     * before calling this.
     */
    private boolean hasAccess(class_3222 player, String permission) {
        if (player == null || permission == null || permission.isEmpty()) return false;

        boolean inCompletedZones = false;

        // === CobbleBattleTower (opcional, vía reflection) ===
        try {
            // Intentar cargar la clase dinámicamente
            Class<?> dataPlayerClass = Class.forName("com.lantalin.cobblebattletower.data.DataPlayer");

            // Invocar el método estático loadPlayerData(UUID)
            Object playerData = dataPlayerClass.getMethod("loadPlayerData", UUID.class)
                    .invoke(null, player.method_5667());

            if (playerData != null) {
                // Acceder al campo 'completedZones'
                Field completedZonesField = playerData.getClass().getField("completedZones");
                Object completedZones = completedZonesField.get(playerData);

                if (completedZones instanceof Collection) {
                    inCompletedZones = ((Collection<?>) completedZones).contains(permission);
                }
            }
        } catch (ClassNotFoundException ignored) {
            // Clase no disponible, omitimos silenciosamente
        } catch (Exception e) {
            // Any other reflection failure is logged, and the check falls through to LPUser
            // instead of denying access outright.
            CobbleBetterNPC.LOGGER.warn("Error accessing DataPlayer via reflection", e);
        }

        // === LP checker ===
        boolean hasLpPerm = LPUser.hasPermission(player, permission);

        if (CobbleBetterNPC.DEBUG_MODE) {
            player.method_7353(TextUtils.parseColoredFancyText(
                    "&8[&fDEBUG&8] hasAccess: permission=" + permission +
                            " | CobbleBattleTower=" + inCompletedZones +
                            " | LPUser=" + hasLpPerm), false);
        }

        return inCompletedZones || hasLpPerm;
    }


    /**
     * Returns the first option in the group that has no permission or passes hasAccess, or null so
     * that the caller moves on to the next rank.
     */
    private DialogueOption processGroup(List<DialogueOption> group, class_3222 player) {
        for (DialogueOption opt : group) {
            if (!opt.permission.isEmpty() && !hasAccess(player, opt.permission)) continue;
            return opt;
        }
        return null;
    }
}
