// Stand-in for Fabric API's CommandRegistrationCallback: part of the host, not served here, reduced to what the mod calls.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>();

    /** registryAccess and environment are not modelled by the stand-in server and come as null. */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
