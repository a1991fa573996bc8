package com.ralverix.customshopgui.manager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralverix.customshopgui.build.ShopGUI;
import com.ralverix.customshopgui.build.ShopItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Las tiendas del servidor, leidas de {@code customshopgui/shops.json} (una entrada por id de
 * tienda). Shop "main" is the root whose sub-shops are the hub categories.
 */
public final class ShopManager {

    private static final String DEFAULT = """
            {
              "main": {"title": "Shop", "sub_shops": {"1": "blocks", "2": "food"}},
              "blocks": {"title": "Blocks", "display_item": "minecraft:stone", "items": [
                {"item": "minecraft:stone", "count": 16, "buy": 32, "sell": 1},
                {"item": "minecraft:oak_log", "count": 16, "buy": 64, "sell": 2}
              ]},
              "food": {"title": "Food", "display_item": "minecraft:bread", "items": [
                {"item": "minecraft:bread", "count": 8, "buy": 40, "sell": 2},
                {"item": "minecraft:apple", "count": 8, "buy": 30, "sell": 1}
              ]}
            }
            """;

    private static ShopManager instance;

    /** Shops by id, in the file's order. */
    private final Map<String, ShopGUI> shops = new LinkedHashMap<>();

    private ShopManager() {}

    /**
     * The shops, read on first use (the default file is written when absent); null while the file
     * cannot be read, and read again on the next call.
     */
    public static ShopManager getInstance() {
        if (instance == null) {
            try {
                Path p = FabricLoader.getInstance().getConfigDir().resolve("customshopgui").resolve("shops.json");
                instance = load(p);
            } catch (Exception e) {
                System.err.println("[Shop] shops.json ilegible: " + e);
            }
        }
        return instance;
    }

    /** The shop with this id, or null. */
    public ShopGUI getShopById(String id) {
        return shops.get(id);
    }

    /** The first shop item of the held stack's item that can be sold, or null. */
    public ShopItems getSellable(class_1799 hand) {
        for (ShopGUI shop : shops.values()) {
            for (ShopItems it : shop.shopItems) {
                if (it.sell > 0 && it.item.method_7909() == hand.method_7909()) return it;
            }
        }
        return null;
    }

    private static ShopManager load(Path p) throws Exception {
        if (!Files.exists(p)) {
            Files.createDirectories(p.getParent());
            Files.writeString(p, DEFAULT);
            System.out.println("[Shop] Config por defecto creado: " + p);
        }
        ShopManager m = new ShopManager();
        JsonObject root = JsonParser.parseString(Files.readString(p)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            ShopGUI shop = new ShopGUI(e.getKey());
            if (o.has("title")) shop.title = o.get("title").getAsString();
            if (o.has("display_item")) shop.displayItem = new class_1799(item(o.get("display_item").getAsString()));
            if (o.has("sub_shops")) {
                for (Map.Entry<String, JsonElement> s : o.getAsJsonObject("sub_shops").entrySet()) {
                    shop.subShops.put(Integer.parseInt(s.getKey()), s.getValue().getAsString());
                }
            }
            if (o.has("items")) {
                for (JsonElement ie : o.getAsJsonArray("items")) {
                    JsonObject i = ie.getAsJsonObject();
                    class_1792 item = item(i.get("item").getAsString());
                    // An unknown id reads as air; selling or buying air would take money for nothing.
                    if (item == class_1802.field_8162) {
                        System.err.println("[Shop] Item desconocido en '" + shop.id + "': " + i.get("item"));
                        continue;
                    }
                    int count = i.has("count") ? i.get("count").getAsInt() : 1;
                    shop.shopItems.add(new ShopItems(new class_1799(item, count),
                            i.has("buy") ? i.get("buy").getAsInt() : 0, i.has("sell") ? i.get("sell").getAsInt() : 0));
                }
            }
            m.shops.put(shop.id, shop);
        }
        return m;
    }

    /** The item of an id like "minecraft:stone"; air when unknown or malformed. */
    private static class_1792 item(String id) {
        class_2960 rl = class_2960.method_12829(id);
        return rl == null ? class_1802.field_8162 : class_7923.field_41178.method_10223(rl);
    }
}
