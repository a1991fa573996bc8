package com.ralverix.hubextend.client.duel;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_761;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/**
 * The duel's part of the world pass: captures the camera so points can be
 * projected to the screen, hands off to the scene or the live battle when
 * they are running, and otherwise paints a round ground platform under each
 * duel spot.
 */
@Environment(EnvType.CLIENT)
final class DuelWorld {
    private DuelWorld() {
    }

    /** Camera state captured at the world pass for projecting 3D points. */
    private static final Quaternionf rot = new Quaternionf();
    private static class_243 cam = class_243.field_1353;
    private static Matrix4f proj;
    private static float partial;
    private static class_2960 platform;

    /** Frame partial tick captured at the last world pass. */
    static float partial() {
        return partial;
    }

    /** World pass: capture the camera, then draw the scene, the live battle or the platforms. */
    static void render(WorldRenderContext ctx) {
        class_310 mc = class_310.method_1551();
        class_4184 cameraState = ctx.camera();
        // On any failure the previous camera values stay in use. project returns null if no
        // projection was ever captured.
        try {
            // A copy, so later changes to the render system's matrix don't move projected points.
            DuelWorld.proj = new Matrix4f(RenderSystem.getProjectionMatrix());
            rot.set(cameraState.method_23767());
            cam = cameraState.method_19326();
            partial = mc.method_60646().method_60637(false);
        } catch (Throwable ignored) {
        }
        // While the scene is active, no platforms are drawn.
        if (DuelScene.active()) {
            DuelScene.renderWorld(ctx);
            // a live battle also draws its actors in the world
            if (DuelClient.live) {
                DuelLiveWorld.render(ctx);
            }
            return;
        }
        if (DuelClient.live) {
            DuelLiveWorld.render(ctx);
            return;
        }
        class_4587 pose = ctx.matrixStack();
        class_4597 consumers = ctx.consumers();
        if (pose == null || consumers == null || mc.field_1687 == null) {
            return;
        }
        class_2960 tex = texture();
        if (tex == null) {
            return;
        }
        long now = System.currentTimeMillis() - DuelClient.startAt;
        // the platform fades in 2.6 s after the start
        float reveal = DuelHud.ease(DuelHud.clamp((now - 2600) / 900.0F, 0.0F, 1.0F));
        if (reveal <= 0.0F) {
            return;
        }
        class_4588 vc = consumers.getBuffer(class_1921.method_23580(tex));
        for (int i = 0; i < 2; i++) {
            class_243 s = DuelClient.spot[i];
            if (s == null) {
                continue;
            }
            // sized to the monster's width (1.5 to 3.4 blocks half-size), growing as it fades in
            float r = Math.max(1.5F, Math.min(3.4F, 1.15F + DuelClient.monWidth(i) * 0.75F))
                    * (0.6F + 0.4F * reveal);
            // sit flush on the floor
            double floorY = Math.floor(s.field_1351 + 0.01) + 0.015;
            if (Math.abs(s.field_1351 - Math.round(s.field_1351)) > 0.2) {
                floorY = s.field_1351 + 0.015; // off the block grid: follow the spot's own height
            }
            // Light is sampled 0.2 above the spot.
            int light = class_761.method_23794(mc.field_1687,
                    class_2338.method_49637(s.field_1352, s.field_1351 + 0.2, s.field_1350));
            pose.method_22903();
            // Vertices are placed relative to the camera position captured above.
            pose.method_22904(s.field_1352 - cam.field_1352, floorY - cam.field_1351, s.field_1350 - cam.field_1350);
            Matrix4f m = pose.method_23760().method_23761();
            // Peaks at 235, so the platform never becomes fully opaque.
            int alpha = (int) (235 * reveal);
            quad(vc, m, pose, -r, -r, r, r, alpha, light);
            pose.method_22909();
        }
    }

    /** One flat quad with the platform texture. */
    private static void quad(class_4588 vc, Matrix4f m, class_4587 pose, float x0, float z0, float x1, float z1,
                             int alpha, int light) {
        int white = (alpha << 24) | 0xFFFFFF;
        // Corners take UVs 0..1 over the whole texture, with the normal pointing straight up.
        vc.method_22918(m, x0, 0, z0).method_39415(white).method_22913(0, 0)
                .method_22922(class_4608.field_21444).method_60803(light).method_60831(pose.method_23760(), 0, 1, 0);
        vc.method_22918(m, x0, 0, z1).method_39415(white).method_22913(0, 1)
                .method_22922(class_4608.field_21444).method_60803(light).method_60831(pose.method_23760(), 0, 1, 0);
        vc.method_22918(m, x1, 0, z1).method_39415(white).method_22913(1, 1)
                .method_22922(class_4608.field_21444).method_60803(light).method_60831(pose.method_23760(), 0, 1, 0);
        vc.method_22918(m, x1, 0, z0).method_39415(white).method_22913(1, 0)
                .method_22922(class_4608.field_21444).method_60803(light).method_60831(pose.method_23760(), 0, 1, 0);
    }

    /** Builds the 64x64 platform texture once: a speckled round floor with a dark rim and grass tufts. */
    private static class_2960 texture() {
        // Built once and cached. After a failure, platform stays null and building is retried on
        // the next pass.
        if (platform != null) {
            return platform;
        }
        try {
            class_1011 img = new class_1011(64, 64, true);
            // A fixed seed, with random calls made in pixel-loop order. Changing the loop or
            // adding calls changes the speckles.
            Random rnd = new Random(7L);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    // 31.5 is the centre between pixels 31 and 32.
                    double dx = x - 31.5;
                    double dy = y - 31.5;
                    double dist = Math.sqrt(dx * dx + dy * dy);
                    double ang = Math.atan2(dy, dx);
                    // wobbly outline so the disc does not look machine-cut
                    double edge = 27.0 + Math.sin(ang * 9.0) * 0.9 + Math.sin(ang * 23.0 + 1.0) * 0.6;
                    int argb = 0;
                    // Bands run floor, then a 2.2 px dark-green rim, then tufts up to 3.2 px
                    // beyond. Everything outside stays transparent.
                    if (dist < edge - 2.2) {
                        double k = dist / edge;
                        int base = lerp(0xFFA3804F, 0xFF7A5A33, k * k);
                        if (rnd.nextInt(9) == 0) {
                            base = lerp(base, 0xFF5E4926, 0.5);
                        }
                        if (rnd.nextInt(14) == 0) {
                            base = lerp(base, 0xFFC4A06A, 0.45);
                        }
                        // darker toward the middle
                        double shade = Math.max(0.0, 1.0 - dist / 13.0);
                        base = lerp(base, 0xFF3E2A16, shade * 0.42);
                        argb = base;
                    } else if (dist < edge) {
                        argb = 0xFF4E6720;
                    } else if (dist < edge + 3.2) {
                        double tuft = Math.sin(ang * 31.0) * 0.5 + Math.sin(ang * 13.0 + 2.0) * 0.5;
                        // Tufts reach 1.4 to 3.2 px past the edge where the wave is positive.
                        if (dist < edge + 1.4 + Math.max(0.0, tuft) * 1.8) {
                            argb = rnd.nextInt(3) == 0 ? 0xFF3E7D2C : 0xFF5C9E3A;
                        }
                    }
                    // Pixels pass through abgr before method_4305.
                    img.method_4305(x, y, abgr(argb));
                }
            }
            class_1043 dynamic = new class_1043(img);
            // Registered once under a fixed name, thanks to the cache.
            platform = class_310.method_1551().method_1531().method_4617("hubextend_duel_platform", dynamic);
            return platform;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static int lerp(int a, int b, double t) {
        return DuelHud.mix(a, b, (float) t);
    }

    private static int abgr(int argb) {
        // Swaps red and blue. Alpha and green stay in place.
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    /** Override the projection basis for an offscreen preview. */
    static void previewCamera(class_243 pos, float yawDeg, float pitchDeg, float fovDeg, float aspect) {
        cam = pos;
        rot.identity().rotationYXZ(3.1415927F - (float) Math.toRadians(yawDeg), -(float) Math.toRadians(pitchDeg), 0.0F);
        // Clip planes sit at 0.05 and 256.
        proj = new Matrix4f().perspective((float) Math.toRadians(fovDeg), aspect, 0.05F, 256.0F);
    }

    /** Project a world point to screen {x, y, distance, 1 if in front of the camera else 0}. */
    static float[] project(class_243 p, float w, float h) {
        // Null until a world pass or preview sets the projection.
        if (proj == null) {
            return null;
        }
        Vector4f v = new Vector4f((float) (p.field_1352 - cam.field_1352), (float) (p.field_1351 - cam.field_1351),
                (float) (p.field_1350 - cam.field_1350), 1.0F);
        // The inverse camera rotation brings the offset into view space before projecting.
        Quaternionf inverse = new Quaternionf(rot).conjugate();
        Matrix4f view = new Matrix4f(proj).mul(new Matrix4f().rotation(inverse));
        view.transform(v);
        // Points behind the camera still get coordinates, flagged 0. Callers check p[3].
        boolean inFront = v.w > 0.05F;
        // Using abs with a 0.05 floor avoids dividing by zero or flipping sign near the camera
        // plane.
        final float dw = Math.abs(v.w) < 0.05F ? 0.05F : Math.abs(v.w);
        final float nx = v.x / dw;
        final float ny = v.y / dw;
        final float sx = (nx * 0.5F + 0.5F) * w;
        // Flipped so that NDC +1 maps to the top row, y = 0.
        final float sy = (1.0F - (ny * 0.5F + 0.5F)) * h;
        // The distance is straight-line from the camera, not depth along the view.
        return new float[]{sx, sy, (float) p.method_1022(cam), inFront ? 1.0F : 0.0F};
    }
}
