// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, the player or the console.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

import java.util.function.Supplier;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    /** player is null for the console */
    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    /** getPlayerOrThrow */
    public class_3222 method_44023() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here", null, 0);
        return player;
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        server.print(message);
    }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored here; the game also tells other operators.
        server.print(feedback.get());
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }
}
