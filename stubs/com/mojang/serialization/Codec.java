// Stand-in for DataFixerUpper's Codec: a host library, not served here, reduced to what the mod calls.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
