/*
 * Sends a list of Entry records, each an owner UUID, a log id, an amount and a creation time.
 * encode writes the list size first and then each entry's four fields. decode reads the count and
 * rebuilds the list entry by entry in the same field order.
 */
package com.ralverix.customgts.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ClaimSalesResponsePacket(List<Entry> entries) implements class_8710 {

  public static final class_8710.class_9154<ClaimSalesResponsePacket> TYPE =
      new class_8710.class_9154<>(class_2960.method_60655("customgts", "claim_sales_response"));
  public static final class_9139<class_2540, ClaimSalesResponsePacket> CODEC =
      class_9139.method_56437((buf, p) -> encode(buf, p), buf -> decode(buf));

  @Override
  public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

  private static ClaimSalesResponsePacket decode(class_2540 buf) {
    // The count comes first so decode knows how many entries follow; a count of 0 yields an empty
    // list and no further reads.
    int size = buf.method_10816();
    List<Entry> list = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      UUID owner = buf.method_10790();
      long logId = buf.readLong();
      double amount = buf.readDouble();
      long createdAt = buf.readLong();
      list.add(new Entry(owner, logId, amount, createdAt));
    }
    return new ClaimSalesResponsePacket(list);
  }

  private static void encode(class_2540 buf, ClaimSalesResponsePacket p) {
    buf.method_10804(p.entries().size());
    for (var e : p.entries()) {
      buf.method_10797(e.owner());
      buf.method_52974(e.logId());
      buf.method_52940(e.amount());
      buf.method_52974(e.createdAt());
    }
  }

  /**
   * Plain value holder whose component order mirrors the wire order in encode and decode, though
   * nothing ties the two together.
   */
  public record Entry(UUID owner, long logId, double amount, long createdAt) {}
}
