/*
 * Sets up the client half of the mod's networking once, when the game starts. It registers payload
 * codecs for client-to-server and server-to-client traffic, installs receivers that route server
 * replies either into whatever screen is open or into static caches, and sends a batch of initial
 * requests on every join. It also binds two keys that open screens, then calls many feature
 * modules' own registration. Screen-bound replies are dropped when a different screen is showing,
 * while cached data (dungeons, parties, cosmetics, collections, leaderboard) is stored regardless
 * so screens can read it later. A payload type must be registered before its receiver or before it
 * is sent, and the equipped-cosmetics receiver needs the cosmetic list cache to be filled first.
 */
package com.ralverix.hubextend.client;

import com.ralverix.collections.build.PokeCollection;
import com.ralverix.collections.build.TopPlayer;
import com.ralverix.collections.packet.CollectionListPacket;
import com.ralverix.collections.packet.OpenCollectionsMenuPacket;
import com.ralverix.collections.packet.RequestCollectionListPacket;
import com.ralverix.collections.packet.querys.CollectionQueryPacket;
import com.ralverix.collections.packet.querys.CollectionResponsePacket;
import com.ralverix.customclaim.packet.BuyClaimBlocksRequestPacket;
import com.ralverix.customclaim.packet.BuyClaimBlocksResponsePacket;
import com.ralverix.customclaim.packet.ClaimBlockPriceRequestPacket;
import com.ralverix.customclaim.packet.ClaimBlockPriceResponsePacket;
import com.ralverix.customclaim.packet.ClaimBlocksRequestPacket;
import com.ralverix.customclaim.packet.ClaimBlocksResponsePacket;
import com.ralverix.customclaim.packet.ClaimChunkRequestPacket;
import com.ralverix.customclaim.packet.ClaimChunkResponsePacket;
import com.ralverix.customclaim.packet.ClaimMapOpenPacket;
import com.ralverix.customclaim.packet.ClaimMapRequestPacket;
import com.ralverix.customclaim.packet.ClaimMapResponsePacket;
import com.ralverix.customclaim.packet.ClaimMemberActionPacket;
import com.ralverix.customclaim.packet.ClaimMemberActionResponsePacket;
import com.ralverix.customclaim.packet.ClaimMembersRequestPacket;
import com.ralverix.customclaim.packet.ClaimMembersResponsePacket;
import com.ralverix.customclaim.packet.DeleteClaimRequestPacket;
import com.ralverix.customclaim.packet.DeleteClaimResponsePacket;
import com.ralverix.customclaim.packet.MyClaimsRequestPacket;
import com.ralverix.customclaim.packet.MyClaimsResponsePacket;
import com.ralverix.customcosmetics.packet.CosmeticBackPackSyncPacket;
import com.ralverix.customcosmetics.packet.CosmeticListPacket;
import com.ralverix.customcosmetics.packet.CosmeticSyncPacket;
import com.ralverix.customcosmetics.packet.EquipCosmeticBatchPacket;
import com.ralverix.customcosmetics.packet.EquipCosmeticBatchResponsePacket;
import com.ralverix.customcosmetics.packet.EquipCosmeticPacket;
import com.ralverix.customcosmetics.packet.EquipCosmeticResponsePacket;
import com.ralverix.customcosmetics.packet.EquippedCosmeticsResponsePacket;
import com.ralverix.customcosmetics.packet.OpenCosmeticMenuPacket;
import com.ralverix.customcosmetics.packet.RequestCosmeticListPacket;
import com.ralverix.customcosmetics.packet.RequestEquippedCosmeticsPacket;
import com.ralverix.customcosmetics.packet.UnequipCosmeticBatchPacket;
import com.ralverix.customexpeditionfabric.packet.DungeonInfoResponsePacket;
import com.ralverix.customexpeditionfabric.packet.DungeonListPacket;
import com.ralverix.customexpeditionfabric.packet.DungeonsOpenPacket;
import com.ralverix.customexpeditionfabric.packet.LeaderboardResponsePacket;
import com.ralverix.customexpeditionfabric.packet.PartyListPacket;
import com.ralverix.customexpeditionfabric.packet.RequestCreatePartyPacket;
import com.ralverix.customexpeditionfabric.packet.RequestDungeonInfoPacket;
import com.ralverix.customexpeditionfabric.packet.RequestDungeonListPacket;
import com.ralverix.customexpeditionfabric.packet.RequestJoinPartyPacket;
import com.ralverix.customexpeditionfabric.packet.RequestLeaderboardPacket;
import com.ralverix.customexpeditionfabric.packet.RequestPartyListPacket;
import com.ralverix.customgts.packets.ClaimSaleRequestPacket;
import com.ralverix.customgts.packets.ClaimSaleResponsePacket;
import com.ralverix.customgts.packets.ClaimSalesResponsePacket;
import com.ralverix.customgts.packets.GtsBuyRequestPacket;
import com.ralverix.customgts.packets.GtsBuyResponsePacket;
import com.ralverix.customgts.packets.GtsListingsResponsePacket;
import com.ralverix.customgts.packets.GtsRemoveListingRequestPacket;
import com.ralverix.customgts.packets.GtsRemoveListingResponsePacket;
import com.ralverix.customgts.packets.GtsSaleHistoryResponsePacket;
import com.ralverix.customgts.packets.MyAuctionsResponsePacket;
import com.ralverix.customgts.packets.OpenMenuRequestPacket;
import com.ralverix.customgts.packets.PlayerBalanceResponsePacket;
import com.ralverix.customgts.packets.RequestClaimSalesPacket;
import com.ralverix.customgts.packets.RequestGtsListingsPacket;
import com.ralverix.customgts.packets.RequestGtsSaleHistoryPacket;
import com.ralverix.customgts.packets.RequestMyAuctionsPacket;
import com.ralverix.customgts.packets.RequestPlayerBalancePacket;
import com.ralverix.hubextend.client.armor3d.Armor3DClient;
import com.ralverix.hubextend.client.cinematic.CustomAnimationsClient;
import com.ralverix.hubextend.client.claims.handler.ClaimBlocksResponseHandler;
import com.ralverix.hubextend.client.claims.handler.ClaimChunkResponseHandler;
import com.ralverix.hubextend.client.claims.handler.ClaimMapOpenHandler;
import com.ralverix.hubextend.client.claims.handler.ClaimMapResponseHandler;
import com.ralverix.hubextend.client.claims.handler.ClaimMemberResponseHandler;
import com.ralverix.hubextend.client.claims.handler.DeleteClaimResponseHandler;
import com.ralverix.hubextend.client.claims.handler.MyClaimsResponseHandler;
import com.ralverix.hubextend.client.claims.screen.ClaimMapScreen;
import com.ralverix.hubextend.client.collections.cache.ClientCollectionCache;
import com.ralverix.hubextend.client.collections.cache.ClientProgressCache;
import com.ralverix.hubextend.client.collections.screen.CollectionsModeSelectScreen;
import com.ralverix.hubextend.client.cosmetic.screen.CosmeticScreen;
import com.ralverix.hubextend.client.cosmetic.storage.CosmeticListStorage;
import com.ralverix.hubextend.client.cosmetic.storage.CustomSlotBackPackStorage;
import com.ralverix.hubextend.client.cosmetic.storage.CustomSlotStorage;
import com.ralverix.hubextend.client.cosmeticv2.ClientCosmeticsV2;
import com.ralverix.hubextend.client.derby.DerbyClient;
import com.ralverix.hubextend.client.duel.DuelClient;
import com.ralverix.hubextend.client.dungeons.DungeonExpeditionsScreen;
import com.ralverix.hubextend.client.dungeons.handler.DungeonClientPacketHandler;
import com.ralverix.hubextend.client.dungeons.storage.DungeonListCache;
import com.ralverix.hubextend.client.dungeons.storage.LeaderboardCache;
import com.ralverix.hubextend.client.dungeons.storage.PartyListCache;
import com.ralverix.hubextend.client.economy.ClientBalance;
import com.ralverix.hubextend.client.eggs.EggMenuClient;
import com.ralverix.hubextend.client.emojis.EmojiTextureManager;
import com.ralverix.hubextend.client.emote.EmoteClient;
import com.ralverix.hubextend.client.fusionv2.FusionV2Client;
import com.ralverix.hubextend.client.gts.AuctionHouseScreen;
import com.ralverix.hubextend.client.gts.ClaimSalesScreen;
import com.ralverix.hubextend.client.gts.GtsListingDetailScreen;
import com.ralverix.hubextend.client.gts.MyAuctionsScreen;
import com.ralverix.hubextend.client.homes.HomesClient;
import com.ralverix.hubextend.client.hunger.HungerClient;
import com.ralverix.hubextend.client.jobs.JobsMenuClient;
import com.ralverix.hubextend.client.lootbox.LootBoxClient;
import com.ralverix.hubextend.client.minigames.MinigamesClient;
import com.ralverix.hubextend.client.movecast.MoveCastClient;
import com.ralverix.hubextend.client.movecast.MoveCastHud;
import com.ralverix.hubextend.client.movecast.TargetHealthBar;
import com.ralverix.hubextend.client.movecast.TargetLockRenderer;
import com.ralverix.hubextend.client.movecast.TargetMarker;
import com.ralverix.hubextend.client.music.MusicClient;
import com.ralverix.hubextend.client.playerwarps.PlayerWarpsClient;
import com.ralverix.hubextend.client.pokeattack.PokeMiniClient;
import com.ralverix.hubextend.client.possess.PossessClient;
import com.ralverix.hubextend.client.profile.ProfileClientNetwork;
import com.ralverix.hubextend.client.ranked.RankedClient;
import com.ralverix.hubextend.client.shine.ShineClient;
import com.ralverix.hubextend.client.shop.ShopClientNetwork;
import com.ralverix.hubextend.client.slots.SlotsClient;
import com.ralverix.hubextend.client.tradelegendary.TradeLegendaryClient;
import com.ralverix.hubextend.packets.emote.EmotePackets;
import com.ralverix.hubextend.packets.ranked.RankedPackets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;

/**
 * Client entrypoint, loaded only in the client environment; Fabric calls onInitializeClient once
 * at startup, and every registration below happens in that single call.
 */
@Environment(EnvType.CLIENT)
public class MainClient implements ClientModInitializer {

    /**
     * Static key binding, null until onInitializeClient assigns it; the end-of-tick listener reads
     * it, and that listener is registered only after both bindings exist.
     */
    public static class_304 OPEN_GTS;
    /**
     * Second key binding, set alongside OPEN_GTS in onInitializeClient and polled by the same tick
     * listener.
     */
    public static class_304 OPEN_DUNGEON;

    /**
     * Registers everything in one pass, so the order of the statements matters: each payload type
     * is registered in PayloadTypeRegistry before any receiver for it is added or any packet of
     * that type is sent, because Fabric needs the type registered first.
     */
    @Override
    public void onInitializeClient() {

        // ================= REGISTER OPEN MENU PACKET =================

        OpenMenuRequestPacket.register();

        // ================= CLAIM SALES =================

        PayloadTypeRegistry.playC2S().register(
                RequestClaimSalesPacket.TYPE,
                RequestClaimSalesPacket.CODEC
        );
        // The claim-sales request and response types come as pairs, one for each direction, and
        // each S2C type is registered before its receiver further down.
        PayloadTypeRegistry.playC2S().register(
                ClaimSaleRequestPacket.TYPE,
                ClaimSaleRequestPacket.CODEC
        );
        PayloadTypeRegistry.playS2C().register(
                ClaimSalesResponsePacket.TYPE,
                ClaimSalesResponsePacket.CODEC
        );
        PayloadTypeRegistry.playS2C().register(
                ClaimSaleResponsePacket.TYPE,
                ClaimSaleResponsePacket.CODEC
        );

        // Handles the full list of claimable sales. It reads field_1755 from
        // class_310.method_1551() inside execute and hands the payload to
        // ClaimSalesScreen.applySales only when that screen is showing; otherwise the list is
        // discarded and nothing is cached.
        ClientPlayNetworking.registerGlobalReceiver(ClaimSalesResponsePacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                class_437 currentScreen = class_310.method_1551().field_1755;
                if (currentScreen instanceof ClaimSalesScreen screen) {
                    screen.applySales(payload);
                }
            });
        });

        // Result of claiming a single sale. It follows the same guard as the list receiver, so a
        // claim response that arrives after the player has left ClaimSalesScreen has no effect.
        ClientPlayNetworking.registerGlobalReceiver(ClaimSaleResponsePacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                class_437 currentScreen = class_310.method_1551().field_1755;
                        if (currentScreen instanceof ClaimSalesScreen screen) {
                            screen.applyClaimResponse(payload);
                        }
                    });
                }
        );

// CUSTOM CLAIM packets

        PayloadTypeRegistry.playC2S().register(ClaimMapRequestPacket.TYPE, ClaimMapRequestPacket.CODEC);
        // The custom-claim payload types are all registered here, before the claim handler classes
        // are registered, whatever those handlers set up for these types.
        PayloadTypeRegistry.playC2S().register(MyClaimsRequestPacket.TYPE, MyClaimsRequestPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(MyClaimsResponsePacket.TYPE, MyClaimsResponsePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimChunkRequestPacket.TYPE, ClaimChunkRequestPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(DeleteClaimRequestPacket.TYPE, DeleteClaimRequestPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimMembersRequestPacket.TYPE, ClaimMembersRequestPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimMemberActionPacket.TYPE, ClaimMemberActionPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimBlocksRequestPacket.TYPE, ClaimBlocksRequestPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ClaimBlocksResponsePacket.TYPE, ClaimBlocksResponsePacket.CODEC);

        // The claim-block purchase pair; its S2C side is consumed by the receiver that forwards to
        // ClaimMapScreen.onBuyClaimBlocksResponse.
        PayloadTypeRegistry.playC2S().register(BuyClaimBlocksRequestPacket.TYPE, BuyClaimBlocksRequestPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(BuyClaimBlocksResponsePacket.TYPE, BuyClaimBlocksResponsePacket.CODEC);

        // The price query pair; the response's price() is the only field the receiver below uses.
        PayloadTypeRegistry.playC2S().register(ClaimBlockPriceRequestPacket.TYPE, ClaimBlockPriceRequestPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ClaimBlockPriceResponsePacket.TYPE, ClaimBlockPriceResponsePacket.CODEC);

        // S2C
        PayloadTypeRegistry.playS2C().register(ClaimMapOpenPacket.TYPE, ClaimMapOpenPacket.CODEC);
        // These S2C claim types are registered here, and their receivers live in the handler
        // classes registered after the auction block.
        PayloadTypeRegistry.playS2C().register(ClaimMapResponsePacket.TYPE, ClaimMapResponsePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ClaimChunkResponsePacket.TYPE, ClaimChunkResponsePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(DeleteClaimResponsePacket.TYPE, DeleteClaimResponsePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ClaimMemberActionResponsePacket.TYPE, ClaimMemberActionResponsePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ClaimMembersResponsePacket.TYPE, ClaimMembersResponsePacket.CODEC);

        // ================= MY AUCTIONS =================
        RequestMyAuctionsPacket.registerC2S();
        // The my-auctions and remove-listing types are registered through the packet classes' own
        // static helpers instead of direct PayloadTypeRegistry calls, and they come before the
        // receivers just below.
        MyAuctionsResponsePacket.registerS2C();
        GtsRemoveListingRequestPacket.registerC2S();
        GtsRemoveListingResponsePacket.registerS2C();

        // The auctions list goes to MyAuctionsScreen.applyMyAuctions only when that screen is the
        // value in field_1755 of ctx.client(); with any other screen, or none, the payload is
        // ignored.
        ClientPlayNetworking.registerGlobalReceiver(MyAuctionsResponsePacket.TYPE, (payload, ctx) -> {
            ctx.client().execute(() -> {
                class_437 currentScreen = ctx.client().field_1755;
                if (currentScreen instanceof MyAuctionsScreen screen) {
                    screen.applyMyAuctions(payload);
                }
            });
        });

        // Outcome of removing a listing. It reaches the screen through the same guard, so the
        // screen handles its own refresh and nothing is stored when the screen is closed.
        ClientPlayNetworking.registerGlobalReceiver(GtsRemoveListingResponsePacket.TYPE, (payload, ctx) -> {
            ctx.client().execute(() -> {
                class_437 currentScreen = ctx.client().field_1755;
                if (currentScreen instanceof MyAuctionsScreen screen) {
                    screen.applyRemoveResponse(payload);
                }
            });
        });

        // Claim handler registration runs after every claim payload type above has been
        // registered, and moving these calls above those registrations would break that order.
        ClaimMapOpenHandler.register();
        ClaimChunkResponseHandler.register();
        ClaimMapResponseHandler.register();
        MyClaimsResponseHandler.register();
        DeleteClaimResponseHandler.register();
        ClaimMemberResponseHandler.register();
        ClaimBlocksResponseHandler.register();

        // Here execute and field_1755 are reached through class_310.method_1551() instead of the
        // context. The purchase result is passed on only while ClaimMapScreen is showing.
        ClientPlayNetworking.registerGlobalReceiver(BuyClaimBlocksResponsePacket.TYPE, (packet, context) -> {
            class_310.method_1551().execute(() -> {
                class_437 currentScreen = class_310.method_1551().field_1755;
                if (currentScreen instanceof ClaimMapScreen screen) {
                    screen.onBuyClaimBlocksResponse(packet);
                }
            });
        });

        // Only the numeric price is forwarded, through onClaimBlockPriceReceived; if the claim map
        // is not open, the price is dropped and the next query has to ask again.
        ClientPlayNetworking.registerGlobalReceiver(ClaimBlockPriceResponsePacket.TYPE, (packet, context) -> {
            class_310.method_1551().execute(() -> {
                class_437 currentScreen = class_310.method_1551().field_1755;
                if (currentScreen instanceof ClaimMapScreen screen) {
                    screen.onClaimBlockPriceReceived(packet.price());
                }
            });
        });

        // ================= AUCTION HOUSE =================

        PayloadTypeRegistry.playC2S().register(
                RequestGtsListingsPacket.TYPE,
                RequestGtsListingsPacket.CODEC
        );

        // The listings response type must exist before the receiver at the next statement is
        // added.
        PayloadTypeRegistry.playS2C().register(
                GtsListingsResponsePacket.TYPE,
                GtsListingsResponsePacket.CODEC
        );

        // New listings replace what AuctionHouseScreen shows through applyListings, and only while
        // that screen is in field_1755.
        ClientPlayNetworking.registerGlobalReceiver(GtsListingsResponsePacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                class_437 currentScreen = context.client().field_1755;
                if (currentScreen instanceof AuctionHouseScreen screen) {
                    screen.applyListings(payload);
                }
            });
        });

        // The sale-history request is sent for a single listing; its response is routed to the
        // detail screen, not to the auction house.
        PayloadTypeRegistry.playC2S().register(
                RequestGtsSaleHistoryPacket.TYPE,
                RequestGtsSaleHistoryPacket.CODEC
        );

        PayloadTypeRegistry.playS2C().register(
                GtsSaleHistoryResponsePacket.TYPE,
                GtsSaleHistoryResponsePacket.CODEC
        );

        // Sale history is applied only to GtsListingDetailScreen, so history that arrives after
        // the player has returned to the listings page is dropped.
        ClientPlayNetworking.registerGlobalReceiver(GtsSaleHistoryResponsePacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                class_437 currentScreen = context.client().field_1755;
                if (currentScreen instanceof GtsListingDetailScreen screen) {
                    screen.applySaleHistory(payload);
                }
            });
        });


        // ================= EXPEDITION STUFF =================
        PayloadTypeRegistry.playS2C().register(DungeonListPacket.TYPE, DungeonListPacket.CODEC);
        // The dungeon info pair is registered here, and its receiver is set up inside
        // DungeonClientPacketHandler.register further down.
        PayloadTypeRegistry.playC2S().register(RequestDungeonInfoPacket.TYPE, RequestDungeonInfoPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(DungeonInfoResponsePacket.TYPE, DungeonInfoResponsePacket.CODEC);

        // This C2S type must be registered before the JOIN listener sends
        // RequestDungeonListPacket, and that is always true because the listener fires only on a
        // later connection.
        PayloadTypeRegistry.playC2S().register(RequestDungeonListPacket.TYPE, RequestDungeonListPacket.CODEC);

        // The dungeon list is cached whatever screen is open, and DungeonListCache.set is handed
        // the payload's dungeons() collection on each arrival.
        ClientPlayNetworking.registerGlobalReceiver(DungeonListPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> DungeonListCache.set(payload.dungeons()));
        });


// PARTY

        PayloadTypeRegistry.playC2S().register(RequestJoinPartyPacket.TYPE, RequestJoinPartyPacket.CODEC);
        // The party join, create and list requests, plus the list reply that feeds PartyListCache.
        PayloadTypeRegistry.playC2S().register(RequestCreatePartyPacket.TYPE, RequestCreatePartyPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestPartyListPacket.TYPE, RequestPartyListPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(PartyListPacket.TYPE, PartyListPacket.CODEC);

        // Like the dungeon list, party data is cached instead of pushed to a screen, so the
        // dungeons screen can read it whenever it draws.
        ClientPlayNetworking.registerGlobalReceiver(PartyListPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> PartyListCache.set(payload.parties()));
        });

        // Registered after the expedition and party types above, so any receivers it adds find
        // their types already present.
        DungeonClientPacketHandler.register();

        PayloadTypeRegistry.playS2C().register(DungeonsOpenPacket.TYPE, DungeonsOpenPacket.CODEC);
        // The payload's contents are not read; each arrival passes a new DungeonExpeditionsScreen
        // to method_1507, the same call the J key binding makes.
        ClientPlayNetworking.registerGlobalReceiver(DungeonsOpenPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> context.client().method_1507(new DungeonExpeditionsScreen()));
        });

        // ================= COSMETICS =================

        PayloadTypeRegistry.playC2S().register(RequestCosmeticListPacket.TYPE, RequestCosmeticListPacket.CODEC);
        // Single-item equip request; batch equip and unequip requests are registered separately a
        // few statements below.
        PayloadTypeRegistry.playC2S().register(EquipCosmeticPacket.TYPE, EquipCosmeticPacket.CODEC);

        // Per-player sync for the main cosmetic slot; the backpack slot has its own sync type on
        // the next statement.
        PayloadTypeRegistry.playS2C().register(CosmeticSyncPacket.TYPE, CosmeticSyncPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(CosmeticBackPackSyncPacket.TYPE, CosmeticBackPackSyncPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(CosmeticListPacket.TYPE, CosmeticListPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(EquipCosmeticResponsePacket.TYPE, EquipCosmeticResponsePacket.CODEC);

        // Batch equip and unequip share one response type, EquipCosmeticBatchResponsePacket, which
        // only reports failures.
        PayloadTypeRegistry.playC2S().register(EquipCosmeticBatchPacket.TYPE, EquipCosmeticBatchPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(UnequipCosmeticBatchPacket.TYPE, UnequipCosmeticBatchPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(EquipCosmeticBatchResponsePacket.TYPE, EquipCosmeticBatchResponsePacket.CODEC);

        // The equipped-cosmetics query, sent on join, and its reply, which fills
        // CustomSlotStorage.COSMETICS_EQUIPPED.
        PayloadTypeRegistry.playC2S().register(RequestEquippedCosmeticsPacket.TYPE, RequestEquippedCosmeticsPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(EquippedCosmeticsResponsePacket.TYPE, EquippedCosmeticsResponsePacket.CODEC);

        // Server-triggered menu openers for the cosmetics and collections screens; neither
        // payload's fields are read by their receivers.
        PayloadTypeRegistry.playS2C().register(OpenCosmeticMenuPacket.TYPE, OpenCosmeticMenuPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenCollectionsMenuPacket.TYPE, OpenCollectionsMenuPacket.CODEC);

        // Collection query and response; a single response type carries several actions, told
        // apart by payload.action().
        PayloadTypeRegistry.playS2C().register(CollectionResponsePacket.TYPE, CollectionResponsePacket.CODEC);
        PayloadTypeRegistry.playC2S().register(CollectionQueryPacket.TYPE, CollectionQueryPacket.CODEC);

        // The collection list pair; the list reply triggers one progress query per collection.
        PayloadTypeRegistry.playC2S().register(RequestCollectionListPacket.TYPE, RequestCollectionListPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(CollectionListPacket.TYPE, CollectionListPacket.CODEC);

        // BALANCE
        PayloadTypeRegistry.playC2S().register(RequestPlayerBalancePacket.TYPE,
                RequestPlayerBalancePacket.CODEC);
        // Balance response type, which must be registered before the receiver below that delegates
        // to handleBalanceResponse.
        PayloadTypeRegistry.playS2C().register(PlayerBalanceResponsePacket.TYPE,
                PlayerBalanceResponsePacket.CODEC);

        // The balance receiver forwards to the instance method handleBalanceResponse on this
        // initializer.
        ClientPlayNetworking.registerGlobalReceiver(PlayerBalanceResponsePacket.TYPE,
                (payload, context) -> handleBalanceResponse(payload, context));

        // BUY RESPONSE
        GtsBuyRequestPacket.registerC2S();
        // Buy request and response types, registered through the packet classes' helpers before
        // the receiver that follows.
        GtsBuyResponsePacket.registerS2C();

        // A buy response can update two kinds of screen, depending on which one field_1755 holds
        // when the task runs.
        ClientPlayNetworking.registerGlobalReceiver(GtsBuyResponsePacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                // Update the detail screen
                class_437 current = context.client().field_1755;
                // A negative newBalance leaves the auction screen's balance untouched; for
                // example, -1 skips applyBalance, while 0 or more is shown.
                if (current instanceof GtsListingDetailScreen detail)
                    detail.applyBuyResponse(payload);
                // Update the AH screen balance if it's open
                if (current instanceof AuctionHouseScreen auction && payload.newBalance() >= 0)
                    auction.applyBalance(payload.newBalance());
            });
        });

        // Builds the local copy of one player's equipped cosmetics. Each entry is matched by
        // nameIdentifier, ignoring case, against the cached cosmetic list, and its item, offsets
        // and rotations are copied with scale fixed at 1. Entries with no match are skipped, so
        // this depends on CosmeticListPacket having been stored first; the JOIN listener requests
        // the list before the equipped set.
        ClientPlayNetworking.registerGlobalReceiver(EquippedCosmeticsResponsePacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                List<CustomSlotStorage.CosmeticState> listRaw = new ArrayList<>();
                for(EquippedCosmeticsResponsePacket.Entry entry : packet.entries()) {
                    // A linear scan over CosmeticListStorage.getAll() for each entry, so n entries
                    // against m cosmetics costs n times m comparisons. findFirst keeps the first
                    // match when names differ only by case.
                    CosmeticListPacket.CosmeticEntry cosmeticEntry = CosmeticListStorage.getAll().stream().filter(e -> e.nameIdentifier().equalsIgnoreCase(entry.nameIdentifier())).findFirst().orElse(null);
                    if(cosmeticEntry != null) {
                        listRaw.add(new CustomSlotStorage.CosmeticState(true, cosmeticEntry.item(), cosmeticEntry.x(), cosmeticEntry.y(),
                                cosmeticEntry.z(), cosmeticEntry.rotX(), cosmeticEntry.rotY(), cosmeticEntry.rotZ(), 1));
                    }
                }
                // UUID.fromString throws on a malformed string, which ends the task before the map
                // is updated.
                UUID uuid = java.util.UUID.fromString(packet.playerUUID());
                // put replaces that player's whole list, so an empty reply clears everything
                // previously equipped for them.
                CustomSlotStorage.COSMETICS_EQUIPPED.put(uuid, listRaw);
                class_437 currentScreen = context.client().field_1755;
                if (currentScreen instanceof CosmeticScreen screen) {
                    // The player UUID from method_5667() on field_1724 is compared as a string
                    // with packet.playerUUID(), so only the local player's own reply updates the
                    // open CosmeticScreen; replies about other players only change the storage
                    // map.
                    if (context.client().field_1724.method_5667().toString().equals(packet.playerUUID())) {
                        screen.applyEquippedFromServer(packet.entries());
                    }
                }
            });
        });


        // Reports batch equip or unequip failures. Successful entries are not listed in this
        // payload, so an empty failed() list produces no output at all.
        ClientPlayNetworking.registerGlobalReceiver(EquipCosmeticBatchResponsePacket.TYPE, (packet, context) -> {
            context.client().execute(() -> {
                System.out.println("Received response from EquipCosmeticBatchResponsePacket");
                class_310 mc = class_310.method_1551();
                // Nothing is shown while field_1724 is null, and the whole response is dropped in
                // that case.
                if (mc.field_1724 == null) return;
                java.util.List<java.lang.String> messages = new java.util.ArrayList<>();
                for (EquipCosmeticBatchResponsePacket.FailedEntry failedEntry : packet.failed()) {
                    // Each failure becomes one line of name and reason; for example, an entry
                    // named hat with reason locked gives "hat : locked".
                    messages.add(failedEntry.nameIdentifier() + " : " + failedEntry.reason());
                    System.out.println(failedEntry.nameIdentifier() + " : " + failedEntry.reason());
                }
                // The overlay opens only when at least one failure exists and CosmeticScreen is
                // showing; otherwise the messages only reach the System.out prints.
                if (!messages.isEmpty()) {
                    class_437 currentScreen = mc.field_1755;
                    if (currentScreen instanceof CosmeticScreen screen) {
                        screen.showFailedOverlay(messages);
                    }
                }
            });
        });

        // Stores the main-slot state for the player in payload.UUID(). Unlike the equipped-list
        // receiver, scale comes from the payload instead of being fixed at 1.
        ClientPlayNetworking.registerGlobalReceiver(CosmeticSyncPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> CustomSlotStorage.set(payload.UUID(),
                    new CustomSlotStorage.CosmeticState(payload.equipped(), payload.stack(), payload.offsetX(), payload.offsetY(),
                            payload.offsetZ(), payload.rotX(), payload.rotY(), payload.rotZ(), payload.scale())));
        });

        // Same shape as the main-slot sync but written to CustomSlotBackPackStorage, and this
        // payload exposes its id through uuid() instead of UUID().
        ClientPlayNetworking.registerGlobalReceiver(CosmeticBackPackSyncPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> CustomSlotBackPackStorage.set(payload.uuid(),
                    new CustomSlotBackPackStorage.CosmeticState(payload.equipped(), payload.stack(), payload.offsetX(), payload.offsetY(),
                            payload.offsetZ(), payload.rotX(), payload.rotY(), payload.rotZ(), payload.scale())));
        });

        // Server request to open the auction house; it builds the same AuctionHouseScreen that the
        // G key opens.
        ClientPlayNetworking.registerGlobalReceiver(OpenMenuRequestPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                context.client().method_1507(new AuctionHouseScreen());
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(OpenCosmeticMenuPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                context.client().method_1507(new CosmeticScreen());
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(OpenCollectionsMenuPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                context.client().method_1507(new CollectionsModeSelectScreen());
            });
        });

        // The cosmetic list is replaced as a whole; the equipped-cosmetics receiver resolves names
        // against this cache.
        ClientPlayNetworking.registerGlobalReceiver(CosmeticListPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> CosmeticListStorage.set(payload.entries()));
        });

        // Routes a collection response by its action string into one of the two client caches. An
        // action other than the four listed falls through the switch and does nothing.
        ClientPlayNetworking.registerGlobalReceiver(CollectionResponsePacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                switch (payload.action()) {
                    case "getProgress" -> {
                        ClientProgressCache.set(payload.collectionId(), payload.getCaughtList());
                    }
                    case "top" -> {
                        ClientCollectionCache.setTop(payload.collectionId(), payload.getTopList());
                    }
                    // Stores the top list, then rebuilds the skin entries from the fourth split
                    // field. Players are separated by ';' and each player is split into at most 4
                    // comma parts, so any further commas stay in the last part. The literal "null"
                    // skips a rank but still uses up its number: "a;null;b" fills ranks 1 and 3.
                    case "topWithSkins" -> {
                        ClientCollectionCache.setTop(payload.collectionId(), payload.getTopList());
                        String raw = payload.split()[3];
                        String[] players = raw.split(";");
                        for (int i = 0; i < players.length; i++) {
                            if (players[i].equals("null")) continue;
                            String[] data = players[i].split(",", 4);
                            // data[0] must parse as a UUID, and a player string with fewer than
                            // four parts throws ArrayIndexOutOfBoundsException; the last two
                            // TopPlayer arguments are always 0 here.
                            TopPlayer tp = new TopPlayer(UUID.fromString(data[0]), data[1], data[2], data[3], 0, 0);
                            ClientCollectionCache.setTopSkin(payload.collectionId(), i + 1, tp);
                        }
                    }
                    // An empty data string gives an empty list instead of a parse error; otherwise
                    // each comma-separated value is parsed in order, so "12.5,40" gives [12.5,
                    // 40.0]. A non-numeric value throws NumberFormatException and nothing is
                    // stored.
                    case "percent" -> {
                        String raw = payload.data();
                        List<Double> list = raw.isEmpty() ? List.of() :
                                Arrays.stream(raw.split(","))
                                        .map(Double::parseDouble).toList();
                        ClientCollectionCache.setPercentages(payload.collectionId(), list);
                    }
                }
            });
        });

        // Stores the collection list, then sends one getProgress query per cached collection; each
        // reply comes back through the "getProgress" action and fills ClientProgressCache.
        ClientPlayNetworking.registerGlobalReceiver(CollectionListPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                ClientCollectionCache.setAll(payload.collections());

                // automatically request all progress
                String uuid = class_310.method_1551().method_1548().method_44717().toString();
                // It iterates the cache as read back right after setAll, so the number of queries
                // equals the number of collections stored; an empty list sends none.
                for (PokeCollection c : ClientCollectionCache.getAll()) {
                    ClientPlayNetworking.send(CollectionQueryPacket.getProgress(uuid, c.identifier));
                }
            });
        });

        // Runs on every connection, not just the first, so caches are refreshed after each
        // reconnect. The cosmetic list request goes out before the equipped request, matching the
        // equipped receiver's need for the list.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            sender.sendPacket(new RequestCollectionListPacket()); // request collection info
            sender.sendPacket(new RequestDungeonListPacket()); // request dungeon list
            sender.sendPacket(new RequestCosmeticListPacket());
            sender.sendPacket(new RequestEquippedCosmeticsPacket());
        });

        // Leaderboard types are registered later than the others, but still during startup, before
        // any connection can deliver a response.
        PayloadTypeRegistry.playC2S().register(RequestLeaderboardPacket.TYPE, RequestLeaderboardPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(LeaderboardResponsePacket.TYPE, LeaderboardResponsePacket.CODEC);

        // Leaderboard entries are cached without checking the current screen.
        ClientPlayNetworking.registerGlobalReceiver(LeaderboardResponsePacket.TYPE, (payload, context) -> {
            context.client().execute(() -> LeaderboardCache.set(payload.entries()));
        });

        // GLFW key codes: 71 = G, 74 = J.
        OPEN_GTS = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.hubextend.open_gts", class_3675.class_307.field_1668, 71, "key.categories.hubextend"));
        // Both bindings use the same category key, so they appear together in the controls list.
        OPEN_DUNGEON = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.hubextend.open_dungeon", class_3675.class_307.field_1668, 74, "key.categories.hubextend"));
        // Checked at the end of every client tick. Each loop repeats until method_1436 returns
        // false, creating a new screen for each true result, so two queued presses open the screen
        // twice in a row.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (OPEN_GTS.method_1436()) client.method_1507(new AuctionHouseScreen());
            while (OPEN_DUNGEON.method_1436()) client.method_1507(new DungeonExpeditionsScreen());
        });

        // Cosmetics v2
        ClientCosmeticsV2.register();

        // PokeAttack minigames (also registers the chat lock payload) and Fusion V2
        PokeMiniClient.register();
        // Fusion V2 registration runs right after the PokeAttack setup; the calls below are
        // independent module hooks with no values passed between them.
        FusionV2Client.register();

        // Duels, ranked, derby and server music (the ranked types before the ranked receivers)
        DuelClient.register();
        // Called after DuelClient and before the ranked types are registered.
        DerbyClient.register();
        MusicClient.register();
        RankedPackets.registerTypes();
        RankedClient.register();

        // Eggs, loot boxes, shop, shine, legendary trade, minigames menu and balance
        EggMenuClient.register();
        LootBoxClient.register();
        ShopClientNetwork.register();
        ShineClient.register();
        TradeLegendaryClient.register();
        MinigamesClient.register();
        ClientBalance.register();

        // Hunger games HUD, homes, player warps, profile and friends
        HungerClient.register();
        HomesClient.register();
        PlayerWarpsClient.register();
        ProfileClientNetwork.register();

        // Cinematics (customanimations) and 3D armour and items (with /armor3d and /hubdebug)
        CustomAnimationsClient.init();
        Armor3DClient.init();

        // Jobs menu, spin machines and the spins list
        JobsMenuClient.register();
        SlotsClient.register();

        // Emotes, mob possession, move-cast and emojis
        EmotePackets.registerTypes();
        // The emote types are registered before EmoteClient.register, the same types-first order
        // used for the ranked calls; keep it if these lines move.
        EmoteClient.register();
        PossessClient.register();
        MoveCastClient.register();
        // The target lock, marker, health bar and HUD registrations all follow
        // MoveCastClient.register.
        TargetLockRenderer.register();
        TargetMarker.register();
        TargetHealthBar.register();
        MoveCastHud.register();
        // The last step of initialisation; EmojiTextureManager is started with init rather than
        // register.
        EmojiTextureManager.init();
    }

    /**
     * Balance receiver body, reached through the lambda at registration, which captures this
     * initializer. The balance is read from the payload before execute, so the queued task only
     * captures a long.
     */
    public void handleBalanceResponse(PlayerBalanceResponsePacket payload, ClientPlayNetworking.Context context) {

        long balance = payload.balance();
        context.client().execute(() -> {
            class_437 screen = context.client().field_1755;
            // The balance is applied only when AuctionHouseScreen is showing; with any other
            // screen it is dropped, so a screen opened later has to request it again.
            if (screen instanceof AuctionHouseScreen auction) auction.applyBalance(balance);
        });


    }

}
