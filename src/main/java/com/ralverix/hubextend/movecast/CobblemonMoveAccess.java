package com.ralverix.hubextend.movecast;

import com.ralverix.hubextend.packets.movecast.MoveMenuDataPacket;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;

/**
 * Reflection bridge to Cobblemon's Pokémon domain.
 *
 * <p>Every Cobblemon class reference is either a {@link Class#forName} result or a
 * {@link Method} obtained via reflection. Because nothing here names Cobblemon types
 * directly, this class can load safely without Cobblemon; it then simply
 * reports {@code false} for every entity.
 */
public final class CobblemonMoveAccess {

    private static final String POKEMON_ENTITY = "com.cobblemon.mod.common.entity.pokemon.PokemonEntity";

    private static Class<?> pokemonEntityClass;
    /**
     * The lookup runs at most once. A failed lookup is cached as null, so later calls never retry
     * Class.forName and keep reporting false.
     */
    private static boolean triedClass = false;

    private CobblemonMoveAccess() {}

    private static Class<?> pokemonEntityClass() {
        if (!triedClass) {
            triedClass = true;
            try {
                pokemonEntityClass = Class.forName(POKEMON_ENTITY);
            } catch (Throwable t) {
                pokemonEntityClass = null;
            }
        }
        return pokemonEntityClass;
    }

    /** Is this a Cobblemon Pokémon entity? */
    public static boolean isPokemon(class_1297 e) {
        Class<?> c = pokemonEntityClass();
        // A null entity gives false rather than an exception.
        return c != null && e != null && c.isInstance(e);
    }

    /** The owning player of a tamed Pokémon, or null if wild/untamed. */
    public static UUID ownerUuid(class_1297 e) {
        if (e == null) return null;
        try {
            // PokemonEntity#getOwnerUUID()
            Object v = callNoArg(e, "getOwnerUUID");
            if (v instanceof UUID u) return u;
        } catch (Throwable ignored) {}
        try {
            // fallback: PokemonEntity#getPokemon().getOwnerUUID()
            Object pk = getPokemon(e);
            if (pk == null) return null;
            Object v = callNoArg(pk, "getOwnerUUID");
            return (v instanceof UUID u) ? u : null;
        } catch (Throwable ignored) {}
        return null;
    }

    public static Object getPokemon(class_1297 e) {
        // A null entity makes callNoArg throw, which is caught here, so the result is null.
        try { return callNoArg(e, "getPokemon"); } catch (Throwable t) { return null; }
    }

    /** Two castable move descriptors for the owned Pokémon. Missing slots get a placeholder name. */
    public static List<MoveMenuDataPacket.MoveInfo> castableMoves(class_1297 e) {
        // There are always exactly two entries. A slot with no known move gets a null move, so it
        // is named "Move N", typed "normal" and given the flat cooldown. For example, one known
        // move leaves the second entry named "Move 2".
        List<MoveMenuDataPacket.MoveInfo> out = new ArrayList<>(2);
        List<Object> moves = rawMoves(e);
        for (int i = 0; i < 2; i++) {
            Object move = i < moves.size() ? moves.get(i) : null;
            out.add(new MoveMenuDataPacket.MoveInfo(moveName(move, i), moveType(move), moveCooldownTicks(move)));
        }
        return out;
    }

    /** The Pokémon's known moves, in slot order (reflection on MoveSet#getMoves / get(int)). */
    public static List<Object> rawMoves(class_1297 e) {
        List<Object> result = new ArrayList<>();
        try {
            Object pk = getPokemon(e);
            if (pk == null) return result;
            Object moveSet = callNoArg(pk, "getMoveSet");
            if (moveSet == null) return result;
            // MoveSet#getMoves()  (fallback: iterate get(0..3))
            try {
                Object list = callNoArg(moveSet, "getMoves");
                if (list instanceof Iterable<?> it) {
                    for (Object m : it) if (m != null) result.add(m);
                    // An empty iterable falls through to the indexed loop instead of returning an
                    // empty list.
                    if (!result.isEmpty()) return result;
                }
            } catch (Throwable ignored) {}
            // Null moves and failing get(i) calls are skipped, so the list is compacted. If only
            // slot 2 is filled, that move lands at index 0.
            for (int i = 0; i < 4; i++) {
                try {
                    Method m = moveSet.getClass().getMethod("get", int.class);
                    m.setAccessible(true);
                    Object mv = m.invoke(moveSet, i);
                    if (mv != null) result.add(mv);
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
        return result;
    }

    /** Display name of a move: Move#getName()/getDisplayName(), then its template's names. */
    public static String moveName(Object move, int slot) {
        if (move != null) {
            for (String getter : new String[]{"getName", "getDisplayName"}) {
                try {
                    String s = componentOrString(callNoArg(move, getter));
                    if (s != null && !s.isBlank()) return capitalize(s);
                } catch (Throwable ignored) {}
            }
            try {
                Object tpl = callNoArg(move, "getTemplate");
                if (tpl != null) {
                    for (String getter : new String[]{"getDisplayName", "getName"}) {
                        try {
                            String s = componentOrString(callNoArg(tpl, getter));
                            if (s != null && !s.isBlank()) return capitalize(s);
                        } catch (Throwable ignored) {}
                    }
                }
            } catch (Throwable ignored) {}
        }
        // No usable name: label the move by its slot.
        return slot == 0 ? "Move 1" : "Move 2";
    }

    /** Element id (e.g. {@code "fire"}) of a move, from its template's elemental type. */
    public static String moveType(Object move) {
        if (move != null) {
            try {
                Object tpl = callNoArg(move, "getTemplate");
                // The template's elemental type wins. getType on the move itself is used only when
                // there is no template.
                Object type = tpl != null ? callNoArg(tpl, "getElementalType") : callNoArg(move, "getType");
                if (type == null) return "normal";
                String s = componentOrString(callNoArg(type, "getName"));
                // If getName yields null, the type's own string form is used. If getName throws,
                // the result is "normal".
                if (s == null) s = String.valueOf(type);
                return (s == null || s.isBlank()) ? "normal" : s.toLowerCase();
            } catch (Throwable ignored) {}
        }
        return "normal";
    }

    /** Base power of a move from its template, or 0 if unavailable. */
    public static double movePower(Object move) {
        if (move == null) return 0d;
        try {
            Object tpl = callNoArg(move, "getTemplate");
            Object pw = tpl != null ? callNoArg(tpl, "getPower") : null;
            return (pw instanceof Number n) ? n.doubleValue() : 0d;
        } catch (Throwable ignored) {}
        return 0d;
    }

    private static int moveCooldownTicks(Object move) {
        // Flat 60-tick (3s) cooldown for every move.
        return 60;
    }

    /**
     * getMethod sees only public methods, inherited ones included. A missing method throws
     * NoSuchMethodException, and every caller catches it.
     */
    private static Object callNoArg(Object target, String name) throws Exception {
        Method m = target.getClass().getMethod(name);
        m.setAccessible(true);
        return m.invoke(target);
    }

    private static String componentOrString(Object v) {
        if (v == null) return null;
        if (v instanceof String s) return s;
        try {
            // A value that is not a String is read through getString() when it has one, and
            // otherwise through its string form.
            Object str = callNoArg(v, "getString");
            if (str instanceof String s) return s;
        } catch (Throwable ignored) {}
        return String.valueOf(v);
    }

    private static String capitalize(String s) {
        // Underscores become spaces and only the first character is uppercased, so "fire_blast"
        // becomes "Fire blast".
        s = s.replace('_', ' ').trim();
        if (s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
