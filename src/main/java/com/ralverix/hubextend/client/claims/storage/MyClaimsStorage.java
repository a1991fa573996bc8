/*
 * Keeps a second static list of claim entries, separate from the claim map storage but with the
 * same contract: set swaps the reference and maps null to empty, and get returns it unchanged.
 */
package com.ralverix.hubextend.client.claims.storage;

import com.ralverix.customclaim.packet.ClaimMapResponsePacket;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class MyClaimsStorage {

    private static List<ClaimMapResponsePacket.ClaimEntry> data = List.of();

    private MyClaimsStorage() {}

    public static void set(List<ClaimMapResponsePacket.ClaimEntry> entries) {
        data = entries == null ? List.of() : entries;
    }

    public static List<ClaimMapResponsePacket.ClaimEntry> get() {
        return data;
    }
}
