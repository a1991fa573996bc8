/*
 * Carries the outcome of a claim as three fields, success, logId and message. encode writes them
 * and decode reads them in that exact order, and a mismatch in order would misread every later
 * byte.
 */
package com.ralverix.customgts.packets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ClaimSaleResponsePacket(boolean success, long logId, String message) implements class_8710 {

  public static final class_8710.class_9154<ClaimSaleResponsePacket> TYPE =
      new class_8710.class_9154<>(class_2960.method_60655("customgts", "claim_sale_response"));
  public static final class_9139<class_2540, ClaimSaleResponsePacket> CODEC =
      class_9139.method_56437((buf, p) -> encode(buf, p), buf -> decode(buf));

  @Override
  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

  private static ClaimSaleResponsePacket decode(class_2540 buf) {
    // Java evaluates arguments left to right, so the boolean, the long and the string are taken
    // from the buffer in the order encode wrote them.
    return new ClaimSaleResponsePacket(buf.readBoolean(), buf.readLong(), buf.method_19772());
  }

  private static void encode(class_2540 buf, ClaimSaleResponsePacket p) {
    buf.method_52964(p.success());
    buf.method_52974(p.logId());
    buf.method_10814(p.message());
  }
}
