/*
 * Hooks the mod into Fabric startup in two phases. At mod initialization it prepares language
 * files and translations, registers the commands, two NPC interaction types and two behaviour
 * types, and subscribes the battle reward system. At server starting it loads the registry,
 * default files, presets, dialogues, NPC classes and the skin cache before the world is created.
 * At server started it stores the server in a static field that other classes read through
 * getServer.
 */
package com.lantalin.cobblebetternpc;

import com.cobblemon.mod.common.api.ai.config.BehaviourConfig;
import com.cobblemon.mod.common.api.npc.configuration.NPCInteractConfiguration;
import com.lantalin.cobblebetternpc.battle.BattleRewardManager;
import com.lantalin.cobblebetternpc.battle.NPCBattleRewardListener;
import com.lantalin.cobblebetternpc.behaviour.BattleRewardBehaviourConfig;
import com.lantalin.cobblebetternpc.behaviour.SkinTextureBehaviourConfig;
import com.lantalin.cobblebetternpc.commands.CobbleBetterNPCCommand;
import com.lantalin.cobblebetternpc.dialogue.DialogueLoader;
import com.lantalin.cobblebetternpc.interaction.CommandInteraction;
import com.lantalin.cobblebetternpc.interaction.DialogueInteraction;
import com.lantalin.cobblebetternpc.lang.DefaultLangGenerator;
import com.lantalin.cobblebetternpc.lang.TranslationLoader;
import com.lantalin.cobblebetternpc.npc.NPCClassLoader;
import com.lantalin.cobblebetternpc.npc.NPCRegistry;
import com.lantalin.cobblebetternpc.util.CustomNPCPresetLoader;
import com.lantalin.cobblebetternpc.util.DefaultPresetGenerator;
import com.lantalin.cobblebetternpc.util.DefaultSkinGenerator;
import com.lantalin.cobblebetternpc.util.SkinLoader;

import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CobbleBetterNPC implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("CobbleBetterNPC");
    /**
     * Set only in onServerStarted, so it stays null during onInitialize and onServerStarting.
     */
    private static MinecraftServer serverInstance;
    /**
     * Mutable global flag that SkinTextureBehaviourConfig checks before logging a successfully
     * loaded skin; it defaults to false.
     */
    public static boolean DEBUG_MODE = false;

    @Override
    public void onInitialize() {
        LOGGER.info("[CobbleBetterNPC] Initializing...");

        // Default-Sprachdateien kopieren
        DefaultLangGenerator.createDefaultLangFiles();

        // Sprache laden
        TranslationLoader.initialize();
        CobbleBetterNPCCommand.register();

        // Dialog-System registrieren
        NPCInteractConfiguration.Companion.register("permission_dialogue", class_2561.method_43470("Permission Dialogue"), DialogueInteraction.class);
        // The string ids are the keys an NPC interaction configuration uses to select
        // DialogueInteraction or CommandInteraction.
        NPCInteractConfiguration.Companion.register("command", class_2561.method_43470("Direct Command Execution"), CommandInteraction.class);

        // Behaviours registrieren
        Map<class_2960, Class<? extends BehaviourConfig>> types = BehaviourConfig.Companion.getTypes();
        // Entries are put straight into the map returned by getTypes, so a behaviour whose type is
        // cobblebetternpc:battle_rewards or cobblebetternpc:skin_texture resolves to these config
        // classes.
        types.put(class_2960.method_60655("cobblebetternpc", "battle_rewards"), BattleRewardBehaviourConfig.class);
        types.put(class_2960.method_60655("cobblebetternpc", "skin_texture"), SkinTextureBehaviourConfig.class);
        LOGGER.info("[CobbleBetterNPC] BattleRewardBehaviour registered successfully");

        // Battle-Reward-System initialisieren (EINMALIG!)
        BattleRewardManager.init();
        // BattleRewardManager.init has its own once-only guard, so the reward subscription cannot
        // be added twice even if initialization runs again.
        NPCBattleRewardListener.register();

        // Server-Events registrieren
        ServerLifecycleEvents.SERVER_STARTING.register(this::onServerStarting);
        ServerLifecycleEvents.SERVER_STARTED.register(this::onServerStarted);
    }

    /**
     * Runs before the world loads, so presets, dialogues and NPC classes are in place before any
     * NPC in the world needs them.
     */
    private void onServerStarting(MinecraftServer server) {
        LOGGER.info("[CobbleBetterNPC] Loading presets, dialogues and NPC classes BEFORE world init...");

        // 1. NPCRegistry initialisieren
        NPCRegistry.initialize();

        // 2. Default-Presets und Default-Skins anlegen (wenn fehlen)
        DefaultPresetGenerator.createDefaultPresetsIfMissing();
        // The generators run before the loaders, so anything they create is picked up by the same
        // loading pass.
        DefaultSkinGenerator.createDefaultSkinsIfMissing();

        // 3. Presets laden
        CustomNPCPresetLoader.loadAll();

        // 4. Dialoge laden
        DialogueLoader.loadAll();

        // 5. NPC-Klassen registrieren
        NPCClassLoader.loadAll();

        // Skin-Cache laden
        SkinLoader.reloadCache();
        // The skin cache is reloaded last, after every preset and class loader has run.
        LOGGER.info("[CobbleBetterNPC] NPC classes and presets loaded successfully before world load.");
    }

    private void onServerStarted(MinecraftServer server) {
        // Stored only once the server is fully up, so code that runs earlier must not rely on
        // getServer.
        serverInstance = server;
        LOGGER.info("[CobbleBetterNPC] Server fully started. Ready.");
    }

    // Statischer Getter für andere Klassen
    public static MinecraftServer getServer() {
        // Returns null until the SERVER_STARTED event has fired.
        return serverInstance;
    }
}
