// Stand-in for Minecraft's dedicated server start: boots the stand-in server in the current folder
// and feeds it standard input line by line until its end.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        String playerName = System.getenv().getOrDefault("PLAYER_NAME", "Steve");
        MinecraftServer server = new MinecraftServer(System.out, playerName);
        server.start();
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (echo && !line.isBlank()) server.print("> " + line);
            server.runLine(line);
        }
        server.stop();
    }
}
