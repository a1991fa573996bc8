package com.ralverix.hubextend.client.duel;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_7923;
import net.minecraft.class_898;

import org.joml.Quaternionf;

/**
 * The trainers as player models: drawn in the HUD (yours and the foe's), the CPU opponent's doll in
 * the world, and the throw and outcome poses on the real players' models.
 */
@Environment(EnvType.CLIENT)
public final class DuelTrainer {
    private DuelTrainer() {}

    /** Drawn height of the player model in blocks: 32 model pixels at the renderer's 0.9375. */
    static final float MODEL_HEIGHT = 32 * 0.9375f / 16f;

    /** The entity being drawn by render/renderWorld and the pose it takes (null: its own animation). */
    private static class_742 drawingEntity;
    private static DuelTrainerPose drawing;

    /** A stand-in entity per side for a trainer with no player in the world (the CPU). */
    private static final class_742[] dolls = new class_742[2];
    private static class_1799 ball;

    /** Mixin hook, after the player model's own animation: the pose of a trainer being drawn, or the
     *  throw and outcome poses on the duelists' real models. */
    public static void applyPose(class_742 player, class_591<?> model) {
        DuelTrainerPose p;
        if (drawingEntity != null) {
            if (player != drawingEntity || drawing == null) return;
            p = drawing;
        } else {
            if (!DuelClient.active() || !DuelClient.duelist(player)) return;
            int side = player == class_310.method_1551().field_1724 ? DuelClient.mySide : DuelClient.foe();
            long now = System.currentTimeMillis();
            if (DuelClient.winner >= 0) {
                p = DuelTrainerPose.of(DuelClient.winner == side ? 2 : 3, (now - DuelClient.endAt) / 1000f, now,
                        side == DuelClient.mySide ? 0 : 1);
            } else if (DuelClient.throwAt[side] >= 0 && now - DuelClient.throwAt[side] < 700) {
                p = DuelTrainerPose.of(1, (now - DuelClient.throwAt[side]) / 700f, now, side == DuelClient.mySide ? 0 : 1);
            } else {
                return;
            }
        }
        p.apply(model);
    }

    /**
     * Draws trainer who (0 mine, 1 the foe) as a player model in GUI space: centred on x with its feet
     * at feet, height units tall, turned by yaw and tilted by tilt (degrees), posed and tinted. false
     * when there is no one to draw, so the caller draws its block figure.
     */
    static boolean render(class_332 g, int who, float x, float feet, float height, float yaw, float tilt,
                          DuelTrainerPose pose, int tint, float alpha) {
        class_310 mc = class_310.method_1551();
        class_742 e = who == 0 ? mc.field_1724 : foe(mc);
        if (e == null || height <= 0 || alpha <= 0) return false;
        float k = height / MODEL_HEIGHT;
        class_4587 m = g.method_51448();
        class_898 dispatcher = mc.method_1561();
        // The entity's rotations are set to face the viewer, and put back afterwards.
        float body = e.field_6283, bodyO = e.field_6220, head = e.field_6241, headO = e.field_6259;
        float yRot = e.method_36454(), yRotO = e.field_5982, xRot = e.method_36455(), xRotO = e.field_6004;
        g.method_51452();
        m.method_22903();
        try {
            m.method_46416(x, feet, 50f);
            m.method_22905(k, k, -k);
            Quaternionf view = view(yaw, tilt);
            m.method_22907(view);
            e.field_6283 = e.field_6220 = e.field_6241 = e.field_6259 = 180f;
            e.method_36456(180f); e.field_5982 = 180f;
            e.method_36457(0f); e.field_6004 = 0f;
            class_308.method_34742();
            dispatcher.method_24196(view.conjugate(new Quaternionf()).rotateY((float) Math.PI));
            dispatcher.method_3948(false);
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(((tint >> 16) & 0xFF) / 255f, ((tint >> 8) & 0xFF) / 255f,
                    (tint & 0xFF) / 255f, alpha);
            drawingEntity = e; drawing = pose;
            dispatcher.method_3954(e, 0, 0, 0, 0f, 1f, m, g.method_51450(), 0xF000F0);
            g.method_51452();
            return true;
        } catch (Throwable t) {
            return false;
        } finally {
            drawingEntity = null; drawing = null;
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            dispatcher.method_3948(true);
            class_308.method_24211();
            e.field_6283 = body; e.field_6220 = bodyO; e.field_6241 = head; e.field_6259 = headO;
            e.method_36456(yRot); e.field_5982 = yRotO; e.method_36457(xRot); e.field_6004 = xRotO;
            m.method_22909();
        }
    }

    /**
     * Draws trainer who's doll in the world at (x, y, z), camera-relative (rx, ry, rz), facing yaw.
     * tp null lets it walk or stand as {@link #tickWorld} moves it; otherwise it takes that pose.
     */
    static void renderWorld(int who, class_4587 pose, class_4597 consumers, double x, double y, double z,
                            double rx, double ry, double rz, float yaw, float partial, DuelTrainerPose tp, int light) {
        class_742 e = doll(who);
        if (e == null) return;
        e.method_5814(x, y, z);
        e.field_6014 = e.field_6038 = x; e.field_6036 = e.field_5971 = y; e.field_5969 = e.field_5989 = z;
        e.field_6283 = e.field_6220 = e.field_6241 = e.field_6259 = yaw;
        e.method_36456(yaw); e.field_5982 = yaw;
        drawingEntity = e; drawing = tp;
        try {
            class_310.method_1551().method_1561().method_3954(e, rx, ry, rz, yaw, partial, pose, consumers, light);
        } finally {
            drawingEntity = null; drawing = null;
        }
    }

    /** Per client tick: the doll's horizontal speed in blocks per tick moves its walk cycle. */
    static void tickWorld(int who, float speed) {
        class_742 e = doll(who);
        if (e == null) return;
        e.field_6012++;
        // As a living entity updates its limbs from the distance it moved.
        e.field_42108.method_48568(Math.min(speed * 4f, 1f), 0.4f);
    }

    /** The Poké Ball thrown at a send-out; empty (so not drawn) without Cobblemon's item. */
    static class_1799 ballStack() {
        if (ball == null) ball = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "poke_ball")));
        return ball;
    }

    /** Forgets the duel's dolls, their walk cycles and the ball. */
    static void reset() {
        dolls[0] = dolls[1] = null;
        ball = null;
    }

    /** The model's turn as the HUD draws it: flipped upright for GUI space, tilted, then turned. */
    static Quaternionf view(float yaw, float tilt) {
        return new Quaternionf().rotateZ((float) Math.PI)
                .rotateX((float) Math.toRadians(tilt)).rotateY((float) Math.toRadians(yaw));
    }

    /** The foe's player in the world, or its doll. */
    private static class_742 foe(class_310 mc) {
        if (mc.field_1687 == null) return null;
        try {
            if (!DuelClient.foeUuid.isEmpty()) {
                class_1657 p = mc.field_1687.method_18470(UUID.fromString(DuelClient.foeUuid));
                if (p instanceof class_742 c) return c;
            }
        } catch (IllegalArgumentException ignored) {}
        return doll(1);
    }

    /** The doll for a side, made for the current world with the profile whose skin DuelClient shows. */
    private static class_742 doll(int who) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        class_742 e = dolls[who];
        if (e != null && e.method_37908() == mc.field_1687) return e;
        String name = who == 0 ? DuelClient.myName : DuelClient.foeName;
        UUID id = null;
        if (who == 0 && mc.field_1724 != null) id = mc.field_1724.method_5667();
        try { if (who == 1 && !DuelClient.foeUuid.isEmpty()) id = UUID.fromString(DuelClient.foeUuid); } catch (IllegalArgumentException ignored) {}
        // A CPU foe has no UUID: the name-based one gives the same default skin as DuelClient.skin.
        if (id == null) id = UUID.nameUUIDFromBytes(("cpu:" + DuelClient.foeName).getBytes());
        e = new class_745(mc.field_1687, new GameProfile(id, name.isEmpty() ? "Trainer" : name));
        dolls[who] = e;
        return e;
    }
}
