/*
 * Keeps the client's copy of the cosmetic state the server sends and answers the lookups that the
 * render layers make every frame. The sync receiver replaces or removes one player's equipped
 * stacks and per-slot transforms. The config receiver replaces the item-id overrides, the per-slot
 * default transforms and the per-slot item sets handed to CosmeticV2Config. On join, the client
 * sends a request packet if the server accepts that type; on disconnect, the per-player maps and
 * overrides are emptied. register has to run before any of these packets arrive so that the
 * receivers exist to handle them.
 */
package com.ralverix.hubextend.client.cosmeticv2;

import com.ralverix.hubextend.cosmeticv2.CosmeticV2Config;
import com.ralverix.hubextend.cosmeticv2.CosmeticV2Slot;
import com.ralverix.hubextend.cosmeticv2.CosmeticV2Transform;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2ConfigPacket;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2Packets;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2RequestPacket;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2SyncPacket;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * Client-side CosmeticsV2: holds synced equipped items, default transforms and
 * per-item overrides, handles the config/sync packets, and exposes a debug
 * command ({@code /cosmeticsv2client}) that prints the client's view of things.
 */
@Environment(EnvType.CLIENT)
public final class ClientCosmeticsV2 {

    /**
     * Maps a player id to that player's last synced stack for each slot; a sync packet writes
     * every slot, including empty ones.
     */
    private static final Map<UUID, Map<CosmeticV2Slot, class_1799>> EQUIPPED = new HashMap<>();
    /** Per-player transforms (synced). */
    private static final Map<UUID, Map<CosmeticV2Slot, CosmeticV2Transform>> PLAYER_TRANSFORMS = new HashMap<>();
    /**
     * Holds the slot defaults from the last config packet; transform() falls back to
     * CosmeticV2Transform.defaultFor for any slot without an entry, as is the case before a config
     * arrives.
     */
    private static final Map<CosmeticV2Slot, CosmeticV2Transform> TRANSFORMS = new EnumMap<>(CosmeticV2Slot.class);
    /** item id -> transform (synced from server). */
    private static final Map<String, CosmeticV2Transform> ITEM_OVERRIDES = new HashMap<>();

    /**
     * Each counter goes up once per handled packet, and the debug command prints both.
     */
    public static final AtomicInteger SYNC_COUNT = new AtomicInteger();
    public static final AtomicInteger CONFIG_COUNT = new AtomicInteger();

    private ClientCosmeticsV2() {
    }

    public static void register() {
        // Packet types are registered first because the receivers below are keyed by them.
        CosmeticV2Packets.registerTypes();

        ClientPlayNetworking.registerGlobalReceiver(CosmeticV2SyncPacket.TYPE, (packet, context) -> {
            // The work is moved onto the client thread with execute, so these map writes happen on
            // the same thread as the render code that reads them.
            context.client().execute(() -> {
                SYNC_COUNT.incrementAndGet();
                // Fresh maps are filled for every slot, so a sync fully replaces the player's
                // previous state instead of merging into it.
                Map<CosmeticV2Slot, class_1799> state = new EnumMap<>(CosmeticV2Slot.class);
                Map<CosmeticV2Slot, CosmeticV2Transform> transforms = new EnumMap<>(CosmeticV2Slot.class);
                for (CosmeticV2Slot slot : CosmeticV2Slot.values()) {
                    state.put(slot, packet.item(slot));
                    transforms.put(slot, packet.transform(slot));
                }
                // An empty packet drops the player from both maps, after which equipped returns
                // field_8037 and transformFor skips the per-player step.
                if (packet.empty()) {
                    EQUIPPED.remove(packet.playerId());
                    PLAYER_TRANSFORMS.remove(packet.playerId());
                } else {
                    EQUIPPED.put(packet.playerId(), state);
                    PLAYER_TRANSFORMS.put(packet.playerId(), transforms);
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(CosmeticV2ConfigPacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                CONFIG_COUNT.incrementAndGet();
                // The overrides are cleared before being refilled, so each config packet replaces
                // the whole set; if an item id appears twice, the later entry wins.
                ITEM_OVERRIDES.clear();
                for (CosmeticV2ConfigPacket.OverrideEntry entry : packet.overrides()) {
                    ITEM_OVERRIDES.put(entry.itemId(), entry.transform());
                }
                // Set.copyOf gives CosmeticV2Config an immutable set per slot and throws if
                // packet.items yields a null element.
                Map<CosmeticV2Slot, Set<String>> synced = new EnumMap<>(CosmeticV2Slot.class);
                for (CosmeticV2Slot slot : CosmeticV2Slot.values()) {
                    TRANSFORMS.put(slot, packet.transform(slot));
                    synced.put(slot, Set.copyOf(packet.items(slot)));
                }
                CosmeticV2Config.setSynced(synced);
            });
        });

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // The request is sent only when canSend reports that the server accepts that packet
            // type.
            if (ClientPlayNetworking.canSend(CosmeticV2RequestPacket.TYPE)) {
                ClientPlayNetworking.send(CosmeticV2RequestPacket.INSTANCE);
            }
        });
        // Disconnect empties the per-player maps and overrides and passes null to
        // CosmeticV2Config.setSynced; the counters and TRANSFORMS are left as they are.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            EQUIPPED.clear();
            PLAYER_TRANSFORMS.clear();
            ITEM_OVERRIDES.clear();
            CosmeticV2Config.setSynced(null);
        });

        registerClientDebugCommand();
    }

    private static void registerClientDebugCommand() {
        // Registers a client-only command with no arguments that builds one multi-line message
        // with section-sign colour codes, sends it as feedback and returns 1.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("cosmeticsv2client")
                        .executes(context -> {
                            class_310 mc = class_310.method_1551();
                            StringBuilder out = new StringBuilder("§b[CosmeticsV2 cliente]\n");
                            // Both counters are read from CosmeticV2Layer: CREATED counts layer
                            // constructions and DRAWN counts draw attempts, and the balloon layer
                            // touches neither.
                            out.append("§7Layers creados: §e").append(CosmeticV2Layer.CREATED.get())
                                    .append(" §7(esperado 4) | dibujados: §e").append(CosmeticV2Layer.DRAWN.get())
                                    .append('\n');
                            out.append("§7Packets: sync=§e").append(SYNC_COUNT.get())
                                    .append(" §7config=§e").append(CONFIG_COUNT.get()).append('\n');
                            out.append("§7Overrides en cliente: §e").append(ITEM_OVERRIDES.size()).append('\n');
                            ITEM_OVERRIDES.forEach((id, transform) -> out.append("§7 - §e").append(id)
                                    .append(" §7offset(").append(transform.x()).append(", ").append(transform.y())
                                    .append(", ").append(transform.z()).append(") escala ")
                                    .append(transform.scale()).append('\n'));
                            // The per-slot listing reads field_1724, so it is skipped when that is
                            // null.
                            if (mc.field_1724 != null) {
                                for (CosmeticV2Slot slot : CosmeticV2Slot.values()) {
                                    class_1799 stack = equipped(mc.field_1724.method_5667(), slot);
                                    // Each slot is resolved through the same equipped and
                                    // transformFor calls that the flat item render uses, so the
                                    // printed offset matches that path.
                                    CosmeticV2Transform t = transformFor(mc.field_1724.method_5667(), slot, stack);
                                    out.append("§7Tu ").append(slot.key).append(" (cliente): ")
                                            .append(stack.method_7960() ? "§8(vacío)"
                                                    : "§e" + class_7923.field_41178.method_10221(stack.method_7909()))
                                            .append(stack.method_7960() ? "" : " §7-> offset(" + t.x() + ", "
                                                    + t.y() + ", " + t.z() + ") escala " + t.scale())
                                            .append('\n');
                                }
                            }
                            context.getSource().sendFeedback(class_2561.method_43470(out.toString()));
                            return 1;
                        })));
    }

    /** The item equipped for slot, or empty stack if none/not synced. */
    public static class_1799 equipped(UUID playerId, CosmeticV2Slot slot) {
        // A player without a sync entry and a slot missing from an entry both resolve to
        // field_8037.
        Map<CosmeticV2Slot, class_1799> state = EQUIPPED.get(playerId);
        if (state == null) {
            return class_1799.field_8037;
        }
        return state.getOrDefault(slot, class_1799.field_8037);
    }

    /** Default (player-only) transform for a slot. */
    public static CosmeticV2Transform transform(CosmeticV2Slot slot) {
        return TRANSFORMS.getOrDefault(slot, CosmeticV2Transform.defaultFor(slot));
    }

    /** Effective transform for an item worn by a player: per-player >
     * matching item override > default. */
    public static CosmeticV2Transform transformFor(UUID playerId, CosmeticV2Slot slot, class_1799 stack) {
        // The lookup order is: a non-null per-player transform for the slot wins, even when the
        // stack is empty; otherwise a non-empty stack's item id is looked up in ITEM_OVERRIDES;
        // otherwise the slot default is used. For example, if a sync stored null for BALLOON and
        // the item's id matches an override key, that override is returned.
        Map<CosmeticV2Slot, CosmeticV2Transform> synced = PLAYER_TRANSFORMS.get(playerId);
        if (synced != null) {
            CosmeticV2Transform t = synced.get(slot);
            if (t != null) {
                return t;
            }
        }
        if (!stack.method_7960()) {
            CosmeticV2Transform override = ITEM_OVERRIDES.get(
                    class_7923.field_41178.method_10221(stack.method_7909()).toString().toLowerCase(Locale.ROOT));
            if (override != null) {
                return override;
            }
        }
        return transform(slot);
    }
}
