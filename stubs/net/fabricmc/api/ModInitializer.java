// Stand-in for Fabric's ModInitializer: the mod loader, not served here, reduced to what the mod calls.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
