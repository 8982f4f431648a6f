// Replacement for CobbleLibs' LPUser (outside code, not to be fetched): asks the stand-in LuckPerms.
package com.lantalin.cobblelibs.permissions;

import net.luckperms.LuckPerms;
import net.minecraft.class_3222;

public final class LPUser {
    private LPUser() {}

    public static boolean hasPermission(class_3222 player, String permission) {
        return LuckPerms.hasPermission(player.method_5477().getString(), permission);
    }
}
