package com.ralverix.customshopgui.build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;

/**
 * Una tienda configurada: sus items y sus sub-tiendas.
 */
public final class ShopGUI {

    public final String id;
    /** Shown name; null when the config gives none. */
    public String title;
    /** Icon of the shop as a hub category; null when the config gives none. */
    public class_1799 displayItem;
    /** Order key -> sub-shop id. */
    public final Map<Integer, String> subShops = new HashMap<>();
    public final List<ShopItems> shopItems = new ArrayList<>();

    public ShopGUI(String id) {
        this.id = id;
    }
}
