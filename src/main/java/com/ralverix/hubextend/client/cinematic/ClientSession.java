/*
 * Runs one cutscene on the client, from the server's start data to the release of the screen.
 * fromJson builds a session, start installs it as the single ACTIVE one and applies the opening
 * bars, fade, music and catch-up effects, and tick then advances session time, fires due effects
 * and moves the phase from PLAYING through CLOSING to RELEASED. ScreenFx is global, so the set*
 * flags record which effects this session touched and undoFx eases only those back. get, look and
 * entity turn timeline keys into live entity positions when the client knows the entity.
 */
package com.ralverix.hubextend.client.cinematic;

import com.ralverix.customanimations.model.CineDef;
import com.ralverix.customanimations.model.CineJson;
import com.ralverix.customanimations.net.CaNet;
import com.ralverix.customanimations.net.StartData;
import com.ralverix.customanimations.timeline.CamPose;
import com.ralverix.customanimations.timeline.CameraTrack;
import com.ralverix.customanimations.timeline.Targets;
import com.ralverix.customanimations.timeline.Timeline;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * One running cutscene on this client, as audience, actor or local preview.
 * Actor and Pokémon keys are resolved to entity ids sent by the server.
 */
@Environment(EnvType.CLIENT)
public final class ClientSession implements Targets {

 /** Sessions end in steps: closing fades out, released lets the bars slide away. */
 @Environment(EnvType.CLIENT)
 enum Phase { PLAYING, CLOSING, RELEASED }

 /**
  * Only one session runs at a time: start finishes any previous one, and it is cleared by finish
  * or once the RELEASED wait ends.
  */
 public static ClientSession ACTIVE;

 final int id;
 final boolean preview;
 final boolean free;
 final boolean loop;
 /**
  * An empty role means audience: the lock checks and drivesLocal treat a non-empty role as an
  * actor.
  */
 final String role;
 final boolean watch;
 final CineDef def;
 final Timeline tl;

 /**
  * entity() lowercases keys before lookup, so entries in these maps match only if stored in lower
  * case.
  */
 final Map<String, Integer> actorEid = new LinkedHashMap<>();
 final Map<String, Integer> pokeEid = new LinkedHashMap<>();
 final Map<String, String> actorNames = new LinkedHashMap<>();
 final Map<String, String> pokeSpecies = new LinkedHashMap<>();
 final Map<String, String> emoteWires = new LinkedHashMap<>();

 final CameraDirector camera = new CameraDirector(this, false);
 /**
  * Both directors are reset when a preview loops; the director panel reads this one's last pose
  * for its fov.
  */
 final CameraDirector director = new CameraDirector(this, true);
 Ghosts ghosts;

 /** Session time in client ticks. */
 int ticks;
 /**
  * Tick count the session started at; a looping preview returns here on every restart.
  */
 private int startTicks;
 private String lastFx;
 /**
  * Starts far in the past so the panel's "effect:" line, shown for 2.5 s after an effect, stays
  * hidden until the first one fires.
  */
 private double lastFxAt = -10;
 /**
  * Index of the next entry in tl.fx; both loops stop at the first later entry, so they rely on
  * that list being sorted by time.
  */
 private int fxCursor;
 private boolean fadingOut;
 /**
  * Sentinel meaning no server correction is pending.
  */
 private int syncTarget = Integer.MIN_VALUE;
 Phase phase = Phase.PLAYING;
 /**
  * ScreenFx.now() seconds at which the current phase began; CLOSING and RELEASED time their waits
  * from it.
  */
 private double phaseAt;
 private class_1109 music;
 /** Partial ticks for smooth entity interpolation, set around the render call. */
 float renderPartial;

 // effects this session actually touched, undone on finish
 private boolean setTint, setVignette, setFov, setHud, setText, setLids, setBlur, setSway;

 /**
  * Free camera and looping are forced off outside previews, and a null role becomes "".
  */
 private ClientSession(int id, boolean preview, boolean free, boolean loop, String role, boolean watch, CineDef def, Timeline tl) {
  this.id = id; this.preview = preview;
  this.free = preview && free; this.loop = preview && loop;
  this.role = role == null ? "" : role; this.watch = watch;
  this.def = def; this.tl = tl;
 }

 static ClientSession fromJson(String json) {
  StartData d = StartData.parse(json);
  Timeline tl = d.compile();
  ClientSession s = new ClientSession(d.session, d.preview, d.free, d.loop, d.role, d.watch, d.def, tl);
  s.actorEid.putAll(d.actorEid);
  s.actorNames.putAll(d.actorNames);
  s.pokeEid.putAll(d.pokeEid);
  s.pokeSpecies.putAll(d.pokeSpecies);
  s.emoteWires.putAll(d.emotes);
  s.ticks = d.tick;
  // A preview may start at step d.from: with stepStart[2] = 3.5 s, ticks becomes 70 at 20 ticks
  // per second. A from of 0 or out of range keeps the server's tick.
  if (d.preview && d.from > 0 && d.from < tl.stepStart.length) {
   s.ticks = (int) Math.round(tl.stepStart[d.from] * 20.0);
  }
  s.startTicks = s.ticks;
  return s;
 }

 // ---------- lifecycle ----------

 static void start(ClientSession s) {
  // The old session is cut off at once, without its closing fade.
  if (ACTIVE != null) ACTIVE.finish();
  ACTIVE = s;
  CineDef.Settings set = s.def.settings;
  if (set.bars && !s.free) ScreenFx.apply(fxw("bars", true), set);
  if (s.watch && set.fade_in > 0 && !s.free) {
   // The mask drops the alpha byte; the fallback colour is opaque black.
   ScreenFx.fadeColor = CineJson.color(set.fade_color, 0xFF000000) & 0xFFFFFF;
   ScreenFx.FADE.set(1);
   // A preview that starts partway through uses a short 0.4 s fade instead of the configured
   // fade_in.
   ScreenFx.FADE.go(0, s.preview && s.ticks > 0 ? 0.4 : set.fade_in, ScreenFx.now());
  }
  if (set.music != null && !set.music.isBlank()) {
   s.music = ScreenFx.playSound(set.music, set.music_volume, 1f);
  }
  // Ghosts exist only in previews and are placed at the starting time.
  if (s.preview) {
   s.ghosts = new Ghosts();
   s.ghosts.spawn(s, s.ticks / 20.0);
  }
  s.catchUpFx();
 }

 /** Fire lasting effects that our starting time already passed. */
 private void catchUpFx() {
  double t0 = ticks / 20.0;
  // Strictly earlier than t0, so an effect due exactly at the start is left to tick(), which fires
  // entries up to and including t.
  while (fxCursor < tl.fx.size() && tl.fx.get(fxCursor).t() < t0) {
   CineDef.FxDef f = tl.fx.get(fxCursor++).fx();
   // Skipped entries still advance the cursor. Only lasting effects are replayed; one-off ones
   // such as titles, sounds or fov changes would be stale.
   if (free || !watch || f.type == null) continue;
   if (f.type.equals("bars") || f.type.equals("tint") || f.type.equals("vignette")
    || f.type.equals("hud") || f.type.equals("eyes") || f.type.equals("blur")
    || f.type.equals("sway")) applyFx(f);
  }
 }

 /** Loop of the preview: everything snaps back against black. */
 private void restart() {
  ticks = startTicks;
  fxCursor = 0;
  fadingOut = false;
  camera.reset();
  director.reset();
  // Effects from the previous pass are eased out before catchUpFx reapplies the lasting ones from
  // startTicks.
  undoFx(0.2);
  if (!free && def.settings.fade_in > 0 && watch) {
   ScreenFx.fadeColor = CineJson.color(def.settings.fade_color, 0xFF000000) & 0xFFFFFF;
   ScreenFx.FADE.set(1);
   ScreenFx.FADE.go(0, 0.4, ScreenFx.now());
  } else if (!free && ScreenFx.FADE.at(ScreenFx.now()) > 0) {
   ScreenFx.FADE.go(0, 0.3, ScreenFx.now());
  }
  catchUpFx();
  if (ghosts != null) ghosts.reset(this, ticks / 20.0);
 }

 /** End softly: fade to black where allowed, then hand back. */
 void stop(String reason) {
  // Runs once: a session already closing or released ignores further stop calls.
  if (phase != Phase.PLAYING) return;
  phase = Phase.CLOSING;
  phaseAt = ScreenFx.now();
  // Fades to black over 0.18 s unless the screen is nearly black already; previews never fade
  // here.
  if (ScreenFx.FADE.at(phaseAt) < 0.9 && !preview) ScreenFx.FADE.go(1, 0.18, phaseAt);
 }

 /** Immediate cleanup. */
 void finish() {
  if (music != null) {
   class_310.method_1551().method_1483().method_4870(music);
   music = null;
  }
  if (ghosts != null) { ghosts.remove(); ghosts = null; }
  // Only clears ACTIVE if it still points here, so a newer session is not dropped.
  if (ACTIVE == this) ACTIVE = null;
  ScreenFx.BARS.go(0, 0.3, ScreenFx.now());
  if (ScreenFx.FADE.at(ScreenFx.now()) > 0) ScreenFx.FADE.go(0, 0.3, ScreenFx.now());
  undoFx(0.3);
 }

 // ---------- fx ----------

 void applyFx(CineDef.FxDef f) {
  // Each recognised type sets its flag so undoFx later reverts only what was touched; "clear"
  // resets every flag. Unknown types still go to ScreenFx.apply.
  String t = f.type == null ? "" : f.type;
  switch (t) {
   case "tint" -> setTint = true;
   case "vignette" -> setVignette = true;
   case "fov" -> setFov = true;
   case "hud" -> setHud = true;
   case "title", "caption" -> setText = true;
   case "eyes", "blink" -> setLids = true;
   case "blur" -> setBlur = true;
   case "sway" -> setSway = true;
   case "clear" -> { setTint = false; setVignette = false; setFov = false; setHud = false; setText = false; setLids = false; setBlur = false; setSway = false; }
   default -> {}
  }
  ScreenFx.apply(f, def.settings);
 }

 /**
  * Eases each touched effect to zero over the given seconds, clears all flags, and always stops
  * any shake.
  */
 void undoFx(double seconds) {
  double now = ScreenFx.now();
  if (setTint) ScreenFx.TINT.go(0, seconds, now);
  if (setVignette) ScreenFx.VIGNETTE_S.go(0, seconds, now);
  if (setFov) ScreenFx.fovTo(0, seconds, now);
  if (setHud) ScreenFx.hudHiddenFx = false;
  if (setText) ScreenFx.clearText();
  if (setLids) { ScreenFx.LIDS.go(0, seconds, now); ScreenFx.blinkStart = -10; }
  if (setBlur) ScreenFx.BLUR.go(0, seconds, now);
  if (setSway) ScreenFx.SWAY.go(0, seconds, now);
  setSway = setBlur = setLids = setText = setHud = setFov = setVignette = setTint = false;
  ScreenFx.stopShake();
 }

 // ---------- network ticks ----------

 /** The server corrected us. Target arrives; the next client tick eases. */
 void sync(int serverTick) { syncTarget = serverTick; }

 void tick(class_310 mc) {
  double now = ScreenFx.now();
  if (phase == Phase.CLOSING) {
   // Release waits until the fade is at least 0.9 black, immediately for previews, or 0.35 s after
   // CLOSING began.
   boolean black = ScreenFx.FADE.at(now) >= 0.9 || preview;
   if (black || now - phaseAt > 0.35) { // release once black, or after a short wait anyway
    phase = Phase.RELEASED; phaseAt = now;
    ScreenFx.FADE.go(0, 0.7, now);
    // Bars retract over bars_time but never faster than 0.3 s.
    ScreenFx.BARS.go(0, Math.max(0.3, def.settings.bars_time), now);
    undoFx(0.7);
    if (music != null && mc != null) { mc.method_1483().method_4870(music); music = null; }
    if (ghosts != null) { ghosts.remove(); ghosts = null; }
   }
   return;
  }
  if (phase == Phase.RELEASED) {
   // ACTIVE stays set until the bars have had time to slide away, at least 0.8 s.
   if (now - phaseAt > Math.max(0.8, def.settings.bars_time + 0.1) && ACTIVE == this) ACTIVE = null;
   return;
  }

  int adv = 1;
  if (syncTarget != Integer.MIN_VALUE) {
   // drift is server tick minus client tick. With drift 4 the clock advances 2 this tick, with -3
   // it holds, and with 10 it jumps to the server tick without advancing. Drift within ±1 keeps
   // the normal step of 1. Each correction is used once.
   int drift = syncTarget - ticks;
   if (Math.abs(drift) > 6) { ticks = syncTarget; adv = 0; } // too far off: jump
   else if (drift >= 2) adv = 2;        // behind: catch up
   else if (drift <= -2) adv = 0;       // ahead: pause
   syncTarget = Integer.MIN_VALUE;
  }
  ticks += adv;
  double t = ticks / 20.0;

  // instant effects as they come due; the free camera shows them as text
  while (fxCursor < tl.fx.size() && tl.fx.get(fxCursor).t() <= t + 1e-9) {
   CineDef.FxDef f = tl.fx.get(fxCursor++).fx();
   if (free) {
    lastFx = fxLabel(f); lastFxAt = ScreenFx.now();
    // only text and sound play in the free camera
    if ("title".equals(f.type) || "caption".equals(f.type) || "sound".equals(f.type)) ScreenFx.apply(f, def.settings);
   } else if (watch || "sound".equals(f.type)) applyFx(f);
  }

  // curtain before the exit
  double fo = def.settings.fade_out;
  // The fade starts at total minus fade_out, e.g. 10.5 s when total is 12 and fade_out is 1.5.
  // fadingOut keeps it from restarting every tick.
  if (!free && !fadingOut && watch && fo > 0 && t >= tl.total - fo) {
   fadingOut = true;
   ScreenFx.fadeColor = CineJson.color(def.settings.fade_color, 0xFF000000) & 0xFFFFFF;
   ScreenFx.FADE.go(1, fo, now);
  }

  if (ghosts != null) ghosts.tick(this, t);
  // A preview ends one tick past its total length, then loops or stops.
  if (preview && t >= tl.total + 0.05) {
   if (loop) restart(); else stop("preview done");
  }
  // server went quiet: do not trap the player
  if (!preview && t > tl.total + 4.0) stop("no answer from the server");
 }

 // ---------- targets ----------

 /** Interpolated session time in seconds. */
 double time(float partial) { return Math.max(0, (ticks - 1 + partial) / 20.0); }
 double tickTime() { return ticks / 20.0; }

 /**
  * CLOSING still counts as playing, so locks and camera hold during the fade to black.
  */
 boolean playing() { return phase == Phase.PLAYING || phase == Phase.CLOSING; }
 boolean cameraActive() { return playing() && watch && !free; }
 /**
  * Previews and actors are always input-locked; the audience only when audience_lock is set. Key
  * and look locks use lock_input for actors instead.
  */
 boolean inputLocked() { return playing() && !free && (preview || !role.isEmpty() || def.settings.audience_lock); }
 boolean keysLocked() { return playing() && !free && (preview || (!role.isEmpty() ? def.settings.lock_input : def.settings.audience_lock)); }
 boolean lookLocked() { return playing() && !free && (preview || (!role.isEmpty() ? def.settings.lock_input : def.settings.audience_lock)); }
 boolean lockPerspective() { return playing() && watch && !free; }
 /**
  * Unlike the checks above, this reads the phase directly: the HUD stays hidden while closing and
  * returns only on RELEASED.
  */
 boolean hidesHud() { return def.settings.hide_hud && watch && phase != Phase.RELEASED && !free; }
 boolean hidesNames() { return def.settings.hide_names && playing() && watch && !free; }
 /** This player has a role in a live, still playing session. */
 boolean drivesLocal() { return !preview && !role.isEmpty() && phase == Phase.PLAYING; }

 /** Resolve a key to a live entity this client knows about. */
 class_1297 entity(String key) {
  class_310 mc = class_310.method_1551();
  if (mc == null || mc.field_1687 == null || key == null) return null;
  // A "pokemon:" prefix searches only Pokémon ids; "actor:" is stripped, and a plain key tries
  // actors first, then Pokémon.
  String k = key.toLowerCase(Locale.ROOT);
  Integer id;
  if (k.startsWith("pokemon:")) id = pokeEid.get(k.substring(8));
  else {
   if (k.startsWith("actor:")) k = k.substring(6);
   id = actorEid.get(k);
   if (id == null) id = pokeEid.get(k); // a plain name may also be a Pokémon
  }
  if (id == null) {
   // an unmapped key naming our own role is the local player
   if (!preview && k.equals(role) && mc.field_1724 != null) return mc.field_1724;
   return null;
  }
  // The local player is returned directly when the id is its own; every other id is looked up in
  // the world.
  if (mc.field_1724 != null && mc.field_1724.method_5628() == id) return mc.field_1724;
  return mc.field_1687.method_8469(id);
 }

 @Override public double[] get(String key, double t) {
  // live entity position when known, the planned one otherwise
  double[] planned = tl.targetPos(key, t);
  class_1297 e = entity(key);
  if (e == null) return planned;
  class_243 p = e.method_30950(renderPartial);
  double yaw = planned != null ? planned[3] : e.method_43078();
  double eye = e.method_5751();
  // too far from the plan: trust the plan
  if (planned != null && Math.abs(p.field_1352 - planned[0]) + Math.abs(p.field_1350 - planned[2]) > 24.0) {
   return planned;
  }
  return new double[]{p.field_1352, p.field_1351, p.field_1350, yaw, eye};
 }

 @Override public double[] look(String key, double t) {
  class_1297 e = entity(key);
  // Values read from a live entity at renderPartial win over the timeline's planned look.
  if (e != null) return new double[]{e.method_5705(renderPartial), e.method_5695(renderPartial)};
  return tl.look(key, t);
 }

 // ---------- on-screen help ----------

 /** One discreet line at the bottom: skip / stop, or the director panel in the free camera. */
 void renderHint(class_332 g, class_327 f, int w, int h, int barH) {
  if (phase != Phase.PLAYING) return;
  if (free) { renderDirectorPanel(g, f); return; }
  String text = null;
  if (preview) {
   // stepAt may return a negative value; it is clamped so the hint shows at least step 1.
   int step = Math.max(0, tl.stepAt(ticks / 20.0));
   text = String.format(Locale.ROOT,
    "\u00a77Preview \u00a7f%s \u00a77\u00b7 step %d/%d \u00b7 %.1fs \u00b7 \u00a7f%s \u00a77to stop",
    def.name, step + 1, def.steps.size(), ticks / 20.0, Keys.SKIP.method_16007().getString());
  } else if (def.settings.skippable) {
   text = "\u00a77" + Keys.SKIP.method_16007().getString() + " to skip";
  }
  if (text == null) return;
  // inside the black bar when there is one, hovering above otherwise
  int rowTop = h - Math.max(barH, 12);
  int inset = barH > 12 ? (barH - f.field_2000) / 2 : -10;
  int y = rowTop + inset;
  // Right-aligned 8 px from the screen edge.
  g.method_51433(f, text, w - f.method_1727(text) - 8, y, 0xCC_FFFFFF, true);
 }

 private static String fxLabel(CineDef.FxDef f) {
  StringBuilder sb = new StringBuilder(f.type == null ? "?" : f.type);
  if (f.on != null) sb.append(f.on ? " on" : " off");
  if (f.value != null) sb.append(String.format(Locale.ROOT, " %.2f", f.value));
  if (f.time != null) sb.append(String.format(Locale.ROOT, " (%.1fs)", f.time));
  // Strips each & or § together with the character after it, so colour codes do not show in the
  // label.
  if (f.text != null) sb.append(" \"").append(f.text.replaceAll("[&\u00a7].", "")).append("\"");
  if (f.color != null) sb.append(" ").append(f.color);
  return sb.toString();
 }

 // ---------- director panel ----------

 private String cameraText(double t) {
  CameraTrack.Seg sg = tl.camera.segAt(t);
  if (sg == null) return "none";
  StringBuilder sb = new StringBuilder(sg.mode);
  // A first-person segment without its own target names the timeline's first actor.
  if (sg.firstPerson()) sb.append(sg.body ? " (with body)" : "").append(" \u00b7 eyes of ")
   .append(sg.target != null ? sg.target : tl.firstActor);
  else if (sg.tracksTarget() && sg.target != null) sb.append(" \u2192 ").append(sg.target);
  if (sg.fp.length > 0) sb.append(" \u00b7 ").append(sg.fp.length).append(" frames");
  CamPose pose = director.last();
  if (pose != null && pose.fov > 0) sb.append(String.format(Locale.ROOT, " \u00b7 fov %.0f", pose.fov));
  return sb.toString();
 }

 private void renderDirectorPanel(class_332 g, class_327 f) {
  double t = ticks / 20.0;
  int step = Math.max(0, tl.stepAt(t));
  CineDef.StepDef st = step < def.steps.size() ? def.steps.get(step) : null;
  String[] lines = {
   String.format(Locale.ROOT, "\u00a7b\u25b6 %s \u00a7f%s \u00a77\u00b7 step %d/%d%s \u00b7 \u00a7f%.1f\u00a77/%.1fs",
    loop ? "LOOP" : "PREVIEW", def.name, step + 1, def.steps.size(),
    st != null && st.name != null ? " \u00ab" + st.name + "\u00bb" : "", t, tl.total),
   "\u00a77camera: \u00a7f" + cameraText(t),
   (lastFx != null && ScreenFx.now() - lastFxAt < 2.5)
    ? "\u00a77effect: \u00a7e" + lastFx : "\u00a78effects show as text here",
   "\u00a78" + Keys.SKIP.method_16007().getString() + " or /animation preview stop"
  };
  int y = 6, max = 0;
  for (String l : lines) max = Math.max(max, f.method_1727(l));
  // The backdrop is sized to the widest line plus margins, with rows spaced at font height plus 2
  // px.
  g.method_25294(4, 4, 12 + max, 8 + lines.length * (f.field_2000 + 2), 0x88_000000);
  for (String l : lines) { g.method_51433(f, l, 8, y, 0xFFFFFFFF, true); y += f.field_2000 + 2; }
 }

 // ---------- skip ----------

 /** A preview stops locally; otherwise the server is asked to skip. */
 void requestSkip() {
  // Preview stops ignore skippable; live skips are asked of the server, and only when the channel
  // can send.
  if (preview) { stop("preview stopped"); return; } // rehearsal is local, always
  if (!def.settings.skippable) return;
  if (ClientPlayNetworking.canSend(CaNet.Skip.TYPE)) ClientPlayNetworking.send(new CaNet.Skip(id));
 }

 /**
  * Builds a bare effect with only type and on set, as used for the opening bars.
  */
 private static CineDef.FxDef fxw(String type, boolean on) {
  CineDef.FxDef f = new CineDef.FxDef();
  f.type = type; f.on = on;
  return f;
 }
}
