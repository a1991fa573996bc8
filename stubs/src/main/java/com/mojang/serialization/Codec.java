// Stand-in for DataFixerUpper's Codec: reads and writes a value through DynamicOps (the stand-ins
// implement JSON only).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

public interface Codec<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        DataResult<Pair<A, T>> decoded = decode(ops, input);
        return decoded.result().map(p -> DataResult.success(p.getFirst()))
                .orElseGet(() -> DataResult.error(errorOf(decoded)));
    }

    private static String errorOf(DataResult<?> result) {
        try {
            result.getOrThrow();
            return "unknown";
        } catch (IllegalStateException e) {
            return e.getMessage();
        }
    }
}
