/*
 * Runs the server side of the shop. It registers the payload types and receivers, answers buy and
 * sell requests, and builds the hub snapshot. Each request moves from the network callback onto
 * the server thread and looks up shops through the ShopManager singleton. It moves money through
 * one CommonEconomy account and changes the player's inventory. It then replies with a
 * ShopBuyResultPacket holding a message and the balance. sendHub is public and no receiver here
 * calls it, so the code that opens the shop must call it to push the category list.
 */
package com.ralverix.customshopgui.network;

import com.ralverix.customshopgui.build.ShopGUI;
import com.ralverix.customshopgui.build.ShopItems;
import com.ralverix.customshopgui.manager.ShopManager;
import com.ralverix.customshopgui.packets.ShopBuyRequestPacket;
import com.ralverix.customshopgui.packets.ShopBuyResultPacket;
import com.ralverix.customshopgui.packets.ShopHubDataPacket;
import com.ralverix.customshopgui.packets.ShopPackets;
import com.ralverix.customshopgui.packets.ShopSellRequestPacket;

import eu.pb4.common.economy.api.CommonEconomy;
import eu.pb4.common.economy.api.EconomyAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Maneja el lado servidor de la tienda.
 */
public final class ShopServerNetwork {

    /**
     * Key of the root shop whose subShops become the hub categories; if no shop has this id,
     * sendHub only sends the player an error message.
     */
    private static final String MAIN_SHOP_ID = "main";

    /** 
     * ID de la moneda: "pokehub-economy:dollars"
     */
    public static final class_2960 DOLLARS_ID = class_2960.method_60655("pokehub-economy", "dollars");

    private ShopServerNetwork() {}

    public static void register() {
        ShopPackets.registerTypes();

        ServerPlayNetworking.registerGlobalReceiver(ShopBuyRequestPacket.TYPE, (packet, context) -> {
            class_3222 player = context.player();
            // The receiver callback is not where the work happens: it is queued on the server with
            // execute, and the sending player is captured first so the task acts on that player.
            context.server().execute(() -> handleBuy(player, packet.shopId(), packet.itemIndex(), packet.quantity()));
        });

        ServerPlayNetworking.registerGlobalReceiver(ShopSellRequestPacket.TYPE, (packet, context) -> {
            class_3222 player = context.player();
            // Only the quantity comes from the client; the item sold is whatever is in the
            // player's main hand when the queued task runs.
            context.server().execute(() -> handleSellHand(player, packet.quantity()));
        });
    }

    // VENTA

    public static void handleSellHand(class_3222 player, int requestedQty) {
        ShopManager manager = ShopManager.getInstance();
        if (manager == null) return;

        class_1799 hand = player.method_6047();
        if (hand.method_7960()) {
            ServerPlayNetworking.send(player, new ShopBuyResultPacket(
                    false, "§eToma en la mano el item que quieres vender.", getBalance(player)));
            return;
        }

        ShopItems sellable = manager.getSellable(hand);
        if (sellable == null) {
            ServerPlayNetworking.send(player, new ShopBuyResultPacket(
                    false, "§c" + hand.method_7964().getString() + " §cno se puede vender.", getBalance(player)));
            return;
        }

        int owned = hand.method_7947();
        // A non-positive request sells the whole stack, otherwise it is capped by what is held:
        // with 64 held, 10 sells 10, 0 sells 64 and 100 sells 64. The hand is not empty here, so
        // owned is at least 1 and qty never ends below 1.
        int qty = (requestedQty <= 0) ? owned : Math.min(requestedQty, owned);
        qty = Math.max(1, qty);

        // Widened to long before multiplying, so a large sell price times the count cannot wrap
        // around as an int.
        long totalGain = (long) sellable.sell * qty;

        // The hand is replaced with a reduced copy before the payout. The original in hand is kept
        // so it can go back if the deposit fails, and so its name can appear in the reply.
        class_1799 remaining = hand.method_7972();
        remaining.method_7934(qty);
        player.method_6122(class_1268.field_5808, remaining.method_7960() ? class_1799.field_8037 : remaining);

        boolean depositOk = deposit(player, totalGain);
        if (!depositOk) {
            player.method_6122(class_1268.field_5808, hand);
            player.field_7498.method_37420();
            ServerPlayNetworking.send(player, new ShopBuyResultPacket(
                    false, "§cNo se pudo depositar el dinero.", getBalance(player)));
            return;
        }

        player.field_7498.method_37420();
        // US grouping formats the total, so 12500 shows as 12,500.
        ServerPlayNetworking.send(player, new ShopBuyResultPacket(
                true,
                "§aVendiste §fx" + qty + " " + hand.method_7964().getString() +
                        "§a por §e$" + String.format(Locale.US, "%,d", totalGain) + "§a.",
                getBalance(player)
        ));
    }

    // HUB

    public static void sendHub(class_3222 player) {
        ShopManager manager = ShopManager.getInstance();
        if (manager == null) return;

        ShopGUI main = manager.getShopById(MAIN_SHOP_ID);
        if (main == null) {
            player.method_43496(class_2561.method_43470("§cNo existe la tienda 'main'."));
            return;
        }

        List<ShopHubDataPacket.CategoryData> categories = new ArrayList<>();
        // Copying into a TreeMap orders the sub-shops by their integer keys, so {5:"ores",
        // 1:"food"} gives food then ores; ids with no matching shop are skipped.
        Map<Integer, String> ordered = new TreeMap<>(main.subShops);
        for (String subId : ordered.values()) {
            ShopGUI sub = manager.getShopById(subId);
            if (sub == null) continue;
            categories.add(toCategory(sub));
        }
        // With no usable sub-shops but items of its own, the main shop becomes the only category;
        // if both are empty the packet carries an empty list.
        if (categories.isEmpty() && !main.shopItems.isEmpty()) {
            categories.add(toCategory(main));
        }

        ServerPlayNetworking.send(player, new ShopHubDataPacket(
                main.title == null ? "Shop" : main.title,
                getBalance(player),
                categories
        ));
    }

    /**
     * Item stacks and the icon are copied into the packet data; a missing icon becomes the empty
     * stack and a missing title falls back to the id.
     */
    private static ShopHubDataPacket.CategoryData toCategory(ShopGUI shop) {
        List<ShopHubDataPacket.EntryData> items = new ArrayList<>();
        for (ShopItems it : shop.shopItems) {
            items.add(new ShopHubDataPacket.EntryData(it.item.method_7972(), it.buy, it.sell));
        }
        class_1799 icon = shop.displayItem != null ? shop.displayItem.method_7972() : class_1799.field_8037;
        return new ShopHubDataPacket.CategoryData(shop.id, shop.title == null ? shop.id : shop.title, icon, items);
    }

    // COMPRA

    private static void handleBuy(class_3222 player, String shopId, int itemIndex, int quantity) {
        ShopManager manager = ShopManager.getInstance();
        if (manager == null) return;

        ShopGUI shop = manager.getShopById(shopId);
        if (shop == null) {
            ServerPlayNetworking.send(player, new ShopBuyResultPacket(false,
                    "§cTienda no encontrada.", getBalance(player)));
            return;
        }
        if (itemIndex < 0 || itemIndex >= shop.shopItems.size()) {
            ServerPlayNetworking.send(player, new ShopBuyResultPacket(false,
                    "§cItem invalido.", getBalance(player)));
            return;
        }
        // Clamped to 1..9999: 0 or a negative value buys one, 20000 buys 9999.
        int qty = Math.max(1, Math.min(quantity, 9999));
        ShopItems item = shop.shopItems.get(itemIndex);

        if (item.buy <= 0) {
            ServerPlayNetworking.send(player, new ShopBuyResultPacket(false,
                    "§cEse item no esta en venta.", getBalance(player)));
            return;
        }

        // Computed as long, so a price of 1,000,000 times 9999 stays exact at 9,999,000,000.
        long total = (long) item.buy * qty;
        long bal = getBalance(player);
        // Shortfall example: a total of 500 against a balance of 320 reports 180 missing.
        if (total > bal) {
            ServerPlayNetworking.send(player, new ShopBuyResultPacket(false,
                    "§cTe faltan §f$" + (total - bal) + "§c.", bal));
            return;
        }

        // withdraw checks the balance again inside the account and returns false instead of
        // charging past zero.
        if (!withdraw(player, total)) {
            ServerPlayNetworking.send(player, new ShopBuyResultPacket(false,
                    "§cNo se pudo cobrar.", getBalance(player)));
            return;
        }

        // Each unit bought is one copy of the configured stack: a stack of 16 bought 3 times gives
        // 48 items, and a configured count of 0 counts as 1.
        int totalItems = qty * Math.max(1, item.item.method_7947());
        int maxStack = item.item.method_7914();
        int remaining = totalItems;
        // Items go out in chunks of at most the max stack size: 48 with a max of 16 make three
        // stacks, 70 with a max of 64 make 64 and 6.
        while (remaining > 0) {
            int give = Math.min(maxStack, remaining);
            class_1799 stack = item.item.method_7972();
            stack.method_7939(give);
            if (!player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false);
            }
            remaining -= give;
        }

        player.field_7498.method_37420();
        long newBal = getBalance(player);
        ServerPlayNetworking.send(player, new ShopBuyResultPacket(true,
                "§aCompraste §fx" + qty + " " + item.item.method_7964().getString() +
                        "§a por §f$" + total + "§a.", newBal));
    }

    // ECONOMIA

    private static long getBalance(class_3222 player) {
        // A missing account or any error reads as 0, so a purchase then fails the balance check
        // rather than proceeding.
        try {
            EconomyAccount acc = CommonEconomy.getAccount(player, DOLLARS_ID);
            return acc != null ? acc.balance() : 0L;
        } catch (Throwable t) {
            System.err.println("[Shop] Error leyendo balance: " + t);
            return 0L;
        }
    }

    private static boolean withdraw(class_3222 player, long amount) {
        try {
            EconomyAccount acc = CommonEconomy.getAccount(player, DOLLARS_ID);
            if (acc == null || acc.balance() < amount) return false;
            acc.decreaseBalance(amount);
            return true;
        } catch (Throwable t) {
            System.err.println("[Shop] Error cobrando: " + t);
            return false;
        }
    }

    private static boolean deposit(class_3222 player, long amount) {
        try {
            EconomyAccount acc = CommonEconomy.getAccount(player, DOLLARS_ID);
            // Only a missing account or an exception reports failure, and handleSellHand uses that
            // result to put the sold items back.
            if (acc == null) return false;
            acc.increaseBalance(amount);
            return true;
        } catch (Throwable t) {
            System.err.println("[Shop] Error depositando: " + t);
            return false;
        }
    }
}
