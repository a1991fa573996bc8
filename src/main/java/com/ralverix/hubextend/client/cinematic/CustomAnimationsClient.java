package com.ralverix.hubextend.client.cinematic;

import com.ralverix.customanimations.model.CineDef;
import com.ralverix.customanimations.model.CineJson;
import com.ralverix.customanimations.net.CaNet;
import com.ralverix.customanimations.timeline.CamPose;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_572;
import net.minecraft.class_583;
import net.minecraft.class_897;
import net.minecraft.class_922;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class CustomAnimationsClient {

    static final Logger LOG = LoggerFactory.getLogger("CustomAnimations");

    private static boolean started;

    private CustomAnimationsClient() {
    }

    public static void init() {
        // Guards against a second call, which would register every receiver and event hook twice.
        if (started) return;
        started = true;
        // the old CustomAnimations jar brings its own client; ours stays off then
        if (com.ralverix.hubextend.client.cinematic.CinematicMixinPlugin.externalModPresent()) {
            LOG.info("[HubExtend] CustomAnimations (old jar with its own client) is "
                    + "installed: HubExtend's cinematic client stays off");
            return;
        }
        CaNet.register();
        Keys.register();

        // ---- network receivers (handled on the client thread) ----------------
        ClientPlayNetworking.registerGlobalReceiver(CaNet.Start.TYPE, (p, ctx) ->
                ctx.client().execute(() -> {
                    // A malformed start payload is logged and dropped, so the exception does not
                    // escape the client-thread task.
                    try {
                        ClientSession.start(ClientSession.fromJson(p.json()));
                    } catch (Throwable t) {
                        LOG.error("[CustomAnimations] bad cinematic from the server", t);
                    }
                }));
        ClientPlayNetworking.registerGlobalReceiver(CaNet.Sync.TYPE, (p, ctx) ->
                ctx.client().execute(() -> {
                    ClientSession s = ClientSession.ACTIVE;
                    // Syncs for preview sessions or for any other session id are ignored, so a
                    // late sync from an earlier run cannot move the current timeline.
                    if (s != null && !s.preview && s.id == p.session()) s.sync(p.tick());
                }));
        ClientPlayNetworking.registerGlobalReceiver(CaNet.Stop.TYPE, (p, ctx) ->
                ctx.client().execute(() -> {
                    ClientSession s = ClientSession.ACTIVE;
                    if (s == null) return;
                    // A stop with session 0 addresses only a preview session; any other stop must
                    // match the active id exactly.
                    if (s.id == p.session() || (p.session() == 0 && s.preview)) {
                        s.stop(p.reason());
                    }
                }));
        ClientPlayNetworking.registerGlobalReceiver(CaNet.Bind.TYPE, (p, ctx) ->
                ctx.client().execute(() -> {
                    ClientSession s = ClientSession.ACTIVE;
                    // Binds for a session that is not the active one are dropped.
                    if (s == null || s.id != p.session()) return;
                    String key = p.key();
                    if (key.startsWith("pokemon:")) {
                        // Strips the 8-character "pokemon:" prefix; "pokemon:lead" gives "lead",
                        // and a bare "pokemon:" gives an empty id.
                        String id = key.substring(8);
                        s.pokeEid.put(id, p.entityId());
                        // eye height of the bound entity, if it is loaded
                        class_310 mc = class_310.method_1551();
                        class_1297 e = mc.field_1687 != null
                                ? mc.field_1687.method_8469(p.entityId()) : null;
                        // The eye height is stored only when the entity is present in the client
                        // world; otherwise only the id mapping is kept.
                        if (e != null) s.tl.pokemonEye.put(id, (double) e.method_5751());
                    } else {
                        s.actorEid.put(key, p.entityId());
                    }
                }));
        ClientPlayNetworking.registerGlobalReceiver(CaNet.Fx.TYPE, (p, ctx) ->
                ctx.client().execute(() -> {
                    try {
                        CineDef.FxDef fx = CineJson.GSON.fromJson(p.json(), CineDef.FxDef.class);
                        ScreenFx.apply(fx, null);
                    } catch (Throwable t) {
                        LOG.warn("[CustomAnimations] bad effect: {}", t.toString());
                    }
                }));
        // live editor: state pushed by the server
        ClientPlayNetworking.registerGlobalReceiver(CaNet.Editor.TYPE, (p, ctx) ->
                ctx.client().execute(() -> EditorView.update(p.json())));
        // server pose override for an entity
        ClientPlayNetworking.registerGlobalReceiver(CaNet.Pose.TYPE, (p, ctx) ->
                ctx.client().execute(() -> PoseOverrides.set(p.entityId(), p.pose(), p.facing())));

        // ---- ticking ---------------------------------------------------------
        ClientTickEvents.START_CLIENT_TICK.register(mc -> {
            ClientSession s = ClientSession.ACTIVE;
            if (s != null && mc.field_1687 != null) s.tick(mc);
        });
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Loops until the key reports no more presses, so every press queued this tick reaches
            // requestSkip.
            while (Keys.SKIP.method_1436()) {
                ClientSession s = ClientSession.ACTIVE;
                if (s != null) s.requestSkip();
            }
            // Runs every tick, even with no active session.
            PoseOverrides.expire(ScreenFx.now());
        });

        // ---- render hooks ----------------------------------------------------
        // every world pass starts with the self-third-person latch cleared
        WorldRenderEvents.START.register(ctx -> {
            // Clears a latch that endEntityRender may not have reset, so it cannot carry into the
            // next frame.
            selfThird = false;
        });
        WorldRenderEvents.LAST.register(EditorView::render);
        WorldRenderEvents.LAST.register(DirectorView::render);

        // ---- hygiene ---------------------------------------------------------
        ClientPlayConnectionEvents.DISCONNECT.register((h, mc) -> mc.execute(CustomAnimationsClient::resetAll));
        ClientPlayConnectionEvents.JOIN.register((h, s, mc) -> mc.execute(CustomAnimationsClient::resetAll));
    }

    /**
     * Hard reset of everything this mod put on the client: the session, the
     * editor view, the screen effects, the pose overrides, the director view,
     * the head tracking and the self-third-person render latch.
     */
    private static void resetAll() {
        ClientSession s = ClientSession.ACTIVE;
        // The session is finished before ACTIVE is cleared, so finish still sees itself as the
        // active session.
        if (s != null) s.finish();
        ClientSession.ACTIVE = null;
        EditorView.clear();
        ScreenFx.reset();
        PoseOverrides.clear();
        DirectorView.clear();
        HeadTrack.clear();
        selfThird = false;
    }

    /**
     * The camera override. Non-null only while a cinematic is actually
     * driving the camera.
     */
    public static CamPose cameraFrame(class_4184 cam, float partial) {
        ClientSession s = ClientSession.ACTIVE;
        // A null result means no override, and the vanilla camera is used.
        if (s == null || !s.cameraActive()) return null;
        return s.camera.frame(cam, partial);
    }

    public static double fov() {
        double fx = ScreenFx.fovOverride();
        ClientSession s = ClientSession.ACTIVE;
        if (s != null && s.cameraActive() && s.camera.last() != null) {
            CamPose last = s.camera.last();
            // effect override first, then the track's fov, else the camera's default
            return fx > 0.5 ? fx : (last.fov > 0.5 ? last.fov : s.camera.defaultFov());
        }
        // -1.0 signals that no fov override applies.
        return fx > 0.5 ? fx : -1.0;
    }

    /** true for the plain own-eyes state: first person, no body, the local player's pov. */
    private static boolean plainOwnEyes(CamPose p) {
        class_310 mc = class_310.method_1551();
        return p != null && p.firstPerson && !p.body && mc != null && mc.field_1724 != null
                && p.pov == mc.field_1724.method_5628();
    }

    public static boolean cinematicCamera() {
        ClientSession s = ClientSession.ACTIVE;
        return s != null && s.cameraActive() && s.camera.last() != null
                && !plainOwnEyes(s.camera.last());
    }

    /**
     * Hides the hand unless the camera is in plain own eyes; before the first
     * frame the cinematic's hide_hud setting decides.
     */
    public static boolean hideHand() {
        ClientSession s = ClientSession.ACTIVE;
        if (s == null || !s.cameraActive()) return false;
        CamPose last = s.camera.last();
        // With no frame computed yet, the hand follows hide_hud.
        if (last == null) return s.def.settings.hide_hud;
        return !plainOwnEyes(last);
    }

    /** Anything but plain own-eyes is detached. */
    public static boolean detachedFor(CamPose p) {
        return !plainOwnEyes(p);
    }

    /**
     * True while the camera looks out of this entity's own head with its
     * body drawn, so its head must not draw.
     */
    public static boolean hideHeadOf(class_1297 e) {
        ClientSession s = ClientSession.ACTIVE;
        if (s == null || !s.cameraActive()) return false;
        CamPose p = s.camera.last();
        return p != null && p.firstPerson && p.body && e.method_5628() == p.pov;
    }

    /**
     * True while the camera sits in this entity's eyes without its body,
     * never for the local player.
     */
    public static boolean hideWhole(class_1297 e) {
        ClientSession s = ClientSession.ACTIVE;
        if (s == null || !s.cameraActive()) return false;
        CamPose p = s.camera.last();
        class_310 mc = class_310.method_1551();
        return p != null && p.firstPerson && !p.body && e.method_5628() == p.pov
                && (mc == null || e != mc.field_1724);
    }

    // ---- input lock ---------------------------------------------------------

    public static boolean keysLocked() {
        ClientSession s = ClientSession.ACTIVE;
        return s != null && s.keysLocked();
    }

    public static boolean lookLocked() {
        ClientSession s = ClientSession.ACTIVE;
        return s != null && s.lookLocked();
    }

    public static boolean lockPerspective() {
        ClientSession s = ClientSession.ACTIVE;
        return s != null && s.lockPerspective();
    }

    /** True while a cinematic drives the camera. */
    public static boolean hideOutline() {
        ClientSession s = ClientSession.ACTIVE;
        return s != null && s.cameraActive();
    }

    public static boolean inputLocked() {
        ClientSession s = ClientSession.ACTIVE;
        return s != null && s.inputLocked();
    }

    /** Ghosts keep their name plates; otherwise the session decides. */
    public static boolean hideNames(class_1297 e) {
        // The ghost check comes first, so ghosts keep their plates even while the session hides
        // names.
        if (Ghosts.IDS.contains(e.method_5628())) return false;
        ClientSession s = ClientSession.ACTIVE;
        return s != null && s.hidesNames();
    }

    /** true for the entity ids registered as ghosts */
    public static boolean isGhost(class_1297 e) {
        return Ghosts.IDS.contains(e.method_5628());
    }

    /** set while our own player is rendered in third person during a detached camera */
    private static boolean selfThird;

    public static boolean selfAsThirdPerson() {
        return selfThird;
    }

    private static boolean m0Main;

    /** the last captured player render matrix */
    private static final Matrix4f M0 = new Matrix4f();

    // ---- render mixin hooks ---------------------------------------------------

    /** Latches self-third-person rendering and checks whether this is the main world pass of a player. */
    public static void beginEntityRender(class_922<?, ?> r, class_1309 e, class_4587 ps, float partial) {
        // Cleared first, so every early return leaves the main-pass flag false and afterSetupAnim
        // skips the capture.
        m0Main = false;
        ClientSession s = ClientSession.ACTIVE;
        if (s == null) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1773 == null) return;

        // -- the self-third-person gate --------------------------------------
        if (e == mc.field_1724 && !selfThird && s.cameraActive()) {
            CamPose last = s.camera.last();
            if (last != null && detachedFor(last) && mc.field_1690.method_31044().method_31034()) {
                selfThird = true;
                selfThirdId = e.method_5628();
            }
        }

        // -- players only from here on ---------------------------------------
        if (!(e instanceof class_1657)) return;
        Matrix4f m = ps.method_23760().method_23761();
        class_243 cam = mc.field_1773.method_19418().method_19326();
        class_243 pos = e.method_30950(partial);
        class_243 off = class_243.field_1353;
        // If the offset lookup throws, the field_1353 default stays in place.
        try { off = ((class_897) r).method_23169(e, partial); }
        catch (Throwable ignored) {}
        // The expected main-pass translation is the entity position minus the camera position,
        // plus the renderer offset.
        double ex = pos.field_1352 - cam.field_1352 + off.field_1352,
                ey = pos.field_1351 - cam.field_1351 + off.field_1351,
                ez = pos.field_1350 - cam.field_1350 + off.field_1350;
        // main pass: no rotation or scale, translated to the entity's camera-relative position
        boolean rotFree = Math.abs(m.m00() - 1.0F) < 0.0001 && Math.abs(m.m11() - 1.0F) < 0.0001
                && Math.abs(m.m22() - 1.0F) < 0.0001
                && Math.abs(m.m01()) < 0.0001 && Math.abs(m.m02()) < 0.0001
                && Math.abs(m.m10()) < 0.0001 && Math.abs(m.m12()) < 0.0001
                && Math.abs(m.m20()) < 0.0001 && Math.abs(m.m21()) < 0.0001;
        // The translation must match within 0.05. For example, entity x 10.0, camera x 7.0 and
        // offset 0 expect m30 near 3.0, so anything from 2.95 to 3.05 passes.
        m0Main = rotFree && Math.abs(m.m30() - ex) < 0.05
                && Math.abs(m.m31() - ey) < 0.05 && Math.abs(m.m32() - ez) < 0.05;
        // Captured on every player pass, whether or not it is the main one.
        M0.set(m);
    }

    /** After setupAnim on the main pass of a player: capture the posed head for HeadTrack. */
    public static void afterSetupAnim(class_922<?, ?> r, class_1309 e, class_4587 ps, float partial) {
        // Proceeds only when beginEntityRender flagged this entity's main pass.
        if (!m0Main || ClientSession.ACTIVE == null || !(e instanceof class_1657)) return;
        class_583<?> m = r.method_4038();
        if (!(m instanceof class_572<?> biped)) return;
        class_310 mc = class_310.method_1551();
        // m0Main is true only if beginEntityRender already found the client and field_1773
        // non-null.
        class_243 cam = mc.field_1773.method_19418().method_19326();
        HeadTrack.capture(e.method_5628(), ps.method_23760().method_23761(), biped.field_3398, cam,
                e.method_30950(partial), HubBridge.posed(m));
    }

    /**
     * MIN_VALUE serves as the "no entity" marker while the latch is off.
     */
    private static int selfThirdId = Integer.MIN_VALUE;

    public static void endEntityRender(class_1309 e) {
        if (selfThird && e.method_5628() == selfThirdId) {
            selfThird = false;
            selfThirdId = Integer.MIN_VALUE;
        }
        // the entity is drawn, the main-pass latch ends
        m0Main = false;
    }
}
