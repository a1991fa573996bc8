/*
 * Defines an empty message whose write puts nothing on the buffer and whose buffer constructor
 * ignores it. register() adds it to Fabric's server-to-client play registry, so the server sends
 * it and the client receives it.
 */
package com.ralverix.customgts.packets;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenMenuRequestPacket() implements class_8710 {

  public static final class_8710.class_9154<OpenMenuRequestPacket> TYPE =
      new class_8710.class_9154<>(class_2960.method_43902("customgts", "open_cosmetic_menu"));

  public static final class_9139<class_9129, OpenMenuRequestPacket> CODEC =
      class_8710.method_56484((p, buf) -> p.write(buf), OpenMenuRequestPacket::new);

  /**
   * Delegates to the no-argument canonical constructor and reads nothing.
   */
  public OpenMenuRequestPacket(class_9129 buf) { this(); }

  public void write(class_9129 buf) {}

  @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

  public static void register() { PayloadTypeRegistry.playS2C().register(TYPE, CODEC); }
}
