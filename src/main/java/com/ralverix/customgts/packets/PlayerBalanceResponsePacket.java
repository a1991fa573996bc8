/*
 * Carries a single long balance, written by encode with method_10791 and read by decode with
 * method_10792. GtsBuyResponsePacket uses the same pair for newBalance.
 */
package com.ralverix.customgts.packets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record PlayerBalanceResponsePacket(long balance) implements class_8710 {

  public static final class_8710.class_9154<PlayerBalanceResponsePacket> TYPE =
      new class_8710.class_9154<>(class_2960.method_60655("customgts", "player_balance_response"));

  public static final class_9139<class_2540, PlayerBalanceResponsePacket> CODEC =
      class_9139.method_56437((buf, p) -> encode(buf, p), buf -> decode(buf));

  @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

  private static PlayerBalanceResponsePacket decode(class_2540 buf) {
    // decode takes nothing else from the buffer, so encode must stay a single write of the
    // balance.
    return new PlayerBalanceResponsePacket(buf.method_10792());
  }

  private static void encode(class_2540 buf, PlayerBalanceResponsePacket p) {
    buf.method_10791(p.balance());
  }
}
