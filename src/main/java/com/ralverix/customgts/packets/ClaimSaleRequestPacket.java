/*
 * Carries one long, logId. The codec writes it with method_52974 and reads it back with readLong,
 * and the two must stay in step because nothing else is in the payload.
 */
package com.ralverix.customgts.packets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ClaimSaleRequestPacket(long logId) implements class_8710 {

  public static final class_8710.class_9154<ClaimSaleRequestPacket> TYPE =
      new class_8710.class_9154<>(class_2960.method_60655("customgts", "claim_sale_request"));
  public static final class_9139<class_2540, ClaimSaleRequestPacket> CODEC =
      class_9139.method_56437((buf, p) -> encode(buf, p), buf -> decode(buf));

  @Override
  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

  private static ClaimSaleRequestPacket decode(class_2540 buf) {
    // Reading exactly one long matches the single write in encode, so adding a field means
    // changing both methods in the same order.
    return new ClaimSaleRequestPacket(buf.readLong());
  }

  private static void encode(class_2540 buf, ClaimSaleRequestPacket p) {
    buf.method_52974(p.logId());
  }
}
