/*
 * Pays out collection rewards and turns colour-coded text into styled components. Both reward
 * checks count how many entries of col.pokemonList PlayerCollectionManager reports as caught for
 * the id from player.method_5667(). checkPartialRewards pays each percentage tier below 100 once
 * and records it as claimed. checkCollectionCompletion acts only when every entry is caught: it
 * pays a position reward, then the 100.0 tier and its message, then bumps the player's completed
 * count. Rewards are command strings run by executeRewardList, and hexToComponent stands apart
 * from the reward path.
 */
package com.ralverix.collections.utils;

import com.ralverix.collections.Main;
import com.ralverix.collections.build.PokeCollection;
import com.ralverix.collections.build.PokeRequest;
import com.ralverix.collections.manager.CollectionManager;
import com.ralverix.collections.manager.PlayerCollectionManager;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

public class CollectionUtils {

    public static void checkPartialRewards(class_3222 player, PokeCollection col) {
        int total = col.pokemonList.size();
        int current = 0;
        for (PokeRequest req : col.pokemonList) {
            if (PlayerCollectionManager.get().hasCaught(player.method_5667(), col.identifier, req)) current++;
        }

        // The share is computed as a double, so 3 of 8 caught gives 37.5. With an empty
        // pokemonList this is 0/0, which is NaN; NaN fails every >= test below, so nothing is
        // paid.
        double percent = (current * 100.0) / total;
        List<Double> claimed = PlayerCollectionManager.get().getClaimedPercentages(player.method_5667(), col.identifier);

        // Tiers of 100 and above are left to checkCollectionCompletion. A tier is paid once,
        // because markPercentageClaimed records it and the contains check then skips it on later
        // calls. With percent 37.5 and unclaimed tiers 25 and 50, only 25 is paid.
        for (double req : col.percentageReward.keySet()) {
            if (req < 100 && !claimed.contains(req) && percent >= req) {
                executeRewardList(player, col.percentageReward.get(req));
                // Message keys are ints, so the tier is truncated before the lookup: a 25.5 tier
                // looks up message 25.
                String msg = col.nextRewardMessages.get((int) req);
                if (msg != null) player.method_43496(class_2561.method_43470(msg.replace("&", "§")));
                PlayerCollectionManager.get().markPercentageClaimed(player.method_5667(), col.identifier, req);
            }
        }
    }

    public static void checkCollectionCompletion(class_3222 player, PokeCollection col) {
        int total = col.pokemonList.size();
        int current = 0;
        for (PokeRequest req : col.pokemonList) {
            if (PlayerCollectionManager.get().hasCaught(player.method_5667(), col.identifier, req)) current++;
        }
        // Returns unless all entries are caught; an empty list passes this check.
        if (current < total) return;

        // registerCompletion reports whether this player was first. A first finisher gets the
        // position 1 rewards, and anyone else gets the rewards for the position from
        // getPlayerPosition. A position with no entry pays nothing, because the default is an
        // empty list.
        boolean first = CollectionManager.get().registerCompletion(player, col.identifier);

        if (first) {
            executeRewardList(player, col.positionRewards.getOrDefault(1, List.of()));
        } else {
            int position = CollectionManager.get().getPlayerPosition(col.identifier, player.method_5667());
            executeRewardList(player, col.positionRewards.getOrDefault(position, List.of()));
        }

        // The 100.0 tier and message 100 are paid here rather than in checkPartialRewards, so they
        // come only with full completion.
        List<String> reward100 = col.percentageReward.get(100.0);
        if (reward100 != null) {
            executeRewardList(player, reward100);
        }

        String msg100 = col.nextRewardMessages.get(100);
        if (msg100 != null) {
            player.method_43496(class_2561.method_43470(msg100.replace("&", "§")));
        }

        Main.INSTANCE.playerCollectionManager.incrementCollectionsCompleted(player);

    }

    /**
     * Scans the text left to right, keeping a current colour and five style flags. It appends one
     * single-character component for each visible character, styled with whatever is in effect at
     * that point. &#RRGGBB or §#RRGGBB sets a hex colour, & or § followed by a known code sets a
     * colour or a flag, and r clears everything.
     */
    public static class_2561 hexToComponent(String text) {
        class_5250 result = class_2561.method_43473();
        class_5251 currentHex = null;
        boolean bold = false, italic = false, underline = false, strike = false, obf = false;

        int i = 0;
        while (i < text.length()) {
            // The test i + 7 < length requires all eight characters of the tag. For "&#FF0000Hi"
            // at i = 0 it takes FF0000 and jumps to i = 8. A tag whose six characters are not hex
            // falls through and is read as ordinary codes or text.
            if ((text.startsWith("&#", i) || text.startsWith("§#", i)) && i + 7 < text.length()) {
                String hex = text.substring(i + 2, i + 8);
                if (hex.matches("[A-Fa-f0-9]{6}")) {
                    currentHex = class_5251.method_27717(Integer.parseInt(hex, 16));
                    i += 8;
                    continue;
                }
            }

            char prefix = text.charAt(i);
            // An unknown code, or an & or § as the last character, is not consumed and is printed
            // as text.
            if ((prefix == '&' || prefix == '§') && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(i + 1));
                if (code == 'r') {
                    currentHex = null;
                    bold = italic = underline = strike = obf = false;
                    i += 2;
                    continue;
                }
                class_124 format = class_124.method_544(code);
                if (format != null) {
                    // A colour code replaces the colour but leaves earlier flags on; only r turns
                    // them off.
                    if (format.method_543()) {
                        currentHex = class_5251.method_27718(format);
                    } else {
                        switch (format) {
                            case field_1067 -> bold = true;
                            case field_1056 -> italic = true;
                            case field_1073 -> underline = true;
                            case field_1055 -> strike = true;
                            case field_1051 -> obf = true;
                            default -> {
                            }
                        }
                    }
                    i += 2;
                    continue;
                }
            }

            class_5250 part = class_2561.method_43470(String.valueOf(text.charAt(i)));
            // Italic is switched off first, so a character is italic only when the italic flag is
            // set.
            class_2583 style = part.method_10866().method_10978(false);

            if (currentHex != null) style = style.method_27703(currentHex);
            if (bold) style = style.method_10982(true);
            if (italic) style = style.method_10978(true);
            if (underline) style = style.method_30938(true);
            if (strike) style = style.method_36140(true);
            if (obf) style = style.method_36141(true);

            part.method_10862(style);
            result.method_10852(part);
            i++;
        }
        return result;
    }

    public static void executeRewardList(class_3222 player, List<String> commands) {
        for (String cmd : commands) {
            // Each %player% is replaced by the player's method_5477() name. The string is then
            // dispatched with method_44252 using the server's method_3739() source, one command at
            // a time in list order.
            String parsed = cmd.replace("%player%", player.method_5477().getString());
            Main.INSTANCE.minecraftServer.method_3734().method_44252(
                    Main.INSTANCE.minecraftServer.method_3739(), parsed);
        }
    }

}
