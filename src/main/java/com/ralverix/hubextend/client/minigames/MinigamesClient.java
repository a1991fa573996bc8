/*
 * Holds the client-side state of the minigames menu, filled from server packets and read by
 * MinigamesScreen. register installs a receiver that passes each packet's op code and JSON to
 * apply on the client thread. There, ops 1–6 update the modes and their icons, the current room
 * and its chat, search progress, notices and a close request. The room, chat and close ops also
 * notify an open MinigamesScreen. A disconnect resets the state, send carries player input back,
 * and the JSON helpers return defaults instead of throwing on missing or mistyped fields.
 */
package com.ralverix.hubextend.client.minigames;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralverix.hubextend.packets.minigames.MinigamesInputPacket;
import com.ralverix.hubextend.packets.minigames.MinigamesPacket;
import com.ralverix.hubextend.packets.minigames.MinigamesPackets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Estado cliente del menú de minijuegos: aplica las ops que manda el servidor
 * (modos, sala, chat, búsqueda, avisos, cierre) y envía las del jugador.
 */
@Environment(EnvType.CLIENT)
public final class MinigamesClient {

    // ── Estado expuesto a la pantalla ───────────────────────────────────────
    static JsonObject modes;
    /**
     * Holds the current room from op 2, or null when the server sends none. roomId mirrors its
     * "id" so that a change of room can be detected.
     */
    static JsonObject room;
    static String roomId = "";
    static final List<ChatLine> chat = new ArrayList<>();
    static boolean searching;
    static String searchType = "";
    static String searchText = "";
    /**
     * Read with num, so a missing or unparsable "pct" becomes 0. No range is enforced here.
     */
    static int searchPct;
    /**
     * Holds the notices shown inside the screen, each stamped with class_156.method_658() on
     * arrival. apply keeps only the newest three.
     */
    static final List<Toast> toasts = new ArrayList<>();

    private MinigamesClient() {
    }

    public static void register() {
        MinigamesPackets.registerTypes();
        // Packets are handled by queueing apply on the client thread with execute. Any exception
        // is printed and swallowed, so one bad message does not stop later ones.
        ClientPlayNetworking.registerGlobalReceiver(MinigamesPacket.TYPE, (p, ctx) ->
                ctx.client().execute(() -> {
                    try {
                        apply(p.op(), p.json());
                    } catch (Throwable t) {
                        System.err.println("[HubExtend] minigames menu: " + t);
                    }
                }));
        // Every disconnect runs reset, so state from one server does not carry into the next.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> reset());
    }

    /** Al salir del servidor: vuelve todo a estado inicial (sin cerrar la pantalla). */
    static void reset() {
        modes = null;
        room = null;
        roomId = "";
        chat.clear();
        searching = false;
        toasts.clear();
        // The icon maps and the item cache are emptied too, so no stacks decoded during the
        // previous connection are reused.
        icons.clear();
        iconsJson.clear();
        MgItems.clear();
    }

    // Iconos por modo y el JSON del que se leyeron (para no volver a decodificarlos).
    private static final Map<String, List<class_1799>> icons = new HashMap<>();
    /**
     * Holds, per mode type, the text of the "icons" array last decoded. readIcons compares against
     * it to skip unchanged modes.
     */
    private static final Map<String, String> iconsJson = new HashMap<>();

    /** Iconos (en orden) del modo; vacío si no tiene o el modo no existe. */
    static List<class_1799> icons(String type) {
        // A null type is looked up as "", which is also what str returns for a mode without a
        // "type".
        List<class_1799> l = icons.get(type == null ? "" : type);
        return l == null ? List.of() : l;
    }

    /** Lee los iconos de cada modo; solo decodifica de nuevo los que cambiaron. */
    private static void readIcons(JsonObject o) {
        for (JsonObject m : objects(o, "modes")) {
            String type = str(m, "type");
            String json = arr(m, "icons").toString();
            // Compares the array's JSON text, so any change in content or order re-decodes that
            // whole mode. Modes missing from a new message keep their previous icons.
            if (json.equals(iconsJson.get(type)) && icons.containsKey(type)) continue;
            List<class_1799> list = new ArrayList<>();
            for (JsonObject ic : objects(m, "icons")) {
                class_1799 s = MgItems.decode(ic);
                // Empty results from unknown ids or failed parses are dropped, so the list can be
                // shorter than the array.
                if (!s.method_7960()) list.add(s);
            }
            icons.put(type, list);
            iconsJson.put(type, json);
        }
    }

    private static void apply(int op, String json) {
        JsonObject o = parse(json);
        var mc = class_310.method_1551();
        switch (op) {
            case 1 -> { // modos
                // The whole message replaces modes. The screen is created only when "open" is true
                // and it is not already showing, so later updates refresh data without reopening
                // it.
                modes = o;
                readIcons(o);
                if (bool(o, "open") && !(mc.field_1755 instanceof MinigamesScreen)) {
                    mc.method_1507(new MinigamesScreen());
                }
            }
            case 2 -> { // sala
                JsonElement r = o.get("room");
                JsonObject before = room;
                // Anything other than an object under "room", including absent or null, means no
                // room.
                room = r != null && r.isJsonObject() ? r.getAsJsonObject() : null;
                String id = room == null ? "" : str(room, "id");
                // Changing or leaving the room discards the old chat. For example, going from room
                // "a" to no room gives id "" and clears the lines.
                if (!id.equals(roomId)) chat.clear();
                if (room != null && room.has("chat")) {
                    // Full chat sync when the room sends its history.
                    chat.clear();
                    for (JsonElement e : arr(room, "chat")) addChat(e.isJsonObject() ? e.getAsJsonObject() : new JsonObject());
                }
                // roomId is updated only after the comparison above. The screen then receives both
                // the previous and the new room object.
                roomId = id;
                if (mc.field_1755 instanceof MinigamesScreen s) s.onRoom(before, room);
            }
            case 3 -> { // línea de chat
                // Op 3 appends a single line, subject to the same 40-line cap as a full sync.
                addChat(o);
                if (mc.field_1755 instanceof MinigamesScreen s) s.onChat();
            }
            case 4 -> { // búsqueda
                // Each search message overwrites all four fields. Missing keys become false, "" or
                // 0.
                searching = bool(o, "active");
                searchType = str(o, "type");
                searchText = str(o, "text");
                searchPct = num(o, "pct");
            }
            case 5 -> { // aviso
                String text = str(o, "text");
                // Notices with empty text are ignored entirely.
                if (text.isEmpty()) break;
                // Con la pantalla abierta el aviso va como toast propio; si no, a la action bar.
                if (mc.field_1755 instanceof MinigamesScreen) {
                    // At most three toasts are kept, so a fourth evicts the oldest.
                    toasts.add(new Toast(text, class_156.method_658()));
                    while (toasts.size() > 3) toasts.remove(0);
                } else if (mc.field_1705 != null) {
                    mc.field_1705.method_1758(class_2561.method_43470(text), false);
                }
            }
            case 6 -> { // cierre
                // Op 6 has an effect only while MinigamesScreen is the current screen.
                if (mc.field_1755 instanceof MinigamesScreen s) s.closeFromServer();
            }
            // Unknown op codes are ignored.
            default -> { }
        }
    }

    private static void addChat(JsonObject o) {
        // Only the kind "sys" marks a system line, and missing fields become empty strings. Beyond
        // 40 lines, the oldest are removed first.
        chat.add(new ChatLine("sys".equals(str(o, "kind")), str(o, "name"), str(o, "text")));
        while (chat.size() > 40) chat.remove(0);
    }

    /**
     * Sends nothing when canSend reports the input channel as unavailable. A null text is sent as
     * "", and any error is swallowed.
     */
    static void send(int op, String text) {
        try {
            if (ClientPlayNetworking.canSend(MinigamesInputPacket.TYPE)) {
                ClientPlayNetworking.send(new MinigamesInputPacket(op, text == null ? "" : text));
            }
        } catch (Throwable ignored) {
        }
    }

    // ── JSON helpers solo-UI (sin schemas) ──────────────────────────────────
    static JsonObject parse(String json) {
        // Null, malformed or non-object JSON (for example "[1]") all yield a new empty object, so
        // callers never get null.
        try {
            JsonElement e = JsonParser.parseString(json == null ? "{}" : json);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Throwable t) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String k) {
        if (o == null) return "";
        JsonElement e = o.get(k);
        // Numeric and boolean primitives come back as their text; for example, 5 becomes "5".
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String k) {
        if (o == null) return 0;
        JsonElement e = o.get(k);
        try {
            // Mistyped values fall back to 0 through the catch; for example, "abc" gives 0.
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (Throwable t) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String k) {
        if (o == null) return false;
        JsonElement e = o.get(k);
        try {
            // Only a value that reads as true counts. Missing, null or non-boolean values give
            // false.
            return e != null && !e.isJsonNull() && e.getAsBoolean();
        } catch (Throwable t) {
            return false;
        }
    }

    static JsonObject obj(JsonObject o, String k) {
        if (o == null) return new JsonObject();
        JsonElement e = o.get(k);
        // When the key is absent or not an object, a fresh empty object is returned that is not
        // attached to o.
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String k) {
        if (o == null) return new JsonArray();
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objects(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        // Non-object entries are skipped, so positions need not match the source array.
        for (JsonElement e : arr(o, k)) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    static List<String> strings(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        // Only primitives are kept, as text. Nested arrays and objects are skipped.
        for (JsonElement e : arr(o, k)) if (e.isJsonPrimitive()) out.add(e.getAsString());
        return out;
    }

    @Environment(EnvType.CLIENT)
    record ChatLine(boolean system, String name, String text) {
    }

    @Environment(EnvType.CLIENT)
    record Toast(String text, long at) {
    }
}
