/*
 * Holds the translation keys as string constants so callers pass them to
 * TranslationLoader.translate or format instead of spelling keys inline. Each value must match a
 * key written by DefaultLangGenerator.createEnUs, or the lookup falls back to the bracketed key.
 */
package com.lantalin.cobblebetternpc.lang;

public class LangKeys {

    public static final String CMD_ONLY_IN_GAME = "command.only_in_game";
    public static final String CMD_NO_PERMISSION = "command.no_permission";
    public static final String CMD_RELOAD_NO_PERMISSION = "command.reload.no_permission";
    public static final String CMD_RELOAD_SUCCESS = "command.reload.success";

    /**
     * DIALOGUE_OPENED's default text has two placeholders, %0% and %1%, so format calls for it
     * need two arguments in that order; the other dialogue keys use only %0%.
     */
    public static final String DIALOGUE_OPENED = "dialogue.opened";
    public static final String DIALOGUE_NOT_FOUND = "dialogue.not_found";
    public static final String DIALOGUE_INVALID_ID = "dialogue.invalid_id";
    public static final String DIALOGUE_PLAYER_NOT_FOUND = "dialogue.player_not_found";

    /**
     * NPC_SPAWNED and the three spawn error keys each expect one argument for %0% in their default
     * text.
     */
    public static final String NPC_SPAWNED = "npc.spawned";
    public static final String NPC_SPAWN_INVALID_NAME = "npc.spawn.invalid_name";
    public static final String NPC_SPAWN_JSON_NOT_FOUND = "npc.spawn.json_not_found";
    public static final String NPC_SPAWN_FAILED = "npc.spawn.failed";

    public static final String NPC_REMOVED = "npc.removed";
    public static final String NPC_REMOVED_NOT_IN_WORLD = "npc.removed.not_in_world";
    public static final String NPC_UUID_INVALID = "npc.uuid_invalid";
    public static final String NPC_SERVER_NOT_READY = "npc.server_not_ready";

    public static final String NPC_TP_NOT_REGISTERED = "npc.tp.not_registered";
    public static final String NPC_TP_WORLD_NOT_LOADED = "npc.tp.world_not_loaded";
    public static final String NPC_TP_ENTITY_MISSING = "npc.tp.entity_missing";
    public static final String NPC_TP_SUCCESS = "npc.tp.success";

    public static final String NPC_LIST_EMPTY = "npc.list.empty";
    public static final String NPC_LIST_HEADER = "npc.list.header";
    public static final String NPC_TP_NO_PERMISSION = "npc.tp.no_permission";
    public static final String NPC_LIST_TP_HOVER = "npc.list.tp_hover";
    public static final String NPC_LIST_REMOVE_HOVER = "npc.list.remove_hover";
    public static final String CMD_DEBUG_USAGE = "command.debug.usage";
    public static final String CMD_DEBUG_ENABLED = "command.debug.enabled";
    public static final String CMD_DEBUG_DISABLED = "command.debug.disabled";


}
