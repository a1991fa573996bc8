package com.ralverix.hubextend.spins;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Compra de spins: el cliente manda {@code spin_buy} y el servidor corre los
 * comandos definidos en {@code hubextend/spins.json} (con {@code %player%}
 * reemplazado).
 *
 * SEGURIDAD — SERVIDOR AUTORITARIO: el cliente NO controla qué comando corre, solo
 * pide la compra. La lista de comandos vive SOLO en spins.json del servidor.
 * Los comandos corren desde la fuente del servidor con nivel 4 y en silencio.
 * Rate-limit por jugador.
 *
 * Contrato de red: C2S {@code spin_buy} (payload vacío, marcador de compra).
 */
public final class SpinBuyServer {
    private SpinBuyServer() {}

    /** Rate-limit por jugador: un clic real ejecuta; insistir en el margen se traga. */
    private static final Map<UUID, Long> LAST_CLICK = new ConcurrentHashMap<>();
    private static final long COOLDOWN_MS = 1000L;

    public record BuyRequest() implements class_8710 {
        public static final class_8710.class_9154<BuyRequest> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("hubextend", "spin_buy"));
        public static final class_9139<class_9129, BuyRequest> CODEC =
                class_9139.method_56437((p, b) -> {}, b -> new BuyRequest());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    public static void register() {
        // Registration errors are swallowed, for example when the type is already registered. The
        // receiver below is registered regardless.
        try { PayloadTypeRegistry.playC2S().register(BuyRequest.TYPE, BuyRequest.CODEC); }
        catch (Throwable ignored) {}

        // The payload carries no data, so the client only chooses when to buy, never what runs.
        ServerPlayNetworking.registerGlobalReceiver(BuyRequest.TYPE, (pkt, ctx) ->
                onBuy(ctx.player()));
    }

    private static void onBuy(class_3222 player) {
        long now = System.currentTimeMillis();
        // The timestamp is stored on every click, including rejected ones. Clicks kept less than 1
        // s apart therefore keep extending the lockout.
        Long last = LAST_CLICK.put(player.method_5667(), now);
        if (last != null && now - last < COOLDOWN_MS) return;

        // spins.json is read again on every accepted click, so edits apply without a restart. An
        // empty list means the click does nothing.
        for (String cmd : loadCommands()) {
            // %player% becomes the profile name. Every occurrence is replaced.
            String parsed = cmd.replace("%player%", player.method_7334().getName());
            // Each command has its own try, so one failing command does not stop the ones after
            // it.
            try {
                player.field_13995.method_3734().method_44252(
                        player.field_13995.method_3739().method_9206(4).method_9217(), parsed);
            } catch (Throwable t) {
                System.err.println("[Spins] Error ejecutando comando de buy: " + parsed + " -> " + t);
            }
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("hubextend").resolve("spins.json");
    }

    private static List<String> loadCommands() {
        List<String> out = new ArrayList<>();
        try {
            Path p = file();
            // When the file is missing, it is created with the default and then read like any
            // other.
            if (!Files.exists(p)) writeDefault(p);
            JsonObject root = JsonParser.parseString(Files.readString(p)).getAsJsonObject();
            if (root.has("buy_commands")) {
                for (JsonElement e : root.getAsJsonArray("buy_commands")) {
                    String s = e.getAsString();
                    // Blank entries are skipped, and one leading slash is stripped so "/give" and
                    // "give" run the same.
                    if (!s.isBlank()) out.add(s.startsWith("/") ? s.substring(1) : s);
                }
            }
        } catch (Exception e) {
            // On a parse error, or on a non-string entry, the commands collected so far are still
            // returned. An unreadable file yields an empty list.
            System.err.println("[Spins] spins.json ilegible: " + e.getMessage());
        }
        return out;
    }

    private static void writeDefault(Path p) throws Exception {
        Files.createDirectories(p.getParent());
        JsonObject root = new JsonObject();
        JsonArray arr = new JsonArray();
        // Default = placeholder seguro (un tellraw al jugador). Reemplazar por el
        // comando real de compra de la tienda.
        arr.add("tellraw %player% {\"text\":\"Compra spins en la tienda del servidor.\",\"color\":\"aqua\"}");
        root.add("buy_commands", arr);
        Files.writeString(p, new GsonBuilder().setPrettyPrinting().create().toJson(root));
        System.out.println("[Spins] Config por defecto creado: " + p);
    }
}
