// Stand-in for Minecraft's PlayerManager (class_3324), a plain host part so the mod can run outside the game.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    /** getPlayerList */
    public List<class_3222> method_14571() {
        return players;
    }

    /** getPlayer by name: null when offline */
    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.method_5477().getString().equalsIgnoreCase(name)) return player;
        }
        return null;
    }
}
