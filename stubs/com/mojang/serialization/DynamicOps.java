// Stand-in for DataFixerUpper's DynamicOps: a host library, not served here, reduced to what the mod calls.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
