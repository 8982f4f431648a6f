// Stand-in for Minecraft's RegistryByteBuf (class_9129): only a parameter type for the mod.
package net.minecraft;

public class class_9129 {
}
