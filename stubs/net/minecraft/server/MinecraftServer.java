// Stand-in for Minecraft's dedicated server: a plain host that loads the mod, runs typed commands and
// the player's actions on one server thread, and prints what a player or the console would see.
package net.minecraft.server;

import com.cobblemon.mod.common.CobblemonHost;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.ModLoader;
import net.luckperms.LuckPerms;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2558;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");

    private final PrintStream out;
    private final String playerName;
    private final Map<class_2960, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final ScheduledExecutorService thread =
            Executors.newSingleThreadScheduledExecutor(task -> {
                // A daemon, so a start that fails ends the process as a crashed server does.
                Thread serverThread = new Thread(task, "Server thread");
                serverThread.setDaemon(true);
                return serverThread;
            });
    private class_3222 player;

    public MinecraftServer(PrintStream out, String playerName) {
        this.out = out;
        this.playerName = playerName;
    }

    /** Boots as a dedicated server does; the player joins once it has started. */
    public void start() {
        call(() -> {
            // A new host starts clean, also where an earlier one ran in this JVM.
            Event.clearAll();
            CobblemonHost.reset();
            LuckPerms.clear();

            ModLoader.initializeMods();
            registerTeleport();
            LuckPerms.register(dispatcher);
            CobblemonHost.register(dispatcher);
            for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) {
                // The callback gets null registry access and environment here, unlike the game.
                callback.register(dispatcher, null, null);
            }
            for (var listener : ServerLifecycleEvents.SERVER_STARTING.listeners()) listener.onServerStarting(this);

            class_2960 overworldId = class_2960.method_60655("minecraft", "overworld");
            class_3218 overworld = new class_3218(this, class_5321.method_29179(class_7924.field_41223, overworldId));
            // Only the overworld exists here; by default the game also loads the nether and the
            // end.
            worlds.put(overworldId, overworld);
            for (var listener : ServerLifecycleEvents.SERVER_STARTED.listeners()) listener.onServerStarted(this);

            player = new class_3222(overworld, playerName);
            player.method_5808(0.5, 64, 0.5, 0, 0);
            overworld.method_8649(player);
            playerManager.method_14571().add(player);
            print(playerName + " joined the game");
            return null;
        });
    }

    /** tp <x> <y> <z> [<yaw> <pitch>] moves and turns the player, as the game's tp does. */
    private void registerTeleport() {
        String[] names = {"x", "y", "z", "yaw", "pitch"};
        RequiredArgumentBuilder<class_2168, String> pitch = class_2170.method_9244("pitch", StringArgumentType.word())
                .executes(context -> teleport(context, names));
        RequiredArgumentBuilder<class_2168, String> z = class_2170.method_9244("z", StringArgumentType.word())
                .executes(context -> teleport(context, Arrays.copyOf(names, 3)))
                .then(class_2170.method_9244("yaw", StringArgumentType.word()).then(pitch));
        dispatcher.register(class_2170.method_9247("tp").then(class_2170.method_9244("x", StringArgumentType.word())
                .then(class_2170.method_9244("y", StringArgumentType.word()).then(z))));
    }

    private int teleport(CommandContext<class_2168> context, String[] names) {
        double[] values = {0, 0, 0, player.method_36454(), player.method_36455()};
        for (int i = 0; i < names.length; i++) {
            String value = StringArgumentType.getString(context, names[i]);
            try {
                // Only plain numbers parse here; the game also takes ~ and ^ offsets.
                values[i] = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                print("Expected a number: " + value);
                return 0;
            }
        }
        // This moves the one player even when the console runs it; the game's tp from the console
        // needs a target.
        player.method_14251(player.method_51469(), values[0], values[1], values[2], (float) values[3], (float) values[4]);
        print("Teleported " + playerName + " to " + values[0] + ", " + values[1] + ", " + values[2]
                + " facing " + values[3] + " / " + values[4]);
        return 1;
    }

    /** A line that starts with / runs as the player, any other as the console. */
    public void runLine(String line) {
        String command = line.trim();
        if (command.isEmpty()) return;
        call(() -> command.startsWith("/")
                ? runCommand(new class_2168(this, player), command.substring(1))
                : runCommand(new class_2168(this, null), command));
    }

    public int runCommand(class_2168 source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            print(e.getMessage());
            if (e.getContext() != null) print(e.getContext());
        } catch (Exception e) {
            LOGGER.error("Command failed: {}", command, e);
            print("An unexpected error occurred trying to execute that command");
        }
        return 0;
    }

    public void runConsoleCommand(String command) {
        print("[console] " + command);
        runCommand(new class_2168(this, null), command);
    }

    /** Runs task on the server thread after the given game ticks (50 ms each). */
    public void schedule(int ticks, Runnable task) {
        thread.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Scheduled task failed", e);
            }
        }, ticks * 50L, TimeUnit.MILLISECONDS);
    }

    /** Lets scheduled and background work finish, then stops the server thread. */
    public void stop() throws InterruptedException {
        thread.shutdown();
        thread.awaitTermination(1, TimeUnit.MINUTES);
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
    }

    private <T> T call(Callable<T> task) {
        try {
            return thread.submit(task).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    public void print(class_2561 text) {
        print(render(text));
    }

    /** One line of plain text; § codes are formatting that the client draws, not text. */
    public synchronized void print(String line) {
        out.println(line.replaceAll("§.", ""));
    }

    /** The text, with the command of a click event beside the part that carries it. */
    private static String render(class_2561 text) {
        StringBuilder line = new StringBuilder(text.content());
        for (class_2561 sibling : text.siblings()) line.append(render(sibling));
        class_2558 click = text.style().clickEvent();
        if (click != null) line.append(" {").append(click.value()).append('}');
        return line.toString();
    }

    public class_3222 getPlayer() {
        return player;
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getWorld: null when not loaded */
    public class_3218 method_3847(class_5321<class_3218> key) {
        return worlds.get(key.method_29177());
    }

    /** getWorlds */
    public Collection<class_3218> method_3738() {
        return worlds.values();
    }

    /** saveAll: the stand-in keeps nothing to save */
    public boolean method_39218(boolean suppressLogs, boolean flush, boolean force) {
        return true;
    }
}
