/*
 * Runs reward actions when a player interacts with an NPC, choosing among command options that
 * fromJson reads from JSON. fromJson parses the "interaction" array into CommandOption entries and
 * sorts the ones without a permission to the front. interact takes the first option the player may
 * use, turns each of its command lines into a typed action, and hands the list to RewardExecutor
 * with a %npc% placeholder. The option list is shared state: only fromJson writes it, and interact
 * reads it.
 */
package com.lantalin.cobblebetternpc.interaction;

import com.cobblemon.mod.common.api.npc.configuration.NPCInteractConfiguration;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.lantalin.cobblebetternpc.CobbleBetterNPC;
import com.lantalin.cobblelibs.permissions.LPUser;
import com.lantalin.cobblelibs.util.rewards.RewardExecutor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9129;

public class CommandInteraction implements NPCInteractConfiguration {

    /**
     * Order matters here, because interact stops at the first usable entry and fromJson puts
     * permission-free entries first.
     */
    private final List<CommandOption> options = new ArrayList<>();

    @Override
    public String getType() {
        return "command";
    }

    @Override
    public boolean interact(NPCEntity npc, class_3222 player) {
        // When there are no options, for example because the JSON had no "interaction" array, the
        // interaction reports false and runs nothing.
        if (options.isEmpty()) return false;

        // 1) Elegir la primera opción sin permission o con permission concedido; si no hay ninguna, no se ejecuta nada
        CommandOption chosen = null;
        for (CommandOption opt : options) {
            // Options without a permission were sorted first, so one of them wins whenever it
            // exists, and LPUser is only consulted when none does.
            if (opt.permission.isEmpty() || LPUser.hasPermission(player, opt.permission)) {
                chosen = opt;
                break;
            }
        }
        if (chosen == null) return false;

        // 2) Construir lista -> si ya trae "[...]" se pasa tal cual; si no, se prefija con [command]
        RewardExecutor executor = new RewardExecutor(player);
        List<String> actions = new ArrayList<>();
        // For example, the raw line "say hi" becomes "[command] say hi". The check looks only at
        // the first character, so any line that opens with "[" is kept unchanged.
        for (String raw : chosen.commands) {
            if (raw.startsWith("[")) actions.add(raw);                 // ya trae tipo
            else actions.add("[command] " + raw);   // sin tipo -> comando por defecto
        }

        // The map supplies a single placeholder, %npc%, filled with the string of
        // npc.method_5477().
        executor.execute(actions, Map.of("%npc%", npc.method_5477().getString()));

        if (CobbleBetterNPC.DEBUG_MODE) {
            player.method_7353(class_2561.method_43470("[CobbleBetterNPC] Rewards executed: " + chosen.name), false);
        }
        // True is returned once the actions are handed to the executor; execute gives no result
        // for this method to check.
        return true;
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

    // =========================
    // JSON
    // =========================
    public static CommandInteraction fromJson(JsonObject json) {
        CommandInteraction interaction = new CommandInteraction();
        // A missing or non-array "interaction" key yields an empty configuration rather than an
        // error.
        if (!json.has("interaction") || !json.get("interaction").isJsonArray()) return interaction;

        JsonArray array = json.getAsJsonArray("interaction");
        for (JsonElement el : array) {
            if (!el.isJsonObject()) continue;
            JsonObject obj = el.getAsJsonObject();

            // Missing keys fall back to "unnamed", to an empty permission (which interact treats
            // as open to anyone), and to an empty with value.
            String name = obj.has("name") ? obj.get("name").getAsString() : "unnamed";
            String permission = obj.has("permission") ? obj.get("permission").getAsString() : "";
            String with = obj.has("with") ? obj.get("with").getAsString() : "";
            List<String> commands = new ArrayList<>();
            // "commands" may be an array of lines or a single string. When it is absent, the
            // option has no commands, and choosing it runs an empty action list.
            if (obj.has("commands")) {
                if (obj.get("commands").isJsonArray()) {
                    for (JsonElement cmdEl : obj.getAsJsonArray("commands")) {
                        commands.add(cmdEl.getAsString()); // sin limpiar, intacto
                    }
                } else {
                    commands.add(obj.get("commands").getAsString());
                }
            }

            interaction.options.add(new CommandOption(name, permission, with, commands));
        }

        // Orden: primero los que no tienen permission, luego el resto
        interaction.options.sort(Comparator.comparingInt(o -> o.permission.isEmpty() ? 0 : 1));
        return interaction;
    }

    /**
     * Holds one parsed option with public, mutable fields; commands is the list built in fromJson.
     */
    public static class CommandOption {
        public String name;
        public String permission;
        public String with;              // no se usa
        public List<String> commands;    // líneas tal cual, con o sin prefijo de tipo

        public CommandOption(String name, String permission, String with, List<String> commands) {
            this.name = name;
            this.permission = permission;
            this.with = with;
            this.commands = commands;
        }
    }
}
