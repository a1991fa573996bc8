package com.ralverix.hubextend.client.shop;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

/** item de la tienda: qué vende, su precio y en qué moneda se compra. */
@Environment(EnvType.CLIENT)
public record ShopEntry(class_1799 display, String name, String description, int price, ShopCurrency currency) {}
