package com.lantalin.cobblebetternpc;

import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.lantalin.cobblebetternpc.battle.BattleRewardManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The stand-in server as the README starts it, in the tests' own server folder (surefire's working
 * directory, under target/), with what it prints kept for the test.
 */
public final class TestServer implements AutoCloseable {
    /**
     * Relative, so it resolves against the working directory the tests run in.
     */
    public static final Path CONFIG = Path.of("config", "CobbleBetterNPC");

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public final MinecraftServer server;

    public TestServer() throws Exception {
        // The mod's static state outlives a server in this JVM; a real start begins without it.
        Field initialized = BattleRewardManager.class.getDeclaredField("INITIALIZED");
        initialized.setAccessible(true);
        initialized.set(null, false);
        CobbleBetterNPC.DEBUG_MODE = false;
        // Autoflush keeps each printed line in the buffer at once; "Steve" is the player every
        // test refers to by name.
        server = new MinecraftServer(new PrintStream(printed, true, StandardCharsets.UTF_8), "Steve");
        server.start();
    }

    /** An empty server folder. */
    public static void wipe() throws IOException {
        if (!Files.exists(CONFIG)) return;
        try (Stream<Path> files = Files.walk(CONFIG)) {
            // Reverse path order visits children before their directories, which only delete once
            // empty; CONFIG itself goes last.
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    public static Path write(String file, String json) throws IOException {
        Path path = CONFIG.resolve(file);
        // Parent folders are created, so nested files can be written right after a wipe.
        Files.createDirectories(path.getParent());
        return Files.writeString(path, json);
    }

    /** Runs the lines and returns what they printed. */
    public List<String> run(String... lines) {
        // Only lines printed after this point are returned; the whole output is read again
        // afterwards.
        int from = output().size();
        for (String line : lines) server.runLine(line);
        List<String> all = output();
        return all.subList(from, all.size());
    }

    public List<String> output() {
        String text = printed.toString(StandardCharsets.UTF_8);
        // An empty buffer gives an empty list rather than one empty line.
        return text.isEmpty() ? List.of() : Arrays.asList(text.split("\n"));
    }

    /** Waits for a line printed later, by a delayed action or a background task. */
    public void awaitLine(String line) throws InterruptedException {
        // 100 tries of 50 ms wait about five seconds before failing.
        for (int i = 0; i < 100; i++) {
            if (output().contains(line)) return;
            Thread.sleep(50);
        }
        // The failure carries everything printed so far, to show what came instead.
        fail("Never printed: " + line + "\n" + String.join("\n", output()));
    }

    public void grant(String... permissions) {
        // Granted to Steve, the player started with the server.
        for (String permission : permissions) run("lp user Steve permission set " + permission + " true");
    }

    public class_3222 player() {
        return server.getPlayer();
    }

    public List<NPCEntity> npcs() {
        return player().method_51469().getEntities().stream()
                .filter(NPCEntity.class::isInstance).map(NPCEntity.class::cast).toList();
    }

    /** Spawns through the command, as the player, and returns the new NPC. */
    public NPCEntity spawn(String name) {
        // The leading "/" runs the command as the player; the tests run lines without it from the
        // console.
        List<String> out = run("/cbn spawn " + name);
        // The skin is put on in the background; waiting keeps its line out of the next command's.
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        List<NPCEntity> npcs = npcs();
        // Both the printed confirmation and a new entity are required; the last entity in the
        // world's list is taken as the new one.
        if (npcs.isEmpty() || !String.join("\n", out).contains("spawned")) fail("Not spawned: " + out);
        return npcs.get(npcs.size() - 1);
    }

    public static JsonArray registry() throws IOException {
        return JsonParser.parseString(Files.readString(CONFIG.resolve("registry.json"))).getAsJsonArray();
    }

    @SuppressWarnings("unchecked")
    public static Map<class_2960, NPCClass> npcClasses() throws ReflectiveOperationException {
        // The private map is read by reflection, so the caller sees the live registrations.
        Field field = NPCClasses.class.getDeclaredField("npcClassesByIdentifier");
        field.setAccessible(true);
        return (Map<class_2960, NPCClass>) field.get(NPCClasses.INSTANCE);
    }

    public static class_2960 id(String id) {
        return class_2960.method_12829(id);
    }

    @Override
    public void close() throws InterruptedException {
        server.stop();
    }
}
