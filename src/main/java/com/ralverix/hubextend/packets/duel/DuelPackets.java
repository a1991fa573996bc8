/*
 * Defines the duel wire format. S2C is one generic server-to-client payload made of an opcode, an
 * int array and a string list. C2S is one client-to-server payload made of an opcode and two ints.
 * The numeric codes are grouped by prefix: OP_, IN_, K_, KIND_, R_, HP_, and two bit-flag sets.
 * registerTypes registers both payloads with Fabric's registry on its first call only.
 */
package com.ralverix.hubextend.packets.duel;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class DuelPackets {

    private DuelPackets() {
    }

    public static final int OP_START = 1;
    public static final int OP_TEAM = 2;
    public static final int OP_ACTIVE = 3;
    public static final int OP_PARTY = 4;
    public static final int OP_REQUEST = 5;
    public static final int OP_WAIT = 6;
    public static final int OP_EV = 7;
    public static final int OP_END = 8;
    public static final int OP_STOP = 9;
    public static final int OP_NOTE = 10;
    public static final int OP_LIVE = 11;
    public static final int IN_CHOOSE = 1;
    public static final int IN_RUN = 2;
    public static final int IN_MOVE = 3;
    public static final int IN_DODGE = 4;
    public static final int IN_POTION = 5;

    public static final int IN_SWITCH = 6;
    public static final int K_MSG = 0;
    public static final int K_SEND = 1;
    public static final int K_RECALL = 2;
    public static final int K_MOVE = 3;
    public static final int K_HP = 4;
    public static final int K_STATUS = 5;
    public static final int K_STAT = 6;
    public static final int K_FAINT = 7;
    public static final int K_TURN = 8;
    public static final int K_END = 9;
    public static final int K_CAST = 10;
    public static final int K_RELEASE = 11;
    public static final int K_IMPACT = 12;
    public static final int K_DODGE = 13;
    public static final int K_POTION = 14;
    public static final int K_CANCEL = 15;
    public static final int K_GO = 16;
    public static final int K_SHIELD = 17;
    public static final int KIND_SELF = 0;
    public static final int KIND_DASH = 1;
    public static final int KIND_SHOT = 2;
    public static final int KIND_BEAM = 3;
    public static final int KIND_MARK = 4;
    public static final int KIND_AREA = 5;
    public static final int KIND_CONE = 6;
    public static final int R_MISS = 0;
    public static final int R_HIT = 1;
    public static final int R_BLOCK = 2;
    public static final int R_IMMUNE = 3;
    /**
     * The F_ values are distinct single bits from 1 to 1024, so any combination fits in one int
     * and can be tested with a bitwise AND.
     */
    public static final int F_PROTECT = 1;
    public static final int F_IFRAMES = 2;
    public static final int F_DROWSY = 4;
    public static final int F_FROZEN = 8;
    public static final int F_RECHARGE = 16;
    public static final int F_NEEDSEND = 32;
    public static final int F_OUT = 64;
    public static final int F_CASTING = 128;
    public static final int F_DASHING = 256;
    public static final int F_SHIELDED = 512;
    public static final int F_SWITCHING = 1024;
    /**
     * MISSED through FAILED are bits 1 to 8, and CRIT is 16, so all of them combine in one int.
     * CRIT also lies above the 0 to 3 range of the HP_ values. For example, HP_HEAL | CRIT is 18,
     * and 18 & 3 gives back 2.
     */
    public static final int MISSED = 1;
    public static final int BLOCKED = 2;
    public static final int IMMUNE = 4;
    public static final int FAILED = 8;
    public static final int HP_HIT = 0;
    public static final int HP_RECOIL = 1;
    public static final int HP_HEAL = 2;
    public static final int HP_RESIDUAL = 3;
    public static final int CRIT = 16;
    /**
     * The flag is set before registering, so a failed registration is never retried by later
     * calls.
     */
    private static boolean registered;

    public static void registerTypes() {
        if (registered) {
            return;
        }
        registered = true;
        // Each registration has its own try, so a failure registering S2C still lets C2S register.
        // Any Throwable is discarded silently.
        try {
            PayloadTypeRegistry.playS2C().register(S2C.TYPE, S2C.CODEC);
        } catch (Throwable ignored) {
        }
        try {
            PayloadTypeRegistry.playC2S().register(C2S.TYPE, C2S.CODEC);
        } catch (Throwable ignored) {
        }
    }

    /**
     * op comes first; n carries up to 256 ints, and s carries up to 40 strings of at most 1024
     * characters each.
     */
    public record S2C(int op, int[] n, List<String> s) implements class_8710 {
        public static final class_8710.class_9154<S2C> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("customminigames", "duel"));
        public static final class_9139<class_9129, S2C> CODEC = class_9139.method_56437(
                S2C::write, S2C::read);

        /**
         * Null-checked and bounds-checked lookup into n that falls back to def. For example, i(3,
         * 0) on a 2-entry array returns 0.
         */
        public int i(int k, int def) {
            return n != null && k >= 0 && k < n.length ? n[k] : def;
        }

        /**
         * Like i, and also returns def when the stored entry itself is null.
         */
        public String str(int k, String def) {
            return s != null && k >= 0 && k < s.size() && s.get(k) != null ? s.get(k) : def;
        }

        private static void write(class_9129 buf, S2C p) {
            buf.method_10804(p.op);
            int[] n = p.n == null ? new int[0] : p.n;
            // Writes the capped count, not n.length, so read consumes exactly the values that
            // follow. A 300-entry array is sent as its first 256 entries.
            int c = Math.min(256, n.length);
            buf.method_10804(c);
            for (int i = 0; i < c; i++) {
                buf.method_10804(n[i]);
            }
            List<String> s = p.s == null ? List.of() : p.s;
            int m = Math.min(40, s.size());
            buf.method_10804(m);
            for (int i = 0; i < m; i++) {
                String t = s.get(i) == null ? "" : s.get(i);
                // A null string is sent as empty, and each string is cut to 1024 characters, the
                // same limit read passes when decoding.
                buf.method_10788(t.length() > 1024 ? t.substring(0, 1024) : t, 1024);
            }
        }

        private static S2C read(class_9129 buf) {
            int op = buf.method_10816();
            // Capping the received counts again on read bounds the allocation at 256 ints and 40
            // strings, whatever counts arrive.
            int c = Math.min(256, buf.method_10816());
            int[] n = new int[c];
            for (int i = 0; i < c; i++) {
                n[i] = buf.method_10816();
            }
            int m = Math.min(40, buf.method_10816());
            List<String> s = new ArrayList<>();
            for (int i = 0; i < m; i++) {
                s.add(buf.method_10800(1024));
            }
            return new S2C(op, n, s);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * op, a and b are written in that order and read back in the same order. Changing one lambda
     * without the other would shift the fields.
     */
    public record C2S(int op, int a, int b) implements class_8710 {
        public static final class_8710.class_9154<C2S> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("customminigames", "duel_in"));
        public static final class_9139<class_9129, C2S> CODEC = class_9139.method_56437(
                (class_9129 buf, C2S p) -> {
                    buf.method_10804(p.op);
                    buf.method_10804(p.a);
                    buf.method_10804(p.b);
                },
                (class_9129 buf) -> new C2S(buf.method_10816(), buf.method_10816(), buf.method_10816()));

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }
}
