package com.ralverix.hubextend.cosmeticv2;

import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2ConfigPacket;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2RequestPacket;
import com.ralverix.hubextend.packets.cosmeticv2.CosmeticV2SyncPacket;
import com.ralverix.hubextend.util.HubClient;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;

/**
 * Cosmétiques v2 — côté serveur : persistance DB + sync broadcast.
 *
 * Un joueur a au plus une pièce équipée par slot (ailes, sac, ballon),
 * persistée en DB. L'état est restauré depuis la DB à la connexion puis
 * diffusé au joueur et à ceux qui le trackent.
 */
public final class CosmeticV2Manager {

    /** Etat équipé en RAM par joueur : une pièce par slot. */
    private static final Map<UUID, Map<CosmeticV2Slot, class_1799>> CACHE = new HashMap<>();

    /**
     * Guards against registering every listener and receiver twice when init is called more than
     * once.
     */
    private static boolean initialized = false;

    /**
     * Queue DB par joueur : les opérations d'un même joueur restent
     * ordonnées sans attendre celles des autres joueurs. La queue est
     * retirée à la déconnexion une fois sa dernière tâche terminée.
     */
    private static final Map<UUID, CompletableFuture<?>> DB_ORDER = new ConcurrentHashMap<>();

    /** La table doit exister avant tout load/save (la première opération DB de chaque joueur attend ceci). */
    private static CompletableFuture<?> tableReady = CompletableFuture.completedFuture(null);

    private CosmeticV2Manager() {
    }

    /** Enchaîne une opération DB sur la queue du joueur ; la future rend le résultat. */
    private static <T> CompletableFuture<T> chainDb(UUID uuid, Supplier<T> op) {
        // A player's first operation chains onto tableReady; later ones chain onto that player's
        // last task.
        CompletableFuture<?> prev = DB_ORDER.getOrDefault(uuid, tableReady);
        // handle() swallows the previous task's failure, so one failed save or load never blocks
        // the player's later operations.
        CompletableFuture<T> next = prev.handle((x, e) -> null).thenApplyAsync(x -> op.get(), class_156.method_27958());
        // The new task becomes the tail, so the next call for this player waits for it.
        DB_ORDER.put(uuid, next);
        return next;
    }

    public static void init() {
        if (initialized) return;
        initialized = true;

        CosmeticV2Config.load();

        // Création de la table au démarrage ; la queue DB de chaque joueur
        // attend tableReady.
        ServerLifecycleEvents.SERVER_STARTED.register(server ->
                tableReady = CompletableFuture.runAsync(CosmeticV2Data::ensureTable, class_156.method_27958()));

        // Connexion : config au client si HubClient est présent, puis
        // restauration DB → sync broadcast.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.field_14140;
            // The config goes only to HubClient clients, but the sync after loading is gated per
            // channel by canSend.
            if (HubClient.has(player)) sendConfig(player);
            // Nothing is broadcast until the DB state is in the CACHE.
            loadThen(server, player, () -> broadcastState(player));
        });

        // Déconnexion : purge du cache ; la queue DB du joueur est retirée
        // quand sa dernière tâche se termine.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID gone = handler.field_14140.method_5667();
            // Removing the entry makes START_TRACKING and resync skip this player until a later
            // load fills it again.
            CACHE.remove(gone);
            CompletableFuture<?> tail = DB_ORDER.get(gone);
            // The two-argument remove leaves the entry in place if a newer task, for example after
            // a reconnect, has replaced the tail.
            if (tail != null) {
                // Nettoyage sur complétion, seulement si c'est toujours la tête.
                tail.whenComplete((x, e) -> DB_ORDER.remove(gone, tail));
            }
        });

        // Un observateur commence à tracker un joueur dont l'état est
        // chargé : lui envoyer cet état.
        EntityTrackingEvents.START_TRACKING.register((trackedEntity, observer) -> {
            // The containsKey check matters because packetOf goes through stateOf, which would
            // otherwise create an all-empty entry and send it before the load.
            if (trackedEntity instanceof class_3222 target
                    && CACHE.containsKey(target.method_5667())) {
                sendState(target, observer);
            }
        });

        // Demande de resync du client : la config d'abord, puis l'état de
        // chaque joueur en ligne dont le cache est chargé.
        ServerPlayNetworking.registerGlobalReceiver(CosmeticV2RequestPacket.TYPE, (payload, context) -> {
            class_3222 requester = context.player();
            sendConfig(requester);
            for (class_3222 player : PlayerLookup.all(requester.field_13995)) {
                if (CACHE.containsKey(player.method_5667())) {
                    sendState(player, requester);
                }
            }
        });
    }

    private static Map<CosmeticV2Slot, class_1799> stateOf(UUID uuid) {
        // Creates and keeps an entry with every slot EMPTY when none exists, so get() on the
        // returned map never returns null.
        return CACHE.computeIfAbsent(uuid, k -> {
            Map<CosmeticV2Slot, class_1799> empty = new EnumMap<>(CosmeticV2Slot.class);
            for (CosmeticV2Slot slot : CosmeticV2Slot.values()) empty.put(slot, class_1799.field_8037);
            return empty;
        });
    }

    /**
     * Équipe (stack non vide) ou libère (EMPTY) un slot : RAM + persistance
     * DB + broadcast. Appelé par le menu ; le stack est copié avant la
     * queue DB.
     */
    public static void setEquipped(class_3222 player, CosmeticV2Slot slot, class_1799 stack) {
        // A null stack is treated as EMPTY. The copy keeps later changes to the caller's stack out
        // of the cache.
        class_1799 copy = stack == null ? class_1799.field_8037 : stack.method_7972();
        stateOf(player.method_5667()).put(slot, copy);
        // Registres capturés ici, sur le thread serveur, pour la tâche DB.
        class_1799 forDb = copy.method_7972();
        class_5455.class_6890 registries = player.field_13995.method_30611();
        chainDb(player.method_5667(), () -> {
            CosmeticV2Data.save(player.method_5667(), slot, forDb, registries);
            return null;
        });
        // Broadcast happens right away, without waiting for the save to finish.
        broadcastState(player);
    }

    /**
     * Ouvre le menu-coffre pour le joueur, après avoir rechargé son état
     * depuis la DB.
     */
    public static void openFor(class_3222 player) {
        // The menu opens only after the reload, so it shows the DB state. Saves already queued for
        // this player run first.
        loadThen(player.field_13995, player, () -> {
            broadcastState(player);
            Map<CosmeticV2Slot, class_1799> state = stateOf(player.method_5667());
            // The menu gets copies and never holds stacks that live in the cache.
            final class_1799 wings = state.get(CosmeticV2Slot.WINGS).method_7972();
            final class_1799 backpack = state.get(CosmeticV2Slot.BACKPACK).method_7972();
            final class_1799 balloon = state.get(CosmeticV2Slot.BALLOON).method_7972();
            // Marqueur zéro-largeur en fin de titre si HubClient est détecté.
            String title = CosmeticV2Menu.TITLE + (HubClient.has(player) ? CosmeticV2Menu.MARKER : "");
            player.method_17355(new class_747(
                    (syncId, playerInv, p) -> new CosmeticV2Menu(syncId, playerInv, wings, backpack, balloon),
                    class_2561.method_43470(title)
            ));
        });
    }

    /**
     * Charge l'état depuis la DB puis l'applique sur le thread serveur avant
     * de lancer {@code onLoaded}. Si le joueur s'est déconnecté entre-temps,
     * le CACHE n'est pas réécrit.
     */
    private static void loadThen(MinecraftServer server, class_3222 player, Runnable onLoaded) {
        UUID uuid = player.method_5667();
        class_5455.class_6890 registries = server.method_30611();
        // The load goes through the same per-player queue as setEquipped, so it reads every save
        // queued before it.
        chainDb(uuid, () -> CosmeticV2Data.load(uuid, registries))
                .thenAccept(loaded -> server.execute(() -> {
                    if (player.method_14239()) return;
                    // The whole per-slot map is replaced by the DB result, copied into a fresh
                    // EnumMap.
                    CACHE.put(uuid, new EnumMap<>(loaded));
                    onLoaded.run();
                }))
                .exceptionally(e -> {
                    System.err.println("[CosmeticsV2] Carga fallida de " + uuid + ": " + e.getMessage());
                    return null;
                });
    }

    /**
     * Assemble le SyncPacket depuis le CACHE, avec le transform de la config
     * résolu pour le stack porté dans chaque slot.
     */
    private static CosmeticV2SyncPacket packetOf(class_3222 player) {
        Map<CosmeticV2Slot, class_1799> state = stateOf(player.method_5667());
        Map<CosmeticV2Slot, class_1799> items = new EnumMap<>(CosmeticV2Slot.class);
        Map<CosmeticV2Slot, CosmeticV2Transform> transforms = new EnumMap<>(CosmeticV2Slot.class);
        for (CosmeticV2Slot slot : CosmeticV2Slot.values()) {
            // getOrDefault covers a slot missing from the map stored by loadThen.
            class_1799 stack = state.getOrDefault(slot, class_1799.field_8037);
            items.put(slot, stack);
            transforms.put(slot, CosmeticV2Config.transformFor(slot, stack));
        }
        return new CosmeticV2SyncPacket(player.method_5667(), items, transforms);
    }

    /** Broadcast : soi-même + tous ceux qui le trackent, s'ils acceptent le canal. */
    public static void broadcastState(class_3222 player) {
        // One packet is built and sent to the player and all viewers.
        CosmeticV2SyncPacket packet = packetOf(player);
        if (ServerPlayNetworking.canSend(player, CosmeticV2SyncPacket.TYPE)) {
            HubClient.send(player, packet);
        }
        for (class_3222 viewer : PlayerLookup.tracking(player)) {
            if (ServerPlayNetworking.canSend(viewer, CosmeticV2SyncPacket.TYPE)) {
                HubClient.send(viewer, packet);
            }
        }
    }

    /** Envoi ciblé à un seul viewer (start_tracking, resync sur demande). */
    private static void sendState(class_3222 target, class_3222 viewer) {
        // The packet is built only when the viewer accepts the channel.
        if (ServerPlayNetworking.canSend(viewer, CosmeticV2SyncPacket.TYPE)) {
            HubClient.send(viewer, packetOf(target));
        }
    }

    /**
     * Envoie la config au joueur : transform et liste d'items par slot,
     * plus les overrides par item.
     */
    public static void sendConfig(class_3222 player) {
        // A client that does not accept the channel gets no config at all.
        if (ServerPlayNetworking.canSend(player, CosmeticV2ConfigPacket.TYPE)) {
            List<CosmeticV2ConfigPacket.OverrideEntry> overrides = new ArrayList<>();
            CosmeticV2Config.overridesByItem().forEach((id, t) ->
                    overrides.add(new CosmeticV2ConfigPacket.OverrideEntry(id, t)));
            Map<CosmeticV2Slot, CosmeticV2Transform> transforms = new EnumMap<>(CosmeticV2Slot.class);
            Map<CosmeticV2Slot, List<String>> items = new EnumMap<>(CosmeticV2Slot.class);
            for (CosmeticV2Slot slot : CosmeticV2Slot.values()) {
                transforms.put(slot, CosmeticV2Config.transform(slot));
                items.put(slot, CosmeticV2Config.itemsList(slot));
            }
            HubClient.send(player, new CosmeticV2ConfigPacket(transforms, items, overrides));
        }
    }

    /**
     * Read-only: unlike stateOf, this never creates an entry. It returns EMPTY for an unknown
     * player or slot.
     */
    public static class_1799 equipped(UUID uuid, CosmeticV2Slot slot) {
        Map<CosmeticV2Slot, class_1799> state = CACHE.get(uuid);
        if (state == null) return class_1799.field_8037;
        class_1799 stack = state.get(slot);
        return stack == null ? class_1799.field_8037 : stack;
    }

    /** Copie de l'état équipé du joueur. */
    public static Map<CosmeticV2Slot, class_1799> snapshot(UUID uuid) {
        // Shallow copy: the map is new but the stacks are the cached instances. Calling it for an
        // unknown UUID leaves an all-empty entry in CACHE.
        return new EnumMap<>(stateOf(uuid));
    }

    /** Rechargement complet : config + resync de tous les joueurs. */
    public static void reload(MinecraftServer server) {
        CosmeticV2Config.load();
        // La config part avant les SyncPacket.
        for (class_3222 player : PlayerLookup.all(server)) {
            sendConfig(player);
        }
        for (class_3222 player : PlayerLookup.all(server)) {
            // Only players whose state is loaded are resynced.
            if (CACHE.containsKey(player.method_5667())) broadcastState(player);
        }
    }
}
