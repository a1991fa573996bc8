/*
 * Defines a message with no components whose codec is built by method_56431 from one prebuilt
 * instance instead of encode and decode methods. With no fields, every instance is equal.
 */
package com.ralverix.customgts.packets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestClaimSalesPacket() implements class_8710 {

  public static final class_8710.class_9154<RequestClaimSalesPacket> TYPE =
      new class_8710.class_9154<>(class_2960.method_60655("customgts", "request_claim_sales"));

  public static final class_9139<class_2540, RequestClaimSalesPacket> CODEC =
      class_9139.method_56431(new RequestClaimSalesPacket());

  @Override
  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
