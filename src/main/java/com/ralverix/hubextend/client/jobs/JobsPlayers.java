package com.ralverix.hubextend.client.jobs;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.ralverix.hubextend.client.ForcedSkinHolder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_745;
import net.minecraft.class_7532;
import net.minecraft.class_8685;
import net.minecraft.class_898;

import org.joml.Quaternionf;

/**
 * Helpers for drawing player skins and bodies in the Job GUIs.
 *
 * <p>{@link #head(class_332, UUID, String, float, float, float)} draws a flat
 * skin face; {@link #bust(class_332, UUID, String, int, int, int, int, float)}
 * draws a 3-D body through the entity render dispatcher and falls back to the
 * flat face when no body can be built.</p>
 *
 * <p>Skins resolve from the vanilla player-info tab list first, then from a
 * cached locally-built body (with a skin fetch kicked off async the first
 * time a UUID not in the tab list is seen), then from the default skins.</p>
 */
@Environment(EnvType.CLIENT)
public final class JobsPlayers {

    private JobsPlayers() {}

    /**
     * Cache of built bodies keyed by UUID, or by the name-derived fallback id. It is never trimmed
     * entry by entry, only cleared as a whole.
     */
    private static final Map<UUID, class_745> BODIES = new LinkedHashMap<>();
    /**
     * Records every key a build was attempted for, including failed ones, so a failing key is not
     * retried every frame until forget() runs.
     */
    private static final Map<UUID, Boolean> TRIED = new LinkedHashMap<>();
    private static final int MAX_CACHE = 48;
    /**
     * Last mc.field_1687 seen, compared by reference only.
     */
    private static Object level;

    public static void forget() {
        BODIES.clear();
        TRIED.clear();
        level = null;
    }

    private static void checkLevel(class_310 mc) {
        // Reference comparison: any change of mc.field_1687 drops every cached body and attempt,
        // because they were built against the previous value.
        if (level != mc.field_1687) { forget(); level = mc.field_1687; }
    }

    public static UUID parse(String uuid) {
        // Strings shorter than 32 characters, and strings that fail to parse, both return null
        // instead of throwing.
        if (uuid == null || uuid.length() < 32) return null;
        try { return UUID.fromString(uuid); } catch (Exception ignored) { return null; }
    }

    private static UUID fallbackId(String name) {
        // Deterministic, so the same name always maps to the same UUID. The "jobs:" prefix keeps
        // these ids apart from plain name hashes.
        return UUID.nameUUIDFromBytes(("jobs:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Resolve a player's best-known skin (server tab list first, cached profile second). */
    public static class_2960 skinOf(UUID id, String name) {
        try {
            class_634 conn = class_310.method_1551().method_1562();
            if (conn != null) {
                class_640 info = id == null ? null : conn.method_2871(id);
                // The name lookup runs only when the UUID lookup found nothing.
                if (info == null && name != null && !name.isEmpty()) info = conn.method_2874(name);
                if (info != null && info.method_52810() != null) return info.method_52810().comp_1626();
            }
        } catch (Throwable ignored) {}
        // Any failure in the tab-list lookup falls through to the cached body's forced skin and
        // then to the default skin.
        class_745 body = id == null ? null : BODIES.get(id);
        if (body != null) {
            try {
                class_8685 forced = ((ForcedSkinHolder) body).getForcedSkin();
                if (forced != null) return forced.comp_1626();
            } catch (Throwable ignored) {}
        }
        // A null id together with a null name always resolves to the same fallback key, and so to
        // the same default skin.
        UUID key = id != null ? id : fallbackId(name == null ? "" : name);
        return class_1068.method_4648(key).comp_1626();
    }

    /** Draws the 16×16 skin face of a player. */
    public static void head(class_332 g, UUID id, String name, float x, float y, float size) {
        class_2960 skin = skinOf(id, name);
        if (skin == null) return;
        class_4587 pose = g.method_51448();
        // The draw call is wrapped so that a throw cannot skip the matching pop below.
        pose.method_22903();
        pose.method_46416(x, y, 0.0F);
        // Scales the 16-unit face to the requested size in pixels; for example, size 32 gives a
        // factor of 2.
        pose.method_22905(size / 16F, size / 16F, 1.0F);
        try { class_7532.method_44445(g, skin, 0, 0, 16, true, false); } catch (Throwable ignored) {}
        pose.method_22909();
    }

    /** Lazy fake-player body sized for the GUI portrait. Cached per UUID. */
    public static class_745 body(UUID id, String name) {
        class_310 mc = class_310.method_1551();
        // Returns null when there is no level, or when there is neither an id nor a name to key
        // the body by.
        if (mc.field_1687 == null || (id == null && (name == null || name.isEmpty()))) return null;
        checkLevel(mc);
        UUID key = id != null ? id : fallbackId(name);
        class_745 existing = BODIES.get(key);
        if (existing != null) return existing;
        // Reached only when no body is cached, so a key that is already marked means the earlier
        // build failed.
        if (TRIED.containsKey(key)) return null;
        // When the cache is full, everything is cleared, including the attempt marks, rather than
        // evicting a single entry.
        if (BODIES.size() >= MAX_CACHE) { forget(); level = mc.field_1687; }
        // The key is marked before building so that a throw below still counts as an attempt.
        TRIED.put(key, Boolean.TRUE);
        try {
            GameProfile profile = new GameProfile(key, name == null || name.isEmpty() ? "player" : name);
            class_634 conn = mc.method_1562();
            class_640 info = conn == null ? null : conn.method_2871(key);
            // Uses the tab-list profile in place of the bare id and name profile when one is
            // available.
            if (info != null && info.method_2966() != null) profile = info.method_2966();
            class_745 fake = new class_745(mc.field_1687, profile);
            fake.method_5814(0.0, 0.0, 0.0);
            fake.method_36456(180.0F);
            fake.method_36457(0.0F);
            fake.method_18382();
            BODIES.put(key, fake);
            // The async fetch runs only for real ids that are missing from the tab list.
            // Name-derived keys always keep the default skin.
            if (info == null && id != null) fetchSkin(mc, key, fake);
            return fake;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The profile fetch runs on a background executor and the result is applied on mc. Every
     * failure ends silently, and the skin is set on target even if the cache has since been
     * cleared.
     */
    private static void fetchSkin(class_310 mc, UUID id, class_745 target) {
        MinecraftSessionService session = mc.method_1495();
        if (session == null) return;
        CompletableFuture
            .supplyAsync(() -> {
                try { return session.fetchProfile(id, false); } catch (Throwable e) { return null; }
            }, class_156.method_18349())
            .thenAcceptAsync(result -> {
                if (result == null) return;
                // Skips applying the skin when the level has gone away by the time the profile
                // arrives.
                if (mc.field_1687 == null) return;
                try {
                    mc.method_1582().method_52863(result.profile()).thenAcceptAsync(skin -> {
                        if (skin != null) ((ForcedSkinHolder) target).setForcedSkin(skin);
                    }, mc);
                } catch (Throwable ignored) {}
            }, mc);
    }

    /**
     * Renders an entity into {@code g}, centered at {@code (centerX, feetY)}
     * with scale {@code scale} and the given yaw / pitch (degrees).
     * Rendering failures are swallowed.
     */
    public static void renderEntity(class_332 g, class_1297 entity,
                                      int centerX, int feetY, float scale,
                                      float yaw, float pitch, float delta) {
        class_4587 pose = g.method_51448();
        pose.method_22903();
        pose.method_46416(centerX, feetY, 100.0F);
        // The negative Z scale flips depth for the model drawn at z = 100.
        pose.method_22905(scale, scale, -scale);

        Quaternionf rotation = new Quaternionf()
                .rotateZ((float) Math.PI)
                .rotateX((float) Math.toRadians(pitch))
                .rotateY((float) Math.toRadians(yaw));
        // The camera orientation is the inverse of the model rotation, turned an extra half turn
        // about Y.
        Quaternionf camera = rotation.conjugate(new Quaternionf()).rotateY((float) Math.PI);
        pose.method_22907(rotation);
        class_308.method_34742();

        class_898 dispatcher = class_310.method_1551().method_1561();
        // The original position is saved here so the finally block can put the entity back.
        double nx = entity.method_23317(), ny = entity.method_23318(), nz = entity.method_23321();
        // Temporarily move the entity far up while it is drawn.
        entity.method_23327(nx, ny + 10000.0, nz);
        try {
            dispatcher.method_24196(camera);
            dispatcher.method_3948(false);
            entity.method_36456(yaw); entity.method_36457(pitch);
            dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0F, delta, pose, g.method_51450(), 15728880);
        } catch (Throwable ignored) {
            // The finally block still runs after this return.
            return;
        } finally {
            // Restores the flag, the entity position, the pose and the lighting on both the
            // success path and the failure path.
            try { g.method_51452(); } catch (Throwable ignoredInner) {}
            dispatcher.method_3948(true);
            entity.method_23327(nx, ny, nz);
            pose.method_22909();
            class_308.method_24211();
        }
    }

    /**
     * Renders the player's body inside the given box. Falls back to the flat
     * {@link #head} when no body can be built.
     */
    public static void bust(class_332 g, UUID id, String name,
                            int x, int y, int w, int h, float delta) {
        class_745 entity = body(id, name);
        if (entity == null) {
            // The face is 62% of the box height, centered in the box. For example, with h = 40 the
            // face is 24.8 px, offset by (w - 24.8) / 2.
            head(g, id, name, x + (w - h * 0.62f) / 2f, y + (h - h * 0.62f) / 2f, h * 0.62f);
            return;
        }
        // Box inset by 1 px on each side. The matching method_44380 always runs in the finally
        // block.
        g.method_44379(x + 1, y + 1, x + w - 1, y + h - 1);
        try {
            // Yaw ~180° faces the body toward the camera (entity renders -Z into our
            // view after the Z-flip). Pitch -4° tips the head slightly down.
            renderEntity(g, entity, x + w / 2, y + h - 2, h / 2.0F, 181.9F, -4.0F, delta);
        } catch (Throwable t) {
            head(g, id, name, x + (w - h * 0.62f) / 2f, y + (h - h * 0.62f) / 2f, h * 0.62f);
        } finally {
            g.method_44380();
        }
    }
}
