/*
 * Receives CollectionQueryPacket payloads on the server and answers each one with a
 * CollectionResponsePacket sent to the same player. The query is a colon-separated string whose
 * first segment, lowercased, picks the action, and each branch re-splits the full query with its
 * own limit to get its arguments. Per-player lookups go through PlayerCollectionManager using the
 * sender's method_5667() value, while rankings come from CollectionManager. Only gettop replies
 * asynchronously, after the stats lookups for the top three entries finish.
 */
package com.ralverix.collections.packet.querys;

import com.ralverix.collections.build.PokeRequest;
import com.ralverix.collections.build.TopPlayer;
import com.ralverix.collections.manager.CollectionManager;
import com.ralverix.collections.manager.PlayerCollectionManager;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public class CollectionQueryHandler {

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(CollectionQueryPacket.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            System.out.println("Player Request " + payload.query());

            String[] parts = payload.query().split(":", 2);
            // A query without any colon cannot name an action, so it is dropped with no reply.
            if (parts.length < 2) return;

            String action = parts[0].toLowerCase();

            switch (action) {
                case "iscaught" -> {
            // Expects isCaught:<uuid>:<collection>:<specie>:<aspect>, and the uuid segment p[1] is
            // not read. For isCaught:x:gen1:pikachu: the limit of 5 keeps the trailing empty
            // segment, which gives collection gen1, specie pikachu and a null aspect.
            String[] p = payload.query().split(":", 5);
            if (p.length < 5) return;

            String collectionId = p[2];
            String specie = p[3];
            String aspect = p[4].isEmpty() ? null : p[4];

            PokeRequest req = new PokeRequest(specie, aspect, null, null);
            boolean caught = PlayerCollectionManager.get().hasCaught(player.method_5667(), collectionId, req);

            ServerPlayNetworking.send(player, CollectionResponsePacket.isCaught(collectionId, specie, caught, aspect));
        }

                case "getprogress" -> {
                    // For getProgress:x:gen1: the split gives four parts and p[2] is gen1; three
                    // parts are enough, so the trailing colon is optional.
                    String[] p = payload.query().split(":", 4);
                    if (p.length < 3) return;

                    String collectionId = p[2];
                    List<PokeRequest> progress = PlayerCollectionManager.get().getProgress(player.method_5667(), collectionId);
                    List<String> caughtSpecies = progress.stream().map(r -> r.specie).toList(); // solo nombres
                    ServerPlayNetworking.send(player, CollectionResponsePacket.getProgress(collectionId, caughtSpecies));
                }

                case "getpercentages" -> {
                    // Everything after the first colon is taken as the collection id, so
                    // getPercentages:gen1 reads gen1. The reply joins the values with commas under
                    // a percent prefix.
                    String collectionId = parts[1];
                    List<Double> list = PlayerCollectionManager.get().getClaimedPercentages(player.method_5667(), collectionId);
                    String joined = list.stream().map(String::valueOf).collect(Collectors.joining(","));
                    ServerPlayNetworking.send(player, new CollectionResponsePacket("percent:" + collectionId + ":" + joined));
                }

                case "gettop" -> {
                    String[] p = payload.query().split(":", 2);
                    if (p.length < 2) return;

                    String collectionId = p[1];

                    List<String> top = List.of(
                            CollectionManager.get().getRanking(collectionId, 1),
                            CollectionManager.get().getRanking(collectionId, 2),
                            CollectionManager.get().getRanking(collectionId, 3)
                    );

                    Optional<Map.Entry<UUID, String>> top1 = CollectionManager.get().getTopEntry(collectionId, 1);
                    Optional<Map.Entry<UUID, String>> top2 = CollectionManager.get().getTopEntry(collectionId, 2);
                    Optional<Map.Entry<UUID, String>> top3 = CollectionManager.get().getTopEntry(collectionId, 3);

                    // With no entries at ranks 1 to 3 there are no player stats to wait for, so
                    // the plain table is sent at once.
                    if (top1.isEmpty() && top2.isEmpty() && top3.isEmpty()) {
                        ServerPlayNetworking.send(player, CollectionResponsePacket.top(collectionId, top));
                        return;
                    }

                    // An absent rank is given an already completed empty future, so allOf waits
                    // only on the stats lookups that actually start.
                    CompletableFuture.allOf(
                            top1.map(t -> PlayerCollectionManager.get().getPlayerStatsAsync(t.getKey()))
                                    .orElse(CompletableFuture.completedFuture(Optional.empty())),
                            top2.map(t -> PlayerCollectionManager.get().getPlayerStatsAsync(t.getKey()))
                                    .orElse(CompletableFuture.completedFuture(Optional.empty())),
                            top3.map(t -> PlayerCollectionManager.get().getPlayerStatsAsync(t.getKey()))
                                    .orElse(CompletableFuture.completedFuture(Optional.empty()))
                    ).thenAccept(v -> {
                        // Runs after allOf completes; each rank calls getPlayerStatsAsync again
                        // and blocks on join, and a missing rank or missing stats becomes null in
                        // the reply.
                        Optional<TopPlayer> p1 = top1.flatMap(t -> PlayerCollectionManager.get().getPlayerStatsAsync(t.getKey()).join());
                        Optional<TopPlayer> p2 = top2.flatMap(t -> PlayerCollectionManager.get().getPlayerStatsAsync(t.getKey()).join());
                        Optional<TopPlayer> p3 = top3.flatMap(t -> PlayerCollectionManager.get().getPlayerStatsAsync(t.getKey()).join());

                        ServerPlayNetworking.send(player, CollectionResponsePacket.topWithSkins(collectionId, top,
                                p1.orElse(null), p2.orElse(null), p3.orElse(null)));
                    }).exceptionally(ex -> {
                        ex.printStackTrace();
                        ServerPlayNetworking.send(player, CollectionResponsePacket.top(collectionId, top));
                        return null;
                    });
                }

                default -> System.out.println("Acción desconocida: " + action);
            }
        });
    }
}
