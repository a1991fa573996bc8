// Stand-in for Cobblemon's CobblemonSounds: the sounds the project plays.
package com.cobblemon.mod.common;

import net.minecraft.class_2960;
import net.minecraft.class_3414;

public final class CobblemonSounds {
    private CobblemonSounds() {}

    public static final class_3414 PC_CLICK = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.click"));
    public static final class_3414 POKEDEX_CLICK = class_3414.method_47908(class_2960.method_60655("cobblemon", "pokedex.click"));
    public static final class_3414 POKE_BALL_SHINY_SEND_OUT = class_3414.method_47908(class_2960.method_60655("cobblemon", "poke_ball.shiny_send_out"));
}
