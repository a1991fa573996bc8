/*
 * Defines the two music payload types, their wire formats and their registration with the Fabric
 * play-phase payload registry. The server sends S2C records: the op field takes one of the
 * MANIFEST to MISSING values, and the other fields carry an id, a hash string, two longs, a
 * volume, a byte chunk and a string list. The client answers with C2S records on the separate
 * music_in channel, where REQUEST reuses the value 1 without clashing with MANIFEST. registerTypes
 * must run before either record is sent or received, and a static flag makes repeated calls do
 * nothing.
 */
package com.ralverix.hubextend.packets.music;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Custom payload channels for music: {@code hubextend:music} (server -&gt; client)
 * and {@code hubextend:music_in} (client -&gt; server).
 */
public final class MusicPackets {

    // Ops
    public static final int MANIFEST = 1;
    public static final int CHUNK = 2;
    public static final int PLAY = 3;
    public static final int STOP = 4;
    public static final int MISSING = 5;

    // C2S requests, sent on the music_in channel.
    public static final int REQUEST = 1;

    /** Max chunk size in bytes. */
    public static final int CHUNK_SIZE = 64 * 1024;

    private MusicPackets() {
    }

    /**
     * The flag is set before registering, so a later call returns early even if a registration
     * threw.
     */
    private static boolean registered = false;

    /**
     * Registers both music payload types once; registration failures are ignored.
     */
    public static void registerTypes() {
        if (registered) return;
        registered = true;
        registerPlayPayloads();
    }

    private static void registerPlayPayloads() {
        // Each registration has its own try, so a failure on the server-to-client side still lets
        // the client-to-server type register.
        try { PayloadTypeRegistry.playS2C().register(S2C.TYPE, S2C.CODEC); }
        catch (Throwable ignored) { }
        try { PayloadTypeRegistry.playC2S().register(C2S.TYPE, C2S.CODEC); }
        catch (Throwable ignored) { }
    }

    /** Server -&gt; client music payload. */
    public record S2C(int op, String id, String sha1, long a, long b,
                      float volume, byte[] data, List<String> list) implements class_8710 {

        public static final class_8710.class_9154<S2C> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "music"));
        /**
         * The codec pairs write and read, which must keep the same field order.
         */
        public static final class_9139<class_9129, S2C> CODEC =
                class_9139.method_56437(S2C::write, S2C::read);

        /**
         * Builds a payload that needs only an op, id, size and volume. The size travels in field
         * a, b is 0, and sha1, data and list are empty, so of(op, "x", 1000, 0.5f) gives a=1000
         * and b=0.
         */
        public static S2C of(int op, String id, long size, float volume) {
            return new S2C(op, id, "", size, 0L, volume, new byte[0], List.of());
        }

        /**
         * Writes the fields in record order and replaces a null id, sha1, data or list with an
         * empty value, so a partly filled payload still encodes. The id is capped at 128 chars and
         * sha1 at 64, the same caps read uses.
         */
        private static void write(class_9129 buf, S2C p) {
            buf.method_10804(p.op);
            buf.method_10788(p.id == null ? "" : p.id, 128);
            buf.method_10788(p.sha1 == null ? "" : p.sha1, 64);
            buf.method_10791(p.a);
            buf.method_10791(p.b);
            buf.method_52941(p.volume);
            buf.method_10813(p.data == null ? new byte[0] : p.data);
            List<String> l = p.list == null ? List.of() : p.list;
            // Only the first 512 list entries are sent, each up to 2048 chars, so a 600-entry list
            // goes out with count 512 and entries 512 to 599 dropped.
            buf.method_10804(Math.min(512, l.size()));
            for (int i = 0; i < Math.min(512, l.size()); i++) buf.method_10788(l.get(i), 2048);
        }

        private static S2C read(class_9129 buf) {
            int op = buf.method_10816();
            String id = buf.method_10800(128);
            String sha1 = buf.method_10800(64);
            long a = buf.method_10792();
            long b = buf.method_10792();
            float vol = buf.readFloat();
            // The chunk is accepted up to CHUNK_SIZE + 16 bytes, that is 65552.
            byte[] data = buf.method_10803(CHUNK_SIZE + 16);
            // The count is limited to 512, the same cap the writer applies.
            int n = Math.min(512, buf.method_10816());
            List<String> l = new ArrayList<>();
            for (int i = 0; i < n; i++) l.add(buf.method_10800(2048));
            return new S2C(op, id, sha1, a, b, vol, data, l);
        }

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** Client -&gt; server music payload. */
    public record C2S(int op, String id) implements class_8710 {

        /**
         * Requests go on hubextend:music_in and carry only an op and an id of at most 128 chars. A
         * null id is written as empty.
         */
        public static final class_8710.class_9154<C2S> TYPE = new class_8710.class_9154<>(class_2960.method_60655("hubextend", "music_in"));
        public static final class_9139<class_9129, C2S> CODEC = class_9139.method_56437(
                (b, p) -> { b.method_10804(p.op); b.method_10788(p.id == null ? "" : p.id, 128); },
                b -> new C2S(b.method_10816(), b.method_10800(128)));

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }
}
