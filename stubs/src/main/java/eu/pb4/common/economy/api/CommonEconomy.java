// Stand-in for the Common Economy API's CommonEconomy: each player's account in each currency on a
// server, opened with a zero balance the first time it is asked for.
package eu.pb4.common.economy.api;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class CommonEconomy {
    private static final Map<MinecraftServer, Map<String, EconomyAccount>> ACCOUNTS = new WeakHashMap<>();

    private CommonEconomy() {}

    public static synchronized EconomyAccount getAccount(class_3222 player, class_2960 id) {
        return ACCOUNTS.computeIfAbsent(player.field_13995, s -> new HashMap<>())
                .computeIfAbsent(player.method_5667() + " " + id, k -> new EconomyAccount());
    }
}
