// Stand-in for Fabric's EnvType: the mod loader, not served here, reduced to what the mod calls.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
