// Stand-in for Minecraft's PacketCodec (class_9139): a decoder and an encoder over a buffer type.
package net.minecraft;

import java.util.function.Function;

public interface class_9139<B, V> extends class_9141<B, V>, class_9142<B, V> {

    /** ofStatic(encoder(buf, value), decoder). */
    static <B, V> class_9139<B, V> method_56437(class_9142<B, V> encoder, class_9141<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.encode(buf, value);
            }
        };
    }

    /** of(encoder(value, buf), decoder). */
    static <B, V> class_9139<B, V> method_56438(class_9143<B, V> encoder, class_9141<B, V> decoder) {
        return method_56437((buf, value) -> encoder.encode(value, buf), decoder);
    }

    /** unit(value): writes nothing, always decodes to the same value. */
    static <B, V> class_9139<B, V> method_56431(V value) {
        return method_56437((buf, v) -> {
            if (!v.equals(value)) throw new IllegalStateException("Can't encode '" + v + "', expected '" + value + "'");
        }, buf -> value);
    }

    /** collect(toList() or another collection codec). */
    default <O> class_9139<B, O> method_56433(class_9139.class_9140<B, V, O> wrapper) {
        return wrapper.apply(this);
    }

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> c1, Function<C, T1> g1,
                                                    Function<T1, C> to) {
        return method_56437((buf, v) -> c1.encode(buf, g1.apply(v)), buf -> to.apply(c1.decode(buf)));
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> c1, Function<C, T1> g1,
                                                        class_9139<? super B, T2> c2, Function<C, T2> g2,
                                                        java.util.function.BiFunction<T1, T2, C> to) {
        return method_56437((buf, v) -> {
            c1.encode(buf, g1.apply(v));
            c2.encode(buf, g2.apply(v));
        }, buf -> {
            T1 a = c1.decode(buf);
            T2 b = c2.decode(buf);
            return to.apply(a, b);
        });
    }

    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> c1, Function<C, T1> g1,
                                                            class_9139<? super B, T2> c2, Function<C, T2> g2,
                                                            class_9139<? super B, T3> c3, Function<C, T3> g3,
                                                            Function3<T1, T2, T3, C> to) {
        return method_56437((buf, v) -> {
            c1.encode(buf, g1.apply(v));
            c2.encode(buf, g2.apply(v));
            c3.encode(buf, g3.apply(v));
        }, buf -> {
            T1 a = c1.decode(buf);
            T2 b = c2.decode(buf);
            T3 c = c3.decode(buf);
            return to.apply(a, b, c);
        });
    }

    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(class_9139<? super B, T1> c1, Function<C, T1> g1,
                                                                    class_9139<? super B, T2> c2, Function<C, T2> g2,
                                                                    class_9139<? super B, T3> c3, Function<C, T3> g3,
                                                                    class_9139<? super B, T4> c4, Function<C, T4> g4,
                                                                    class_9139<? super B, T5> c5, Function<C, T5> g5,
                                                                    Function5<T1, T2, T3, T4, T5, C> to) {
        return method_56437((buf, v) -> {
            c1.encode(buf, g1.apply(v));
            c2.encode(buf, g2.apply(v));
            c3.encode(buf, g3.apply(v));
            c4.encode(buf, g4.apply(v));
            c5.encode(buf, g5.apply(v));
        }, buf -> {
            T1 a = c1.decode(buf);
            T2 b = c2.decode(buf);
            T3 c = c3.decode(buf);
            T4 d = c4.decode(buf);
            T5 e = c5.decode(buf);
            return to.apply(a, b, c, d, e);
        });
    }

    /** PacketCodec.ResultFunction: wraps a codec into another (a collection codec, for one). */
    @FunctionalInterface
    interface class_9140<B, S, T> {
        class_9139<B, T> apply(class_9139<B, S> codec);
    }

    /**
     * Nested here; the game's tuple codecs take Function3 and Function5 from
     * com.mojang.datafixers.util instead.
     */
    @FunctionalInterface
    interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    @FunctionalInterface
    interface Function5<A, B, C, D, E, R> {
        R apply(A a, B b, C c, D d, E e);
    }
}
