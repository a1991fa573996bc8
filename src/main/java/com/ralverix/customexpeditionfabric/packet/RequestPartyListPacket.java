/*
 * Defines an empty message sent from client to server. register() adds its TYPE and CODEC to
 * Fabric's play-phase client-to-server registry. Because the record has no components, encode
 * writes nothing and decode returns a fresh instance without reading the buffer.
 */
package com.ralverix.customexpeditionfabric.packet;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestPartyListPacket() implements class_8710 {

  public static final class_8710.class_9154<RequestPartyListPacket> TYPE =
      new class_8710.class_9154<>(class_2960.method_43902("customexpeditionfabric", "request_party_list"));

  public static final class_9139<class_2540, RequestPartyListPacket> CODEC =
      class_9139.method_56437((buf, p) -> encode(buf, p), buf -> decode(buf));

  public static void register() {
    // Registration pairs TYPE with CODEC for the client-to-server play direction only.
    PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
  }

  @Override
  public class_8710.class_9154<? extends class_8710> method_56479() {
    return TYPE;
  }

  private static RequestPartyListPacket decode(class_2540 buf) {
    return new RequestPartyListPacket();
  }

  // The packet carries no data.
  private static void encode(class_2540 buf, RequestPartyListPacket p) {
  }
}
