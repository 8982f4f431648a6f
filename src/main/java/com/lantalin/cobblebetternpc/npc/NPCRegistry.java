/*
 * Keeps an in-memory list of placed NPCs, each with identity, world, current pose, original spawn
 * point and a last-update tick, and mirrors it to a JSON file under config. initialize loads the
 * file once. addNPC and removeNPC change the shared static list and rewrite the whole file at
 * once, while setPosition on an entry changes memory only until save runs. Writing goes through
 * the Gson instance and its adapter, whereas loading parses the tree by hand and calls fromJson
 * per entry. A failed load leaves the list empty and copies the unreadable file aside.
 */
package com.lantalin.cobblebetternpc.npc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_3218;

public class NPCRegistry {

    /**
     * A relative path, so it resolves against the process working directory; its parent folder is
     * created only by load when the file is missing.
     */
    private static final File REGISTRY_FILE = new File("config/CobbleBetterNPC/registry.json");
    /**
     * Within this class only save uses this instance; the adapter sends each list element through
     * toJson, so the file holds a pretty-printed array of flat objects.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(RegisteredNPC.class, new RegisteredNPCSerializer())
            .create();

    /**
     * Shared by every static method and replaced, not cleared, by load.
     */
    private static List<RegisteredNPC> npcList = new ArrayList<>();

    public static void initialize() {
        load();
    }

    /**
     * Identity, type, world and spawn point are fixed at construction, while the current pose and
     * tick change through setPosition.
     */
    public static class RegisteredNPC {
        private final String uuid;
        private final String name;
        private final String npcType;
        private final String world;

        // Posizione corrente
        private double x, y, z;
        private float yaw, pitch;

        // Posizione originale di spawn
        private final double spawnX, spawnY, spawnZ;

        private long lastUpdateTick;

        public RegisteredNPC(String uuid, String name, String npcType, String world,
                             double spawnX, double spawnY, double spawnZ,
                             double x, double y, double z, float yaw, float pitch,
                             long lastUpdateTick) {
            this.uuid = uuid;
            this.name = name;
            this.npcType = npcType;
            this.world = world;
            this.spawnX = spawnX;
            this.spawnY = spawnY;
            this.spawnZ = spawnZ;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
            this.lastUpdateTick = lastUpdateTick;
        }

        // Getter
        public String uuid() { return uuid; }
        public String name() { return name; }
        public String npcType() { return npcType; }
        public String world() { return world; }
        public double x() { return x; }
        public double y() { return y; }
        public double z() { return z; }
        public float yaw() { return yaw; }
        public float pitch() { return pitch; }
        public double spawnX() { return spawnX; }
        public double spawnY() { return spawnY; }
        public double spawnZ() { return spawnZ; }

        /**
         * Moves the current pose only and leaves the spawn point as registered; nothing reaches
         * disk until save is called.
         */
        public void setPosition(double x, double y, double z, float yaw, float pitch, long tick) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
            this.lastUpdateTick = tick;
        }

        public JsonObject toJson() {
            JsonObject obj = new JsonObject();
            obj.addProperty("uuid", uuid);
            obj.addProperty("name", name);
            obj.addProperty("npcType", npcType);
            obj.addProperty("world", world);
            obj.addProperty("x", x);
            obj.addProperty("y", y);
            obj.addProperty("z", z);
            obj.addProperty("yaw", yaw);
            obj.addProperty("pitch", pitch);
            obj.addProperty("spawnX", spawnX);
            obj.addProperty("spawnY", spawnY);
            obj.addProperty("spawnZ", spawnZ);
            obj.addProperty("lastUpdateTick", lastUpdateTick);
            return obj;
        }

        /**
         * The first nine keys are required: a missing one makes obj.get return null and the getter
         * call throws, which load catches and turns into an empty registry. Missing spawn keys
         * fall back to the current position and a missing tick to 0, e.g. x 5 with no spawnX gives
         * spawnX 5.
         */
        public static RegisteredNPC fromJson(JsonObject obj) {
            String uuid = obj.get("uuid").getAsString();
            String name = obj.get("name").getAsString();
            String npcType = obj.get("npcType").getAsString();
            String world = obj.get("world").getAsString();

            double x = obj.get("x").getAsDouble();
            double y = obj.get("y").getAsDouble();
            double z = obj.get("z").getAsDouble();
            float yaw = obj.get("yaw").getAsFloat();
            float pitch = obj.get("pitch").getAsFloat();

            double spawnX = obj.has("spawnX") ? obj.get("spawnX").getAsDouble() : x;
            double spawnY = obj.has("spawnY") ? obj.get("spawnY").getAsDouble() : y;
            double spawnZ = obj.has("spawnZ") ? obj.get("spawnZ").getAsDouble() : z;

            long lastTick = obj.has("lastUpdateTick") ? obj.get("lastUpdateTick").getAsLong() : 0L;

            return new RegisteredNPC(uuid, name, npcType, world,
                    spawnX, spawnY, spawnZ,
                    x, y, z, yaw, pitch, lastTick);
        }
    }

    private static class RegisteredNPCSerializer implements JsonSerializer<RegisteredNPC>, JsonDeserializer<RegisteredNPC> {
        @Override
        public JsonElement serialize(RegisteredNPC src, Type typeOfSrc, JsonSerializationContext context) {
            return src.toJson();
        }

        @Override
        public RegisteredNPC deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Non-object input becomes a JsonParseException instead of reaching fromJson.
            if (!json.isJsonObject()) throw new JsonParseException("Expected JsonObject for RegisteredNPC");
            return RegisteredNPC.fromJson(json.getAsJsonObject());
        }
    }

    // Aggiunta NPC registrando spawn e posizione corrente
    public static void addNPC(String uuid, String name, String npcType, class_3218 world, double x, double y, double z, float yaw, float pitch) {
        // Spawn point and current position start equal and the tick starts at 0; the world is kept
        // as the string form of world.method_27983().method_29177().
        RegisteredNPC npc = new RegisteredNPC(
                uuid,
                name,
                npcType,
                world.method_27983().method_29177().toString(),
                x, y, z,    // spawn
                x, y, z,    // posizione corrente
                yaw, pitch,
                0L
        );
        // Duplicate uuids are not checked, so two entries can share one; removeNPC would drop
        // both.
        npcList.add(npc);
        save();
    }

    public static void removeNPC(String uuid) {
        // Still rewrites the file when no uuid matched.
        npcList.removeIf(npc -> npc.uuid().equals(uuid));
        save();
    }

    public static List<RegisteredNPC> getAll() {
        // A read-only view of the live list: later adds and removes show through it, but a list
        // swapped in by a later load does not.
        return Collections.unmodifiableList(npcList);
    }

    private static void load() {
        // On first run the folder and file are created, then save writes an empty JSON array so
        // the next load reads a valid document.
        if (!REGISTRY_FILE.exists()) {
            try {
                REGISTRY_FILE.getParentFile().mkdirs();
                REGISTRY_FILE.createNewFile();
                npcList = new ArrayList<>();
                save();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        try (FileReader reader = new FileReader(REGISTRY_FILE)) {
            JsonElement element = JsonParser.parseReader(reader);
            npcList = new ArrayList<>();

            // The list is rebuilt from scratch. An array yields one NPC per object element and
            // skips other elements silently; a single top-level object counts as one NPC; any
            // other top-level value leaves the list empty.
            if (element.isJsonArray()) {
                for (JsonElement el : element.getAsJsonArray()) {
                    if (el.isJsonObject()) npcList.add(RegisteredNPC.fromJson(el.getAsJsonObject()));
                }
            } else if (element.isJsonObject()) {
                npcList.add(RegisteredNPC.fromJson(element.getAsJsonObject()));
            }

        } catch (IOException | RuntimeException e) {
            System.err.println("[CobbleBetterNPC] Error loading NPC registry (kept as registry.json.broken):");
            e.printStackTrace();
            // On failure the registry starts empty instead of keeping a partly filled list. The
            // unreadable file is copied aside first, so the next save does not erase its NPCs.
            npcList = new ArrayList<>();
            try {
                // REPLACE_EXISTING keeps only the most recent unreadable file as the .broken copy.
                Files.copy(REGISTRY_FILE.toPath(), REGISTRY_FILE.toPath().resolveSibling("registry.json.broken"),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copyError) {
                copyError.printStackTrace();
            }
        }
    }


    public static void save() {
        // FileWriter truncates first, so each call rewrites the whole list; a failure is only
        // logged and the in-memory list is kept.
        try (FileWriter writer = new FileWriter(REGISTRY_FILE)) {
            GSON.toJson(npcList, writer);
        } catch (IOException e) {
            System.err.println("[CobbleBetterNPC] Error saving NPC registry:");
            e.printStackTrace();
        }
    }
}
