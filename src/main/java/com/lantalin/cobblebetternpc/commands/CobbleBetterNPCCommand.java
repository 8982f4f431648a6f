/*
 * Registers the /cobblebetternpc command tree, with /cbn as an alias, and implements each
 * subcommand as a static handler that returns 1 on success and 0 on refusal or failure. The
 * handlers read and write the shared NPCRegistry of placed NPCs, the NPC JSON files under the
 * config folder, and Cobblemon's NPCClasses and Dialogues data. Spawning parses an NPC file into
 * an NPCClass, registers that class with NPCClasses, syncs it to players, spawns the entity and
 * records it in the registry. Reload uses the same registry entries and spawns changed NPCs again
 * at their stored position, under their stored UUID. Listing, teleporting and removal work by
 * registry UUID, and the list's clickable buttons run the tpnpc and remove subcommands.
 */
package com.lantalin.cobblebetternpc.commands;

import com.cobblemon.mod.common.api.dialogue.Dialogue;
import com.cobblemon.mod.common.api.dialogue.DialogueManager;
import com.cobblemon.mod.common.api.dialogue.Dialogues;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.lantalin.cobblebetternpc.CobbleBetterNPC;
import com.lantalin.cobblebetternpc.dialogue.DialogueLoader;
import com.lantalin.cobblebetternpc.lang.TranslationLoader;
import com.lantalin.cobblebetternpc.npc.NPCClassLoader;
import com.lantalin.cobblebetternpc.npc.NPCRegistry;
import com.lantalin.cobblebetternpc.npc.NPCTransform;
import com.lantalin.cobblebetternpc.util.CustomNPCPresetLoader;
import com.lantalin.cobblebetternpc.util.FileUtils;
import com.lantalin.cobblebetternpc.util.SkinLoader;
import com.lantalin.cobblelibs.permissions.LPUser;
import com.lantalin.cobblelibs.util.text.TextUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1675;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class CobbleBetterNPCCommand {

    /**
     * Hooks the command tree into Fabric's registration event, so the tree is built each time the
     * dispatcher is populated rather than once at class load.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            // Each literal below is a subcommand, and each argument node feeds the handler through
            // StringArgumentType.getString under the same name. The dialogue subcommand has two
            // executes: without a player argument it passes null, which openDialogue treats as
            // targeting the caller.
            var mainCommand = class_2170.method_9247("cobblebetternpc")

                    .then(class_2170.method_9247("reload")
                            .executes(context -> reload(context))
                    )

                    .then(class_2170.method_9247("dialogue")
                            .then(class_2170.method_9244("dialogue", StringArgumentType.string())
                                    .executes(context -> openDialogue(context, null))
                                    .then(class_2170.method_9244("player", StringArgumentType.string())
                                            .executes(context -> openDialogue(context, StringArgumentType.getString(context, "player")))
                                    )
                            )
                    )

                    .then(class_2170.method_9247("spawn")
                            .then(class_2170.method_9244("npc", StringArgumentType.string())
                                    .executes(CobbleBetterNPCCommand::spawnNPC)
                            )
                    )

                    .then(class_2170.method_9247("list")
                            .executes(CobbleBetterNPCCommand::listRegisteredNPCs)
                    )

                    .then(class_2170.method_9247("create")
                            .then(class_2170.method_9247("example")
                                    .then(class_2170.method_9244("type", StringArgumentType.word())
                                            .executes(context -> ExampleGeneratorCommand.createExample(
                                                    context,
                                                    StringArgumentType.getString(context, "type")
                                            ))
                                    )
                            )
                    )
                    .then(class_2170.method_9247("remove")
                            .then(class_2170.method_9244("uuid", StringArgumentType.string())
                                    .executes(CobbleBetterNPCCommand::removeNPCByUUID)
                            )
                    )
                    .then(class_2170.method_9247("tpnpc")
                            .then(class_2170.method_9244("uuid", StringArgumentType.string())
                                    .executes(CobbleBetterNPCCommand::tpToNPC)
                            )
                    )
                    .then(class_2170.method_9247("debug")
                            .then(class_2170.method_9244("state", StringArgumentType.string())
                                    .executes(CobbleBetterNPCCommand::toggleDebug)
                            )
                    )
                    .then(class_2170.method_9247("removefront")
                            .executes(CobbleBetterNPCCommand::removeNPCInFront)
                    );

            dispatcher.register(mainCommand);
            // The short alias redirects to a node built from the same builder, so every subcommand
            // and argument under cobblebetternpc is also reachable as /cbn ….
            dispatcher.register(class_2170.method_9247("cbn").redirect(mainCommand.build()));
        });
    }

    /**
     * Reload works in a fixed order: it picks which registered NPCs need respawning, reruns the
     * preset, dialogue and NPC-class loaders, respawns only the picked NPCs, resyncs classes to
     * online players if any respawned, and reports how many were updated and how many were
     * skipped.
     */
    private static int reload(CommandContext<class_2168> context) {
        class_3222 player;
        try {
            // This call throws when the command source has no player, which is how console use is
            // turned away here.
            player = context.getSource().method_44023();
        } catch (Exception e) {
            context.getSource().method_9213(TextUtils.parseColoredFancyText(TranslationLoader.format("command.only_in_game")));
            return 0;
        }

        if (!LPUser.hasPermission(player, "cobblebetternpc.reload")) {
            player.method_7353(TextUtils.parseColoredFancyText(TranslationLoader.format("command.reload.no_permission")), false);
            return 0;
        }

        MinecraftServer server = CobbleBetterNPC.getServer();
        if (server == null) {
            player.method_7353(TextUtils.parseColoredFancyText("&cServer instance is null."), false);
            return 0;
        }

        // 1. MARK CHANGED NPCS BEFORE loading resources
        List<NPCRegistry.RegisteredNPC> toRespawn = new ArrayList<>();
        // The total is taken before the loop, so the final skipped figure counts every registry
        // entry that was not respawned. That includes entries skipped for an unparsable type, a
        // missing world or a failed JSON read, not only unchanged ones.
        int totalNPCs = NPCRegistry.getAll().size();

        for (NPCRegistry.RegisteredNPC reg : NPCRegistry.getAll()) {
            // A stored type string that does not parse as an identifier gives null, and the entry
            // is left out of the respawn list.
            class_2960 npcId = class_2960.method_12829(reg.npcType());
            if (npcId == null) continue;

            // Check if NPC was changed
            boolean npcJsonChanged = NPCClassLoader.hasFileChanged(npcId);
            // An NPC whose own JSON is unchanged still counts as changed when a dialogue it
            // depends on has changed.
            boolean dialogueChanged = NPCClassLoader.npcDependsOnChangedDialogue(npcId);

            if (npcJsonChanged || dialogueChanged) {
                toRespawn.add(reg);

                if (CobbleBetterNPC.DEBUG_MODE) {
                    CobbleBetterNPC.LOGGER.debug("NPC {} marked for respawn (jsonChanged={}, dialogueChanged={})",
                            npcId, npcJsonChanged, dialogueChanged);
                }
            }
        }

        // 2. RELOAD RESOURCES
        CustomNPCPresetLoader.loadAll();
        DialogueLoader.loadAll();
        NPCClassLoader.loadAll();

        SkinLoader.reloadCache();

        // 3. RESPAWN ONLY MODIFIED NPCS
        int respawnedCount = 0;
        for (NPCRegistry.RegisteredNPC reg : toRespawn) {
            // The stored world string is turned into a dimension key; if that world is not
            // currently loaded, the entry is skipped and counted as skipped.
            class_3218 world = server.method_3847(
                    class_5321.method_29179(class_7924.field_41223, class_2960.method_12829(reg.world()))
            );
            if (world == null) continue;

            // The old entity is removed first so the new one can take the same UUID. Every
            // continue after this point leaves the NPC out of the world while its registry entry
            // stays.
            class_1297 existing = world.method_14190(UUID.fromString(reg.uuid()));
            if (existing != null) existing.method_5650(class_1297.class_5529.field_26999);

            class_2960 npcId = class_2960.method_12829(reg.npcType());
            if (npcId == null) continue;

            // The file is re-read from disk here, not taken from the loaded classes, so the
            // respawn reflects the file as it is at reload time.
            File jsonFile = NPCClassLoader.getJsonFileForId(npcId);
            if (jsonFile == null) {
                CobbleBetterNPC.LOGGER.warn("No JSON file found for NPC id: {}", npcId);
                continue;
            }

            JsonObject jsonObj;
            try (FileReader reader = new FileReader(jsonFile)) {
                jsonObj = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception e) {
                CobbleBetterNPC.LOGGER.error("Failed to read JSON for NPC respawn: {}", jsonFile, e);
                continue;
            }

            // Without a resourceIdentifier key, the NPC's own id is used; for example, a type of
            // cobblebetternpc:guard gives a resourceIdentifier of cobblebetternpc:guard.
            String resIdStr = getString(jsonObj, "resourceIdentifier", npcId.toString());
            class_2960 resourceIdentifier = class_2960.method_12829(resIdStr);
            if (resourceIdentifier == null) {
                CobbleBetterNPC.LOGGER.warn("Invalid resourceIdentifier for NPC {}: {}", npcId, resIdStr);
                continue;
            }

            // No player is passed because a respawn has no requesting player; spawnNPC passes the
            // executing player at the same point.
            JsonObject transformed = NPCTransform.transformForPlayer(jsonObj, null);
            NPCClass npcClass = NPCClasses.INSTANCE.getGson().fromJson(transformed, NPCClass.class);
            if (npcClass == null) {
                CobbleBetterNPC.LOGGER.error("Failed to parse NPCClass for {}", npcId);
                continue;
            }

            // The id and resourceIdentifier fields are written by reflection after Gson parsing.
            // The parsed NPCClass therefore carries the registry's type id and the resolved
            // resource identifier, whatever Gson filled in.
            try {
                var idField = NPCClass.class.getDeclaredField("id");
                idField.setAccessible(true);
                idField.set(npcClass, npcId);

                var resField = NPCClass.class.getDeclaredField("resourceIdentifier");
                resField.setAccessible(true);
                resField.set(npcClass, resourceIdentifier);
            } catch (Exception e) {
                CobbleBetterNPC.LOGGER.error("Failed to set ID/resourceIdentifier on NPCClass", e);
                continue;
            }

            // The new entity reuses the stored position, rotation and UUID, so tpnpc, remove and
            // later reloads still find it through the same registry entry.
            NPCEntity newNpc = new NPCEntity(world);
            newNpc.setNpc(npcClass);
            newNpc.method_5808(reg.spawnX(), reg.spawnY(), reg.spawnZ(), reg.yaw(), reg.pitch());
            newNpc.method_5826(UUID.fromString(reg.uuid()));
            newNpc.method_5971();
            newNpc.initialize(1);
            world.method_8649(newNpc);

            respawnedCount++;
        }

        // 4. SYNC ONLY if changed
        if (respawnedCount > 0) {
            for (class_3222 p : server.method_3760().method_14571()) {
                NPCClasses.INSTANCE.sync(p);
            }
        }

        // 5. NICE MESSAGE
        int skippedCount = totalNPCs - respawnedCount;

        String message;
        // Zero respawns gives the no-changes message even when entries were marked but then failed
        // to respawn.
        if (respawnedCount == 0) {
            message = TranslationLoader.format("command.reload.success") + " (&7✓ No changes detected in NPCs or dialogues&f)";
        } else if (skippedCount > 0) {
            message = TranslationLoader.format("command.reload.success") +
                    " (&a" + respawnedCount + "&f/&7" + totalNPCs + "&f updated, &7" + skippedCount + "&f skipped)";
        } else {
            message = TranslationLoader.format("command.reload.success") +
                    " (&a" + respawnedCount + "&f NPCs respawned)";
        }

        player.method_7353(TextUtils.parseColoredFancyText(message), false);

        CobbleBetterNPC.LOGGER.info("[CobbleBetterNPC] Reload completed: {} NPCs updated, {} skipped", respawnedCount, skippedCount);
        return 1;
    }

    /**
     * Removes the NPC the player is looking at within a fixed reach, kills it, then drops its
     * registry entry and saves the registry. It needs the cobblebetternpc.adm permission rather
     * than the reload one.
     */
    private static int removeNPCInFront(CommandContext<class_2168> context) {
        class_3222 player;
        try {
            player = context.getSource().method_44023();
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command can only be used in-game."));
            return 0;
        }

        if (!LPUser.hasPermission(player, "cobblebetternpc.adm")) {
            player.method_7353(class_2561.method_43470("§cYou are not allowed to do this."), false);
            return 0;
        }

        class_3218 world = (class_3218) player.method_37908();
        // Example: eyes at (0, 65.6, 0) looking straight along +x give an end point of (5, 65.6,
        // 0) for the ray.
        double reach = 5.0;
        class_243 eyePos = player.method_5836(1.0F);
        class_243 lookVec = player.method_5720();
        class_243 endPos = eyePos.method_1019(lookVec.method_1021(reach));

        // The candidate area is the player's bounding box stretched along the look vector by the
        // reach and grown by one block on every side. The predicate keeps only NPCEntity
        // instances, so other mobs and players in the way are ignored.
        class_3966 hitResult = class_1675.method_18077(
                world,
                player,
                eyePos,
                endPos,
                player.method_5829().method_18804(lookVec.method_1021(reach)).method_1014(1.0),
                entity -> entity instanceof NPCEntity
        );

        // The pattern match both checks the hit entity's type and binds it, so a hit that is not
        // an NPCEntity falls to the else branch.
        if (hitResult != null && hitResult.method_17782() instanceof NPCEntity targetNpc) {
            String uuidStr = targetNpc.method_5667().toString();

            targetNpc.method_5650(class_1297.class_5529.field_26998);

            // The registry is saved right after removal, so the entry stays gone even if the
            // server stops before any later save.
            NPCRegistry.removeNPC(uuidStr);
            NPCRegistry.save();

            player.method_7353(class_2561.method_43470("§aNPC delete: " + uuidStr), false);
            return 1;
        } else {
            player.method_7353(class_2561.method_43470("§eThere are no NPCs in front to eliminate."), false);
            return 0;
        }
    }

    /**
     * Sets the shared CobbleBetterNPC.DEBUG_MODE flag, which gates debug logging such as reload's
     * respawn messages. It uses the reload no-permission text for its refusal.
     */
    private static int toggleDebug(CommandContext<class_2168> context) {
        class_3222 player;
        try {
            player = context.getSource().method_44023();
        } catch (Exception e) {
            context.getSource().method_9213(
                    TextUtils.parseColoredFancyText("&f[&8CobbleBetterNPC&f] &cThis command can only be used in game."));
            return 0;
        }

        if (!LPUser.hasPermission(player, "cobblebetternpc.debug")) {
            player.method_7353(TextUtils.parseColoredFancyText(
                    TranslationLoader.format("command.reload.no_permission")), false);
            return 0;
        }

        // The state is lower-cased first, so "ON", "On" and "on" all enable it; any word other
        // than on or off only shows the usage text and returns 0.
        String state = StringArgumentType.getString(context, "state").toLowerCase();
        if (state.equals("on")) {
            CobbleBetterNPC.DEBUG_MODE = true;
            player.method_7353(TextUtils.parseColoredFancyText(
                    TranslationLoader.format("command.debug.enabled")), false);
            return 1;
        } else if (state.equals("off")) {
            CobbleBetterNPC.DEBUG_MODE = false;
            player.method_7353(TextUtils.parseColoredFancyText(
                    TranslationLoader.format("command.debug.disabled")), false);
            return 1;
        } else {
            player.method_7353(TextUtils.parseColoredFancyText(
                    TranslationLoader.format("command.debug.usage")), false);
            return 0;
        }
    }

    /**
     * Opens a registered Cobblemon dialogue for the caller or a named online player. The console
     * may use it, but only with an explicit player, since with no player argument the target is
     * the console's own player and that lookup throws.
     */
    private static int openDialogue(CommandContext<class_2168> context, String playerNameArg) {
        // --- 1. OBTENER EL JUGADOR EJECUTOR (quien usa el comando) ---
        class_3222 executor;
        try {
            // Si la consola usa el comando, 'executor' será null
            executor = context.getSource().method_44023();
        } catch (Exception e) {
            executor = null; // El que usa el comando es la consola
        }

        // --- 2. VERIFICAR LIBERALMENTE EL PERMISO ---
        // Si 'executor' NO es la consola (es un jugador) y NO tiene el permiso, le denegamos el acceso.
        if (executor != null && !LPUser.hasPermission(executor, "cobblebetternpc.adm")) {
            executor.method_7353(TextUtils.parseColoredFancyText(
                    TranslationLoader.format("command.no_permission")), false);
            return 0;
        }

        // --- 3. OBTENER EL JUGADOR OBJETIVO (al que se le abrirá el diálogo) ---
        class_3222 target;
        // With no name argument, the target is taken from the source in the same way as the
        // executor; for the console this throws and the only-in-game message is sent.
        try {
            if (playerNameArg == null) {
                // Si no se especificó un jugador, el objetivo es el mismo ejecutor
                target = context.getSource().method_44023();
            } else {
                // Si se especificó un jugador, lo buscamos
                target = context.getSource().method_9211().method_3760().method_14566(playerNameArg);
            }
        } catch (Exception e) {
            context.getSource().method_9213(
                    TextUtils.parseColoredFancyText(
                            TranslationLoader.format("command.only_in_game")));
            return 0;
        }

        // 4. VALIDAR QUE EL JUGADOR OBJETIVO ESTÉ EN LÍNEA
        if (target == null) {
            context.getSource().method_9213(
                    TextUtils.parseColoredFancyText(
                            TranslationLoader.format("dialogue.player_not_found", playerNameArg)));
            return 0;
        }

        String dialogueName = StringArgumentType.getString(context, "dialogue");
        // A name with a colon is parsed as a full identifier, for example mymod:intro; a bare name
        // is put in the cobblebetternpc namespace, so intro becomes cobblebetternpc:intro. Only
        // the parsed form can yield null, which the check below handles.
        class_2960 id = dialogueName.contains(":") ? class_2960.method_12829(dialogueName)
                : class_2960.method_60655("cobblebetternpc", dialogueName);

        if (id == null) {
            context.getSource().method_9213(
                    TextUtils.parseColoredFancyText(
                            TranslationLoader.format("dialogue.invalid_id", dialogueName)));
            return 0;
        }

        // The lookup reads the dialogues Cobblemon currently holds, so a dialogue file only
        // becomes reachable once it has been loaded.
        var dialogue = Dialogues.INSTANCE.getDialogues().get(id);
        if (dialogue == null) {
            context.getSource().method_9213(
                    TextUtils.parseColoredFancyText(
                            TranslationLoader.format("dialogue.not_found", id.toString())));
            return 0;
        }

        // startDialogue is looked up by reflection and invoked statically when it is declared
        // static, otherwise on DialogueManager.INSTANCE, so the call works whichever way the
        // method is exposed. Any reflective or invocation failure is reported with the exception
        // message.
        try {
            Method startDialogue = DialogueManager.class.getMethod("startDialogue", class_3222.class, Dialogue.class);
            if (Modifier.isStatic(startDialogue.getModifiers())) {
                startDialogue.invoke(null, target, dialogue);
            } else {
                startDialogue.invoke(DialogueManager.INSTANCE, target, dialogue);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            context.getSource().method_9213(class_2561.method_43470("Failed to open dialogue: " + ex.getMessage()));
            return 0;
        }

        // The success message goes through the feedback path with broadcasting on, so it can also
        // reach other operators besides the executor.
        context.getSource().method_9226(
                () -> TextUtils.parseColoredFancyText(TranslationLoader.format("dialogue.opened", target.method_5477().getString(), id.toString())),
                true);

        return 1;
    }

    /**
     * Creates a new NPC at the executing player's position and facing from a JSON file under
     * config/CobbleBetterNPC/NPC. It registers the parsed class with NPCClasses, syncs classes to
     * all players, spawns the entity with a fresh UUID, then records and saves it in NPCRegistry
     * so reload, tpnpc and remove can find it later.
     */
    private static int spawnNPC(CommandContext<class_2168> context) {
        class_3222 player;
        try {
            player = context.getSource().method_44023();
        } catch (Exception e) {
            context.getSource().method_9213(
                    TextUtils.parseColoredFancyText(TranslationLoader.format("command.only_in_game")));
            return 0;
        }

        if (!LPUser.hasPermission(player, "cobblebetternpc.adm")) {
            player.method_7353(TextUtils.parseColoredFancyText(TranslationLoader.format("command.no_permission")), false);
            return 0;
        }

        String npcName = StringArgumentType.getString(context, "npc");

        // The path is relative to the server's working directory; when the folder does not exist,
        // the search is skipped and the not-found message follows.
        File folder = new File("config/CobbleBetterNPC/NPC");
        File targetFile = null;

        if (folder.exists()) {
            List<File> files = FileUtils.getAllJsonFiles(folder);

            for (File f : files) {
                // Five characters are cut from the end of the file name, the length of ".json",
                // and the result is compared without regard to case; for example, Guard.json gives
                // guard and matches the argument GUARD. The first match in the list wins.
                String baseName = f.getName().substring(0, f.getName().length() - 5).toLowerCase();
                if (baseName.equals(npcName.toLowerCase())) {
                    targetFile = f;
                    break;
                }
            }
        }

        if (targetFile == null) {
            context.getSource().method_9213(
                    TextUtils.parseColoredFancyText(TranslationLoader.format("npc.spawn.json_not_found", npcName)));
            return 0;
        }

        JsonElement npcJson;
        try (FileReader reader = new FileReader(targetFile)) {
            npcJson = JsonParser.parseReader(reader);
        } catch (Exception e) {
            context.getSource().method_9213(
                    TextUtils.parseColoredFancyText(TranslationLoader.format("npc.spawn.failed", "Error reading JSON: " + e.getMessage())));
            e.printStackTrace();
            return 0;
        }

        JsonObject jsonObj = npcJson.getAsJsonObject();
        // The id key is required here, unlike in reload, which takes the id from the registry
        // entry.
        String idStr = getString(jsonObj, "id", null);
        if (idStr == null) {
            context.getSource().method_9213(
                    TextUtils.parseColoredFancyText(TranslationLoader.format("npc.spawn.invalid_name", "Missing 'id' in JSON")));
            return 0;
        }

        class_2960 uniqueId = class_2960.method_12829(idStr);
        if (uniqueId == null) {
            context.getSource().method_9213(
                    TextUtils.parseColoredFancyText(TranslationLoader.format("npc.spawn.invalid_name", "Invalid 'id': " + idStr)));
            return 0;
        }

        // resourceIdentifier falls back to the id string when absent, the same default reload
        // uses.
        String resIdStr = getString(jsonObj, "resourceIdentifier", idStr);
        class_2960 resourceIdentifier = class_2960.method_12829(resIdStr);
        if (resourceIdentifier == null) {
            context.getSource().method_9213(
                    TextUtils.parseColoredFancyText(TranslationLoader.format("npc.spawn.invalid_name", "Invalid 'resourceIdentifier': " + resIdStr)));
            return 0;
        }

        NPCClass npcClass;
        try {
            // The JSON is transformed with the executing player as context before Gson turns it
            // into an NPCClass with Cobblemon's own Gson setup.
            JsonElement transformedJson = NPCTransform.transformForPlayer(jsonObj, player);

            npcClass = NPCClasses.INSTANCE.getGson().fromJson(transformedJson, NPCClass.class);

            if (npcClass == null) {
                throw new Exception("Failed to parse NPCClass from transformed JSON.");
            }

            var idField = NPCClass.class.getDeclaredField("id");
            idField.setAccessible(true);
            idField.set(npcClass, uniqueId);

            var resField = NPCClass.class.getDeclaredField("resourceIdentifier");
            resField.setAccessible(true);
            resField.set(npcClass, resourceIdentifier);

            // The class is put directly into NPCClasses' private id map, so that the id resolves
            // to this class without running the loaders. A class already stored under the same id
            // is replaced.
            var classesField = NPCClasses.class.getDeclaredField("npcClassesByIdentifier");
            classesField.setAccessible(true);
            @SuppressWarnings("unchecked")
            var currentMap = (Map<class_2960, NPCClass>) classesField.get(NPCClasses.INSTANCE);
            currentMap.put(uniqueId, npcClass);

        } catch (Exception e) {
            context.getSource().method_9213(
                    TextUtils.parseColoredFancyText(TranslationLoader.format("npc.spawn.failed", e.getMessage())));
            e.printStackTrace();
            return 0;
        }

        // The sync runs after the class is registered and before the entity is spawned, so clients
        // already hold the class when the entity reaches them.
        MinecraftServer server = CobbleBetterNPC.getServer();
        if (server != null) {
            for (class_3222 p : server.method_3760().method_14571()) {
                NPCClasses.INSTANCE.sync(p);
            }
        }

        class_3218 world = (class_3218) player.method_37908();
        NPCEntity npcEntity = new NPCEntity(world);
        npcEntity.setNpc(npcClass);
        npcEntity.method_5808(
                player.method_23317(), player.method_23318(), player.method_23321(),
                player.method_36454(), player.method_36455()
        );
        // A fresh random UUID is set before spawning, so the value recorded in the registry below
        // is the one the world uses.
        npcEntity.method_5826(UUID.randomUUID());
        npcEntity.method_5971();
        npcEntity.initialize(1);
        world.method_8649(npcEntity);

        // The registry stores the typed file name as the display name and the class id as the
        // type. reload later parses that type back into an identifier, and tpnpc uses the stored
        // coordinates and world.
        NPCRegistry.addNPC(
                npcEntity.method_5667().toString(),
                npcName,
                uniqueId.toString(),
                world,
                npcEntity.method_23317(),
                npcEntity.method_23318(),
                npcEntity.method_23321(),
                npcEntity.method_36454(),
                npcEntity.method_36455()
        );
        NPCRegistry.save();
        if (server != null) {
            server.method_39218(false, true, false);
        }
        context.getSource().method_9226(
                () -> TextUtils.parseColoredFancyText(TranslationLoader.format("npc.spawned", npcName + " (" + uniqueId + ")")),
                true
        );

        return 1;
    }

    /**
     * Only a missing key selects the default; a present key is always converted with Gson's
     * getAsString, whatever its JSON type.
     */
    private static String getString(JsonObject obj, String key, String def) {
        return obj.has(key) ? obj.get(key).getAsString() : def;
    }

    /**
     * Removes an NPC by UUID from the world and from the registry. The console may run it, since a
     * null player skips the permission check, and it succeeds even when no loaded world holds the
     * entity.
     */
    private static int removeNPCByUUID(CommandContext<class_2168> context) {
        class_3222 player = null;
        try {
            player = context.getSource().method_44023();
        } catch (Exception ignored) {}

        if (player != null && !LPUser.hasPermission(player, "cobblebetternpc.adm")) {
            player.method_7353(TextUtils.parseColoredFancyText(
                    TranslationLoader.format("command.no_permission")), false);
            return 0;
        }

        String uuidString = StringArgumentType.getString(context, "uuid");
        UUID uuid;

        try {
            uuid = UUID.fromString(uuidString);
        } catch (IllegalArgumentException e) {
            context.getSource().method_9213(
                    TextUtils.parseColoredFancyText(TranslationLoader.format("npc.uuid_invalid")));
            return 0;
        }

        MinecraftServer server = CobbleBetterNPC.getServer();
        if (server == null) {
            context.getSource().method_9213(
                    TextUtils.parseColoredFancyText(TranslationLoader.format("npc.server_not_ready")));
            // Without a server, no world can be searched, but the registry entry is still removed
            // and saved before the failure result is returned.
            NPCRegistry.removeNPC(uuidString);
            NPCRegistry.save();
            return 0;
        }

        boolean removedFromWorld = false;

        // Every loaded world is searched, and the first entity with that UUID is killed; the loop
        // stops there because a UUID identifies one entity.
        for (class_3218 w : server.method_3738()) {
            class_1297 entity = w.method_14190(uuid);
            if (entity != null) {
                entity.method_5650(class_1297.class_5529.field_26998);
                removedFromWorld = true;
                break;
            }
        }
        // The registry entry is removed whether or not an entity was found, so a stale entry left
        // by a vanished NPC is cleaned up the same way.
        NPCRegistry.removeNPC(uuidString);
        NPCRegistry.save();
        if (server != null) {
            server.method_39218(false, true, false);
        }
        // Both outcomes return 1 and differ only in the message, which tells whether an entity was
        // actually removed from a world.
        if (removedFromWorld) {
            context.getSource().method_9226(
                    () -> TextUtils.parseColoredFancyText(TranslationLoader.format("npc.removed")),
                    true
            );
        } else {
            context.getSource().method_9226(
                    () -> TextUtils.parseColoredFancyText(TranslationLoader.format("npc.removed.not_in_world")),
                    true
            );
        }

        return 1;
    }
    /**
     * Teleports the player to a registered NPC's stored spawn point in its stored world, after
     * checking that the world is loaded and the entity exists there.
     */
    private static int tpToNPC(CommandContext<class_2168> context) {
        class_3222 player;
        try {
            player = context.getSource().method_44023();
        } catch (Exception e) {
            context.getSource().method_9213(
                    class_2561.method_43470("§cThis command can only be used in game.")
            );
            return 0;
        }
        if (!LPUser.hasPermission(player, "cobblebetternpc.adm")) {
            player.method_7353(
                    TextUtils.parseColoredFancyText(TranslationLoader.format("npc.tp.no_permission")),
                    false
            );
            return 0;
        }

        String uuidString = StringArgumentType.getString(context, "uuid");

        // The match compares the UUID text exactly as stored, so the argument must use the same
        // form as the registry, which the list buttons supply.
        NPCRegistry.RegisteredNPC npc = NPCRegistry.getAll().stream()
                .filter(n -> n.uuid().equals(uuidString))
                .findFirst()
                .orElse(null);

        if (npc == null) {
            player.method_7353(
                    TextUtils.parseColoredFancyText(TranslationLoader.format("npc.tp.not_registered")),
                    false
            );
            return 0;
        }
        MinecraftServer server = context.getSource().method_9211();
        // The world comes from the entry's stored world id, not from the player's current world,
        // so this can move the player across dimensions.
        class_3218 world = server.method_3847(
                class_5321.method_29179(class_7924.field_41223, class_2960.method_12829(npc.world()))
        );

        if (world == null) {
            player.method_7353(
                    TextUtils.parseColoredFancyText(TranslationLoader.format("npc.tp.world_not_loaded")),
                    false
            );
            return 0;
        }

        UUID uuid = UUID.fromString(uuidString);
        class_1297 entity = world.method_14190(uuid);

        // A null lookup is taken to mean the entity is gone: the entry is removed and saved and
        // the player is not moved, so the next list no longer shows it.
        if (entity == null) {
            player.method_7353(
                    TextUtils.parseColoredFancyText(TranslationLoader.format("npc.tp.entity_missing")),
                    false
            );
            // si el registro existe pero no la entidad → limpiar automáticamente
            NPCRegistry.removeNPC(uuidString);
            NPCRegistry.save();
            return 0;
        }

        // The destination is the registered spawn position, not the entity's current position, and
        // the player keeps their own yaw and pitch.
        player.method_14251(
                world,
                npc.x(), npc.y(), npc.z(),
                player.method_36454(),
                player.method_36455()
        );

        player.method_7353(
                TextUtils.parseColoredFancyText(
                        TranslationLoader.format("npc.tp.success", npc.name())
                ),
                false
        );

        return 1;
    }

    /**
     * Prints every registry entry as a line with its name, a short UUID and two clickable buttons.
     * The console may run it, since a null player skips the permission check, and an empty
     * registry still counts as success.
     */
    private static int listRegisteredNPCs(CommandContext<class_2168> context) {
        class_3222 player = null;
        try {
            player = context.getSource().method_44023();
        } catch (Exception ignored) {}

        if (player != null && !LPUser.hasPermission(player, "cobblebetternpc.adm")) {
            player.method_7353(
                    TextUtils.parseColoredFancyText(TranslationLoader.format("command.no_permission")),
                    false
            );
            return 0;
        }

        List<NPCRegistry.RegisteredNPC> npcs = NPCRegistry.getAll();
        // The empty-registry message is broadcast to operators, while the header and entry lines
        // below are sent only to the caller.
        if (npcs.isEmpty()) {
            context.getSource().method_9226(
                    () -> TextUtils.parseColoredFancyText(TranslationLoader.format("npc.list.empty")),
                    true
            );
            return 1;
        }

        context.getSource().method_9226(
                () -> TextUtils.parseColoredFancyText(TranslationLoader.format("npc.list.header")),
                false
        );

        for (NPCRegistry.RegisteredNPC npc : npcs) {
            // The hover texts are formatted again for each entry; the click commands embed the
            // full UUID, while the visible line shows only a prefix.
            String tpHoverMessage = TranslationLoader.format("npc.list.tp_hover");
            String removeHoverMessage = TranslationLoader.format("npc.list.remove_hover");

            // Clicking [+] runs the tpnpc subcommand and clicking [-] runs remove, each with this
            // entry's full UUID. They go through the same permission checks as when typed.
            class_5250 tpButton = class_2561.method_43470(" §a[+]")
                    .method_27694(style -> style
                            .method_10958(new class_2558(
                                    class_2558.class_2559.field_11750,
                                    "/cobblebetternpc tpnpc " + npc.uuid()
                            ))
                            .method_10949(new class_2568(
                                    class_2568.class_5247.field_24342,
                                    TextUtils.parseColoredFancyText(tpHoverMessage)
                            ))
                    );

            class_5250 removeButton = class_2561.method_43470(" §c[-]")
                    .method_27694(style -> style
                            .method_10958(new class_2558(
                                    class_2558.class_2559.field_11750,
                                    "/cobblebetternpc remove " + npc.uuid()
                            ))
                            .method_10949(new class_2568(
                                    class_2568.class_5247.field_24342,
                                    TextUtils.parseColoredFancyText(removeHoverMessage)
                            ))
                    );

            // The visible id is the first eight characters of the UUID, for example 3f2a9c1d from
            // 3f2a9c1d-0b7e-…; a stored UUID shorter than eight characters is shown whole, which
            // keeps substring from throwing.
            class_5250 line = class_2561.method_43470(" - " + npc.name() + " (" + (npc.uuid().length() >= 8 ? npc.uuid().substring(0, 8) : npc.uuid()) + ")")
                    .method_10852(tpButton)
                    .method_10852(removeButton);

            context.getSource().method_9226(() -> line, false);
        }

        return 1;
    }

    private static NPCEntity getNPCInFront(class_3222 player, double reach) {
        class_3218 world = player.method_51469();
        class_243 eyePos = player.method_5836(1.0F);
        class_243 lookVec = player.method_5720();
        class_243 endPos = eyePos.method_1019(lookVec.method_1021(reach));
        class_3966 hitResult = class_1675.method_18077(world, player, eyePos, endPos, player.method_5829().method_18804(lookVec.method_1021(reach)).method_1014(1.0), entity -> entity instanceof NPCEntity);
        return hitResult != null ? (NPCEntity)hitResult.method_17782() : null;
    }
}
