package com.ralverix.hubextend.emote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class EmoteAnimation {
	/**
	 * Modos de interpolación de un fotograma: {@link #LINEAR} traza una recta hasta el
	 * siguiente, {@link #CATMULLROM} una curva suave por los cuatro fotogramas vecinos y
	 * {@link #STEP} congela el valor hasta el siguiente fotograma.
	 */
	public static final int LINEAR = 0;
	public static final int CATMULLROM = 1;
	public static final int STEP = 2;

	/** Hueso raíz; nunca se asigna como padre de una pista. */
	public static final String ROOT_BONE = "root";

	/**
	 * Pista del <em>objeto de utilería</em>: se toma de cualquier hueso cuyo nombre empieza
	 * por {@code prop} ({@code prop}, {@code prop_<bloque>} o {@code prop_model_<modelo>}).
	 */
	public static final String PROP_BONE = "prop";

	public record Keyframe(float time, float x, float y, float z, int interp) {
	}

	/**
	 * Pistas de un hueso: rotación, posición y escala, con pivote ({@link #origin}) y
	 * padre ({@link #parent}) opcionales.
	 */
	public static final class Track {
		public final List<Keyframe> rotation = new ArrayList<>();
		public final List<Keyframe> position = new ArrayList<>();
		/** Curva de escala; viaja en el wire como canal {@code s}. */
		public final List<Keyframe> scale = new ArrayList<>();
		/** Pivote del hueso, o null. */
		public float[] origin;
		/** Hueso padre, o null si no tiene. */
		public String parent;

	}

	private final String name;
	private final float length;
	private final boolean loop;
	private final Map<String, Track> bones;
	/** Bloque del <em>objeto de utilería</em> ({@link #PROP_BONE}), o null. */
	private final String propBlock;
	/** Modelo del objeto de utilería, o null. */
	private String propModel;
	/** Poses por mano (ver {@link EmoteHands}); null si son las de defecto. */
	private EmoteHands hands;
	/** Marca de tiempos exactos; viaja en el wire como {@code x}. */
	private boolean exact;
	/**
	 * Si las pistas vienen en el formato anterior a Blockbench 5 y aún no se convirtieron
	 * con {@link #toBlockbench5()}.
	 */
	private boolean legacyKeyframes;
	/** Rotación estática de cada hueso en el modelo, usada por {@link #toBlockbench5()}. */
	private Map<String, float[]> staticRotations = Map.of();
	/** Wire serializado en caché; se invalida con cada cambio. */
	private String wireCache;

	public EmoteAnimation(String name, float length, boolean loop, Map<String, Track> bones) {
		this(name, length, loop, bones, null);
	}

	public EmoteAnimation(String name, float length, boolean loop, Map<String, Track> bones,
			String propBlock) {
		this.name = name;
		// The length is never below 0.05, even for zero or negative input or when read back from
		// the wire.
		this.length = Math.max(0.05f, length);
		this.loop = loop;
		this.bones = bones;
		this.propBlock = propBlock;
	}

	/** Bloque ligado al objeto de utilería, o null. */
	public String propBlock() {
		return propBlock;
	}

	/** Modelo del objeto de utilería, o null si no se indicó. */
	public String propModel() {
		return propModel;
	}

	/** Fija el modelo del objeto de utilería. */
	public EmoteAnimation withPropModel(String propModel) {
		this.wireCache = null;
		this.propModel = propModel;
		return this;
	}

	/** Poses por mano del emote, o null si son las de defecto. */
	public EmoteHands hands() {
		return hands;
	}

	/** Fija las poses por mano del emote (null o las de defecto = sin sección en el wire). */
	public EmoteAnimation withHands(EmoteHands hands) {
		this.wireCache = null;
		// The default pose is stored as null, so it adds no "hd" section to the wire.
		this.hands = hands != null && !hands.isDefault() ? hands : null;
		return this;
	}

	/** Si el emote usa tiempos exactos. */
	public boolean exact() {
		return exact;
	}

	public EmoteAnimation withExact(boolean exact) {
		this.wireCache = null;
		this.exact = exact;
		return this;
	}

	/** Si algún hueso es marcador de cámara. */
	public boolean hasCameraMarker() {
		for (String n : bones.keySet()) {
			if (EmoteBoneMapper.isCameraMarker(n)) return true;
		}
		return false;
	}

	/** Si algún hueso es marcador de tiempos exactos. */
	public boolean hasExactMarker() {
		for (String n : bones.keySet()) {
			if (EmoteBoneMapper.isExactMarker(n)) return true;
		}
		return false;
	}

	/**
	 * Heurística de modelo <em>espejado</em>: cuenta las extremidades {@code right_}/{@code left_}
	 * cuyo pivote queda en el lado contrario de X y las compara con las que no.
	 */
	public boolean looksMirrored() {
		int mirrored = 0;
		int normal = 0;
		for (Map.Entry<String, Track> e : bones.entrySet()) {
			float[] o = e.getValue().origin;
			// Pivots closer than 0.5 to the X axis are not counted, since their side is ambiguous.
			if (o == null || Math.abs(o[0]) < 0.5f) continue; // cerca del eje: no cuenta
			String n = e.getKey();
			boolean right = n.startsWith("right_"), left = n.startsWith("left_");
			if (!right && !left) continue;
			if (right && o[0] < 0) mirrored++;
			else if (left && o[0] > 0) mirrored++;
			else normal++;
		}
		// A tie, including zero limbs counted, is treated as not mirrored.
		return mirrored > normal;
	}

	/** Desespeja toda la geometría en X (origen y pistas). */
	public void mirrorX() {
		this.wireCache = null;
		for (Track track : bones.values()) {
			// A new array is assigned instead of negating in place. Origins from parseBbmodel are
			// shared between animations of the same file, and an in-place change would mirror all
			// of them.
			if (track.origin != null) track.origin = new float[] { -track.origin[0], track.origin[1], track.origin[2] };
			for (int i = 0; i < track.rotation.size(); i++) {
				Keyframe k = track.rotation.get(i);
				// Mirroring in X negates the Y and Z rotation angles and the X position. Scale is
				// left unchanged.
				track.rotation.set(i, new Keyframe(k.time(), k.x(), -k.y(), -k.z(), k.interp()));
			}
			for (int i = 0; i < track.position.size(); i++) {
				Keyframe k = track.position.get(i);
				track.position.set(i, new Keyframe(k.time(), -k.x(), k.y(), k.z(), k.interp()));
			}
		}
	}

	/** Si las pistas siguen en el formato anterior a Blockbench 5. */
	public boolean legacyKeyframes() {
		return legacyKeyframes;
	}

	/**
	 * Convierte las pistas del formato viejo: la rotación X/Y se refleja sobre la rotación
	 * estática del hueso ({@code 2·base − valor}) y la posición X se niega. No hace nada si
	 * ya están convertidas.
	 */
	public void toBlockbench5() {
		this.wireCache = null;
		if (!legacyKeyframes) return;
		for (Map.Entry<String, Track> entry : bones.entrySet()) {
			Track track = entry.getValue();
			// Without a static rotation the base is 0, so X and Y are simply negated: 30 becomes
			// −30.
			float[] base = staticRotations.getOrDefault(entry.getKey(), new float[] { 0f, 0f, 0f });
			for (int i = 0; i < track.rotation.size(); i++) {
				Keyframe k = track.rotation.get(i);
				track.rotation.set(i, new Keyframe(k.time(),
						2 * base[0] - k.x(),
						2 * base[1] - k.y(),
						k.z(), k.interp()));
			}
			for (int i = 0; i < track.position.size(); i++) {
				Keyframe k = track.position.get(i);
				track.position.set(i, new Keyframe(k.time(), -k.x(), k.y(), k.z(), k.interp()));
			}
		}
		// Clearing the flag makes a second call do nothing, because the reflection is not its own
		// inverse once a base is involved.
		this.legacyKeyframes = false;
	}

	public String name() {
		return name;
	}

	public float length() {
		return length;
	}

	public boolean loop() {
		return loop;
	}

	public Map<String, Track> bones() {
		return bones;
	}

	public Track track(String bone) {
		return bones.get(bone);
	}

	/** Muestreo de un canal con el bucle de esta animación. */
	public boolean sampleChannel(List<Keyframe> frames, float time, float[] out) {
		return sample(frames, time, out, loop);
	}

	/**
	 * Muestrea un canal en un instante: fuera de rango toma el extremo; entre fotogramas
	 * interpola según el modo del tramo. En bucle, los vecinos de Catmull-Rom se toman del
	 * otro extremo del canal.
	 */
	static boolean sample(List<Keyframe> frames, float time, float[] out, boolean loop) {
		if (frames.isEmpty()) return false;
		Keyframe first = frames.get(0), last = frames.get(frames.size() - 1);
		if (frames.size() == 1 || time <= first.time()) {
			out[0] = first.x(); out[1] = first.y(); out[2] = first.z();
			return true;
		}
		if (time >= last.time()) {
			out[0] = last.x(); out[1] = last.y(); out[2] = last.z();
			return true;
		}
		int i = 0;
		while (i + 2 < frames.size() && frames.get(i + 1).time() <= time) i++;
		Keyframe k1 = frames.get(i), k2 = frames.get(i + 1);
		float span = k2.time() - k1.time();
		// Two frames with the same time give a zero span; t is then 0, which avoids a division by
		// zero and yields the earlier frame's value.
		float t = span <= 0 ? 0 : (time - k1.time()) / span;
		// STEP holds the value of the frame that opens the segment until the next one. Only k1's
		// mode counts here, not k2's.
		if (k1.interp() == STEP) {
			out[0] = k1.x(); out[1] = k1.y(); out[2] = k1.z();
			return true;
		}
		// One Catmull-Rom end is enough to curve the whole segment.
		boolean catmullRom = k1.interp() == CATMULLROM || k2.interp() == CATMULLROM;
		// Outer neighbours: when looping with three or more frames they wrap to the second-to-last
		// and the second frame, skipping the end frames themselves. Otherwise the end frame is
		// repeated, which flattens the curve at that edge.
		Keyframe k0 = i > 0 ? frames.get(i - 1)
				: (loop && frames.size() > 2 ? frames.get(frames.size() - 2) : k1);
		Keyframe k3 = i + 2 < frames.size() ? frames.get(i + 2)
				: (loop && frames.size() > 2 ? frames.get(1) : k2);
		out[0] = interp(catmullRom, k0.x(), k1.x(), k2.x(), k3.x(), t);
		out[1] = interp(catmullRom, k0.y(), k1.y(), k2.y(), k3.y(), t);
		out[2] = interp(catmullRom, k0.z(), k1.z(), k2.z(), k3.z(), t);
		return true;
	}

	private static float interp(boolean catmullRom, float p0, float p1, float p2, float p3, float t) {
		// Catmull-Rom passes through p1 at t = 0 and through p2 at t = 1; p0 and p3 only shape the
		// tangents. With all four equal to 5, every t gives 5.
		if (!catmullRom) return p1 + (p2 - p1) * t;
		float t2 = t * t, t3 = t2 * t;
		return 0.5f * (2 * p1 + (-p0 + p2) * t
				+ (2 * p0 - 5 * p1 + 4 * p2 - p3) * t2
				+ (-p0 + 3 * p1 - 3 * p2 + p3) * t3);
	}

	// -------- serialización --------

	public String toWire() {
		// The cache is cleared only by the with* methods, mirrorX and toBlockbench5.
		if (wireCache != null) return wireCache;
		JsonObject out = new JsonObject();
		out.addProperty("n", name);
		out.addProperty("l", length);
		out.addProperty("o", loop);
		if (propBlock != null) out.addProperty("pb", propBlock);
		if (propModel != null) out.addProperty("pm", propModel);
		if (hands != null) out.add("hd", hands.toWire());
		if (exact) out.addProperty("x", true);
		JsonObject bonesObj = new JsonObject();
		for (Map.Entry<String, Track> entry : bones.entrySet()) {
			JsonObject t = new JsonObject();
			if (!entry.getValue().rotation.isEmpty()) {
				t.add("r", framesToJson(entry.getValue().rotation));
			}
			if (!entry.getValue().position.isEmpty()) {
				t.add("p", framesToJson(entry.getValue().position));
			}
			if (!entry.getValue().scale.isEmpty()) {
				t.add("s", framesToJson(entry.getValue().scale));
			}
			if (entry.getValue().origin != null) {
				JsonArray o = new JsonArray();
				o.add(entry.getValue().origin[0]); o.add(entry.getValue().origin[1]);
				o.add(entry.getValue().origin[2]);
				t.add("og", o);
			}
			if (entry.getValue().parent != null) t.addProperty("pr", entry.getValue().parent);
			bonesObj.add(entry.getKey(), t);
		}
		out.add("b", bonesObj);
		wireCache = out.toString();
		return wireCache;
	}

	private static float round(float v, float scale) {
		float r = Math.round(v * scale) / scale;
		// Rounding can give −0, for example −0.0004 at 1000; it is written as 0.
		return r == 0 ? 0 : r; // -0 → 0
	}

	private static JsonArray framesToJson(List<Keyframe> frames) {
		JsonArray out = new JsonArray();
		for (Keyframe k : frames) {
			JsonArray f = new JsonArray();
			// Times keep four decimals and values three: 1.23456 becomes 1.2346 as a time and
			// 1.235 as a value.
			f.add(round(k.time(), 10000f)); f.add(round(k.x(), 1000f));
			f.add(round(k.y(), 1000f)); f.add(round(k.z(), 1000f));
			f.add(k.interp());
			out.add(f);
		}
		return out;
	}

	/** Importación desde el wire. */
	public static EmoteAnimation fromWire(String raw) {
		// Fields n, l and o are required. A frame needs five elements, and only the fields written
		// by toWire are restored; legacyKeyframes stays false.
		JsonObject in = JsonParser.parseString(raw).getAsJsonObject();
		Map<String, Track> bones = new LinkedHashMap<>();
		JsonObject bonesObj = in.getAsJsonObject("b");
		if (bonesObj != null) {
			for (String key : bonesObj.keySet()) {
				JsonObject t = bonesObj.getAsJsonObject(key);
				Track track = new Track();
				readFrames(t.getAsJsonArray("r"), track.rotation);
				readFrames(t.getAsJsonArray("p"), track.position);
				// Canal "s" (escala): puede faltar (readFrames tolera null → curva vacía).
				readFrames(t.getAsJsonArray("s"), track.scale);
				if (t.has("og")) {
					JsonArray o = t.getAsJsonArray("og");
					track.origin = new float[] { o.get(0).getAsFloat(), o.get(1).getAsFloat(), o.get(2).getAsFloat() };
				}
				if (t.has("pr")) track.parent = t.get("pr").getAsString();
				bones.put(key, track);
			}
		}
		EmoteAnimation animation = new EmoteAnimation(
				in.get("n").getAsString(), in.get("l").getAsFloat(), in.get("o").getAsBoolean(), bones,
				in.has("pb") ? in.get("pb").getAsString() : null);
		if (in.has("pm")) animation.withPropModel(in.get("pm").getAsString());
		// "hd" is read only when it is an object, and "x" only when it is a primitive.
		if (in.has("hd") && in.get("hd").isJsonObject()) {
			animation.withHands(EmoteHands.fromWire(in.getAsJsonObject("hd")));
		}
		if (in.has("x") && in.get("x").isJsonPrimitive()) animation.withExact(in.get("x").getAsBoolean());
		return animation;
	}

	private static void readFrames(JsonArray in, List<Keyframe> into) {
		if (in == null) return;
		for (var e : in) {
			JsonArray f = e.getAsJsonArray();
			into.add(new Keyframe(f.get(0).getAsFloat(), f.get(1).getAsFloat(),
					f.get(2).getAsFloat(), f.get(3).getAsFloat(), f.get(4).getAsInt()));
		}
	}

	// -------- importación .bbmodel --------

	public static List<EmoteAnimation> parseBbmodel(JsonObject root) {
		return parseBbmodel(root, Map.of());
	}

	/** Importación con un mapa de renombres: nombre normalizado → hueso del rig. */
	public static List<EmoteAnimation> parseBbmodel(JsonObject root, Map<String, String> rename) {
		List<EmoteAnimation> parsed = new ArrayList<>();
		JsonArray anims = root.getAsJsonArray("animations");
		if (anims == null) return parsed;

		// Pivotes del esqueleto (outliner): jerarquía y origen de cada hueso.
		Map<String, float[]> boneOrigins = new LinkedHashMap<>();
		Map<String, String> boneParents = new LinkedHashMap<>();
		// Rotación estática de cada grupo en el modelo.
		Map<String, float[]> boneStatic = new LinkedHashMap<>();
		walkHierarchy(root, boneOrigins, boneParents, boneStatic, rename);
		boolean legacyFormat = formatBefore5(root);

		for (var a : anims) {
			JsonObject obj = a.getAsJsonObject();
			if (!obj.has("name") || !obj.has("animators")) continue;

			String name = obj.get("name").getAsString().toLowerCase(Locale.ROOT);
			float length = obj.has("length") ? obj.get("length").getAsFloat() : 1f;
			boolean loop = obj.has("loop") && "loop".equals(obj.get("loop").getAsString());

			Map<String, Track> bones = new LinkedHashMap<>();
			String propBlock = null;
			String propModel = null;
			String propSource = null;
			JsonObject animators = obj.getAsJsonObject("animators");
			for (String id : animators.keySet()) {
				var ae = animators.get(id);
				if (!ae.isJsonObject()) continue;
				JsonObject animator = ae.getAsJsonObject();
				if (!animator.has("name") || !animator.has("keyframes")) continue;

				String rawBone = animator.get("name").getAsString().toLowerCase(Locale.ROOT);
				String bone = applyRename(normalizeBone(rawBone), rename);
				// Objeto de utilería: el nombre del hueso declara el bloque (prop_<bloque>)
				// o el modelo (prop_model_<modelo>).
				if (bone.startsWith(EmoteAnimation.PROP_BONE)) {
					// prop_model_ is checked first. In prop_<block>, only the first dot becomes a
					// colon: prop_minecraft.stone becomes minecraft:stone.
					if (bone.startsWith("prop_model_") && bone.length() > "prop_model_".length()) {
						propModel = bone.substring("prop_model_".length());
					} else if (bone.startsWith("prop_") && bone.length() > EmoteAnimation.PROP_BONE.length() + 1) {
						propBlock = bone.substring(EmoteAnimation.PROP_BONE.length() + 1).replaceFirst("\\.", ":");
					} else if (propBlock == null) {
						propBlock = "minecraft:smooth_stone";
					}
					// Every prop variant ends up in the single "prop" track.
					if (propSource == null) propSource = bone;
					bone = EmoteAnimation.PROP_BONE;
				}
				Track track = bones.computeIfAbsent(bone, b -> new Track());
				// A renamed bone whose target already has frames is skipped so two sources are not
				// interleaved. Bones whose name did not change are merged.
				if (!bone.equals(rawBone) && (!track.rotation.isEmpty() || !track.position.isEmpty() || !track.scale.isEmpty())) {
					EmoteRegistry.LOGGER.warn("[HubExtend] '{}': el hueso '{}' sería '{}', que ya existe; se ignora para no mezclar dos pistas.",
							name, rawBone, bone);
					continue;
				}
				for (var ke : animator.getAsJsonArray("keyframes")) {
					JsonObject kf = ke.getAsJsonObject();
					String channel = kf.has("channel") ? kf.get("channel").getAsString() : "";
					List<Keyframe> target;
					if ("rotation".equals(channel)) {
						target = track.rotation;
					} else if ("position".equals(channel)) {
						target = track.position;
					} else if ("scale".equals(channel)) {
						target = track.scale;
					} else {
						continue;
					}
					JsonArray dataPoints = kf.getAsJsonArray("data_points");
					if (dataPoints == null || dataPoints.isEmpty()) continue;
					// Only the first data point of a keyframe is read.
					JsonObject point = dataPoints.get(0).getAsJsonObject();
					String interpName = kf.has("interpolation") ? kf.get("interpolation").getAsString() : "linear";
					int interp = switch (interpName) {
						case "catmullrom" -> CATMULLROM;
						case "step" -> STEP;
						default -> LINEAR; // cualquier otro modo → línea recta
					};
					target.add(new Keyframe(
							kf.has("time") ? kf.get("time").getAsFloat() : 0f,
							parseValue(point.get("x")), parseValue(point.get("y")), parseValue(point.get("z")),
							interp));
				}
			}
			bones.values().forEach(t -> {
				// Sorting is required by sample. The sort is stable, so frames with equal times
				// keep their file order.
				t.rotation.sort(Comparator.comparingDouble(Keyframe::time));
				t.position.sort(Comparator.comparingDouble(Keyframe::time));
				t.scale.sort(Comparator.comparingDouble(Keyframe::time));
			});
			// Empty tracks are dropped before static rotations are applied. A bone with only a
			// static rotation therefore comes back below with a single frame at time 0.
			bones.entrySet().removeIf(e -> e.getValue().rotation.isEmpty()
					&& e.getValue().position.isEmpty() && e.getValue().scale.isEmpty());
			// Rotación estática: se suma a la rotación del hueso o, si no tiene, se añade
			// como fotograma 0.
			for (Map.Entry<String, float[]> be : boneStatic.entrySet()) {
				float[] base = be.getValue();
				Track bt = bones.get(be.getKey());
				if (bt == null) { bt = new Track(); bones.put(be.getKey(), bt); }
				if (bt.rotation.isEmpty()) {
					bt.rotation.add(new Keyframe(0f, base[0], base[1], base[2], LINEAR));
				} else {
					for (int i = 0; i < bt.rotation.size(); i++) {
						Keyframe k = bt.rotation.get(i);
						bt.rotation.set(i, new Keyframe(k.time(),
								k.x() + base[0], k.y() + base[1], k.z() + base[2], k.interp()));
					}
				}
			}
			// Un único hijo animado con el mismo pivote que un hueso del rig pasa su
			// movimiento a ese hueso.
			foldSingleChildren(bones, boneOrigins, boneParents, name, loop);
			// Origen y padre de cada hueso; el padre sube hasta el primer ancestro con pista.
			for (Map.Entry<String, Track> ee : bones.entrySet()) {
				String skel = EmoteAnimation.PROP_BONE.equals(ee.getKey()) && propSource != null ? propSource : ee.getKey();
				// The same origin array is shared by every animation parsed from this file. Any
				// change to it must replace the array, not write into it.
				ee.getValue().origin = boneOrigins.get(skel);
				String p = boneParents.get(skel);
				// Climbs at most about eight levels above the direct parent. The root bone is
				// never set as parent, and neither is the bone itself.
				int g = 0; // tope de niveles que se suben
				while (p != null && !p.equals(EmoteAnimation.ROOT_BONE) && !bones.containsKey(p) && g++ < 8) {
					p = boneParents.get(p);
				}
				if (p != null && !p.equals(EmoteAnimation.ROOT_BONE) && !p.equals(ee.getKey())) {
					ee.getValue().parent = p;
				}
			}
			// Huesos estándar sin pista propia cuyo ancestro sí se anima: se añaden como
			// pista vacía (solo jerarquía) para no cortar la cadena.
			for (String std : List.of("head", "body", "right_arm", "left_arm", "right_leg", "left_leg")) {
				if (bones.containsKey(std) || !boneOrigins.containsKey(std)) continue;
				String p = boneParents.get(std);
				int g = 0;
				while (p != null && !p.equals(EmoteAnimation.ROOT_BONE) && !bones.containsKey(p) && g++ < 8) {
					p = boneParents.get(p);
				}
				if (p == null || p.equals(EmoteAnimation.ROOT_BONE) || !bones.containsKey(p)) continue;
				Track mid = new Track();
				mid.origin = boneOrigins.get(std);
				mid.parent = p;
				bones.put(std, mid);
			}
			if (!bones.isEmpty()) {
				EmoteAnimation emote = new EmoteAnimation(name, length, loop, bones,
						bones.containsKey(EmoteAnimation.PROP_BONE) && propModel == null ? propBlock : null);
				if (bones.containsKey(EmoteAnimation.PROP_BONE) && propModel != null) emote.withPropModel(propModel);
				emote.legacyKeyframes = legacyFormat;
				emote.staticRotations = boneStatic;
				parsed.add(emote);
			}
		}
		return parsed;
	}


	/**
	 * {@code true} si el {@code .bbmodel} es anterior a Blockbench 5 según la versión mayor de
	 * {@code meta.format_version}; sin versión o ilegible también se trata como anterior.
	 */
	static boolean formatBefore5(JsonObject root) {
		try {
			JsonObject meta = root.getAsJsonObject("meta");
			if (meta == null || !meta.has("format_version")) return true;
			String fv = meta.get("format_version").getAsString().trim();
			int dot = fv.indexOf('.');
			// "4.10" gives 4, so true; "5.0" gives false. A missing or unparsable version counts
			// as old.
			int major = Integer.parseInt(dot < 0 ? fv : fv.substring(0, dot));
			return major < 5;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Si un hueso del rig tiene un único hijo animado con el mismo pivote, compone el
	 * movimiento del hijo sobre el hueso y vacía las pistas del hijo.
	 */
	private static void foldSingleChildren(Map<String, Track> bones, Map<String, float[]> origins,
			Map<String, String> parents, String anim, boolean loop) {
		for (String bone : EmoteBoneMapper.SLOTS) {
			float[] po = origins.get(bone);
			if (po == null) continue;
			String onlyChild = null;
			for (var c : bones.entrySet()) {
				// Only children whose parent in the skeleton is this slot count, and only if their
				// pivot matches within 0.01 per axis.
				if (!bone.equals(parents.get(c.getKey()))) continue;
				if (!sameOrigin(origins.get(c.getKey()), po)) continue;
				Track ct = c.getValue();
				// A channel with a single frame counts as a static pose, not as movement.
				boolean moves = ct.rotation.size() > 1 || ct.position.size() > 1
						|| ct.scale.size() > 1;
				if (!moves) continue;
				// A second moving child cancels the fold for this slot.
				if (onlyChild != null) { onlyChild = null; break; } // más de uno: no se compone
				onlyChild = c.getKey();
			}
			if (onlyChild == null) continue;
			Track child = bones.get(onlyChild);
			Track dest = bones.computeIfAbsent(bone, k -> new Track());
			compose(dest, child, loop);
			// The child keeps its now-empty track, so it still gets an origin and a parent
			// afterwards.
			child.rotation.clear();
			child.position.clear();
			child.scale.clear();
			EmoteRegistry.LOGGER.info("[HubExtend] '{}': el movimiento de '{}' estaba en su hijo '{}' (mismo pivote): se compone sobre {}.",
					anim, bone, onlyChild, bone);
		}
	}

	/**
	 * Compone el movimiento de {@code child} sobre el de {@code dest}: si {@code dest} ya rota,
	 * rotación y posición se muestrean de forma adaptativa; la escala se multiplica.
	 */
	private static void compose(Track dest, Track child, boolean loop) {
		// When the parent does not rotate, the child's position needs no rotation and can be added
		// as is.
		if (dest.rotation.isEmpty()) {
			// El padre no rota: se copia la rotación del hijo y se suman las posiciones.
			if (!child.rotation.isEmpty()) dest.rotation.addAll(child.rotation);
			if (!child.position.isEmpty()) addChannel(dest.position, child.position, loop);
		} else {
			adaptiveCompose(dest, child, loop);
		}
		if (child.scale.isEmpty()) return;
		if (dest.scale.isEmpty()) {
			dest.scale.addAll(child.scale);
			return;
		}
		float[] p = new float[3];
		List<Keyframe> scale = new ArrayList<>();
		// The resulting scale keeps only the child's frame times. dest is sampled at each of them
		// and multiplied per axis.
		for (Keyframe k : child.scale) {
			if (sample(dest.scale, k.time(), p, loop)) {
				scale.add(new Keyframe(k.time(), k.x() * p[0], k.y() * p[1], k.z() * p[2],
						k.interp()));
			} else {
				scale.add(k);
			}
		}
		dest.scale.clear();
		dest.scale.addAll(scale);
	}

	/** Suma dos canales sobre la unión de sus tiempos de fotograma. */
	private static void addChannel(List<Keyframe> dst, List<Keyframe> src, boolean loop) {
		if (dst.isEmpty()) { dst.addAll(src); return; }
		// Frames are rebuilt over the union of both time sets. dst at 0 and 1 plus src at 0.5 give
		// frames at 0, 0.5 and 1, each with the sum of both samples.
		List<Float> ts = new ArrayList<>(knotTimes(dst, src));
		List<Keyframe> out = new ArrayList<>(ts.size());
		float[] a = new float[3], b = new float[3];
		for (float t : ts) {
			boolean ha = sample(dst, t, a, loop);
			boolean hb = sample(src, t, b, loop);
			out.add(new Keyframe(t,
					(ha ? a[0] : 0) + (hb ? b[0] : 0),
					(ha ? a[1] : 0) + (hb ? b[1] : 0),
					(ha ? a[2] : 0) + (hb ? b[2] : 0),
					mergedInterp(dst, src, t)));
		}
		dst.clear();
		dst.addAll(out);
	}

	/** Profundidad máxima de subdivisión. */
	private static final int MAX_SUBDIVISIONS = 5;

	/** Tolerancias de subdivisión: rotación en grados, posición en unidades del canal. */
	private static final float ROTATION_TOLERANCE = 1f, POSITION_TOLERANCE = 0.1f;

	private static void adaptiveCompose(Track parent, Track child, boolean loop) {
		// Scale times are not knots here; scale is handled separately in compose.
		List<Float> knots = new ArrayList<>(trackKnotTimes(parent, child));
		// With fewer than two knots the range 0..1 is sampled, so subdivision still has an
		// interval to work on.
		if (knots.size() < 2) knots = new ArrayList<>(List.of(0f, 1f));
		TreeMap<Float, float[]> samples = new TreeMap<>();
		for (float t : knots) samples.put(t, evaluate(parent, child, t, loop));
		for (int i = 0; i + 1 < knots.size(); i++) {
			float a = knots.get(i), b = knots.get(i + 1);
			subdivide(parent, child, loop, a, b, samples.get(a), samples.get(b), samples, 0);
		}
		List<Keyframe> rot = new ArrayList<>(samples.size());
		List<Keyframe> pos = new ArrayList<>(samples.size());
		boolean rotated = !parent.rotation.isEmpty() || !child.rotation.isEmpty();
		boolean moved = !parent.position.isEmpty() || !child.position.isEmpty();
		for (var e : samples.entrySet()) {
			float t = e.getKey();
			float[] v = e.getValue();
			if (rotated) {
				// The composed curve is made of linear segments, so Catmull-Rom is not kept. A
				// STEP on either side wins, so held poses stay held.
				int ri = interpAt(parent.rotation, t) == STEP || interpAt(child.rotation, t) == STEP ? STEP : LINEAR;
				rot.add(new Keyframe(t, v[0], v[1], v[2], ri));
			}
			if (moved) {
				int pi = interpAt(parent.position, t) == STEP || interpAt(child.position, t) == STEP ? STEP : LINEAR;
				pos.add(new Keyframe(t, v[3], v[4], v[5], pi));
			}
		}
		parent.rotation.clear();
		parent.rotation.addAll(rot);
		parent.position.clear();
		parent.position.addAll(pos);
	}

	/** Parte [t0,t1] solo donde el centro se aleja de la recta de los extremos. */
	private static void subdivide(Track parent, Track child, boolean loop,
			float t0, float t1, float[] v0, float[] v1, TreeMap<Float, float[]> out, int depth) {
		// At most five levels of splitting, which is up to 31 added midpoints between two knots.
		// Intervals narrower than 0.0001 are not split.
		if (depth >= MAX_SUBDIVISIONS || t1 - t0 < 1e-4f) return;
		float tm = (t0 + t1) * 0.5f;
		float[] vm = evaluate(parent, child, tm, loop);
		boolean split = false;
		for (int i = 0; i < 6; i++) {
			float straight = (v0[i] + v1[i]) * 0.5f;
			float tol = i < 3 ? ROTATION_TOLERANCE : POSITION_TOLERANCE;
			// A split happens as soon as one component strays from the straight line: more than 1
			// degree for rotation, or more than 0.1 for position.
			if (Math.abs(vm[i] - straight) > tol) { split = true; break; }
		}
		if (!split) return;
		out.put(tm, vm);
		subdivide(parent, child, loop, t0, tm, v0, vm, out, depth + 1);
		subdivide(parent, child, loop, tm, t1, vm, v1, out, depth + 1);
	}

	/**
	 * Rotación compuesta (cuaternión, ajustada con rewind) y posición del hijo girada por
	 * el padre en un instante. [0-2] rot, [3-5] pos.
	 */
	private static float[] evaluate(Track parent, Track child, float time, boolean loop) {
		float[] pr = new float[3], cr = new float[3], pp = new float[3], cp = new float[3];
		boolean hasPr = sample(parent.rotation, time, pr, loop);
		boolean hasCr = sample(child.rotation, time, cr, loop);
		boolean hasPp = sample(parent.position, time, pp, loop);
		boolean hasCp = sample(child.position, time, cp, loop);

		Quaternionf qp = hasPr ? quaternionOf(pr) : new Quaternionf();
		Quaternionf qc = hasCr ? quaternionOf(cr) : new Quaternionf();
		// Referencia para rewind: suma de los ángulos declarados.
		float[] declared = {
			(hasPr ? pr[0] : 0) + (hasCr ? cr[0] : 0),
			(hasPr ? pr[1] : 0) + (hasCr ? cr[1] : 0),
			(hasPr ? pr[2] : 0) + (hasCr ? cr[2] : 0)
		};
		// The rotations are composed as parent · child. The result is then moved to the turn
		// closest to the sum of the declared angles.
		float[] rot = rewind(eulerOf(new Quaternionf(qp).mul(qc)), declared);
		// The child's offset is rotated by the parent's rotation before the parent's own position
		// is added.
		Vector3f cTrans = hasCp
				? qp.transform(new Vector3f(cp[0], cp[1], cp[2]))
				: new Vector3f();
		return new float[] { rot[0], rot[1], rot[2],
				(hasPp ? pp[0] : 0) + cTrans.x,
				(hasPp ? pp[1] : 0) + cTrans.y,
				(hasPp ? pp[2] : 0) + cTrans.z };
	}

	private static int interpAt(List<Keyframe> frames, float time) {
		if (frames.isEmpty()) return LINEAR;
		int i = 0;
		while (i + 1 < frames.size() && frames.get(i + 1).time() <= time) i++;
		return frames.get(i).interp();
	}

	private static TreeSet<Float> knotTimes(List<Keyframe> a, List<Keyframe> b) {
		TreeSet<Float> times = new TreeSet<>();
		for (Keyframe k : a) times.add(k.time());
		for (Keyframe k : b) times.add(k.time());
		return times;
	}

	private static TreeSet<Float> trackKnotTimes(Track a, Track b) {
		TreeSet<Float> times = new TreeSet<>();
		for (List<Keyframe> list : List.of(a.rotation, a.position, b.rotation, b.position)) {
			for (Keyframe k : list) times.add(k.time());
		}
		return times;
	}

	/** STEP manda; si no, el modo común o LINEAR. */
	private static int mergedInterp(List<Keyframe> a, List<Keyframe> b, float time) {
		int ia = interpAt(a, time), ib = interpAt(b, time);
		// STEP on either side wins. Otherwise LINEAR, unless both modes match.
		return ia == STEP || ib == STEP ? STEP : (ia == ib ? ia : LINEAR);
	}

	private static boolean isConstant(List<Keyframe> frames) {
		if (frames.size() <= 1) return true;
		Keyframe k0 = frames.get(0);
		for (Keyframe k : frames) {
			if (k.x() != k0.x() || k.y() != k0.y() || k.z() != k0.z()) return false;
		}
		return true;
	}

	private static float[] firstOrZero(List<Keyframe> frames) {
		if (frames.isEmpty()) return new float[] { 0, 0, 0 };
		Keyframe k = frames.get(0);
		return new float[] { k.x(), k.y(), k.z() };
	}

	/**
	 * Desplaza cada ángulo compuesto por vueltas enteras de 360° hacia la más cercana a la
	 * referencia, para que el euler no salte al cruzar ±180°.
	 */
	private static float[] rewind(float[] composed, float[] declared) {
		float[] out = new float[3];
		for (int i = 0; i < 3; i++) {
			// The angle is shifted by whole turns toward the reference. With composed −170 and
			// declared 190, turns = round(360/360) = 1, giving 190.
			float turns = Math.round((declared[i] - composed[i]) / 360f);
			out[i] = composed[i] + turns * 360f;
		}
		return out;
	}

	/** Euler (grados) → cuaternión, orden ZYX. */
	private static Quaternionf quaternionOf(float[] deg) {
		// JOML takes the angles in Z, Y, X order, so deg[2] goes first.
		return new Quaternionf().rotationZYX(
				(float) Math.toRadians(deg[2]), (float) Math.toRadians(deg[1]), (float) Math.toRadians(deg[0]));
	}

	/** Cuaternión → euler ZYX (grados). */
	private static float[] eulerOf(Quaternionf q) {
		return EulerZYX.degrees(q);
	}

	private static boolean sameOrigin(float[] a, float[] b) {
		// A null pivot on either side never matches.
		return a != null && b != null
				&& Math.abs(a[0] - b[0]) < 0.01f
				&& Math.abs(a[1] - b[1]) < 0.01f
				&& Math.abs(a[2] - b[2]) < 0.01f;
	}

	/**
	 * Pivotes del esqueleto desde el outliner de Blockbench: por cada grupo con nombre,
	 * origen, padre más cercano con nombre y rotación estática.
	 */
	private static void walkHierarchy(JsonObject root, Map<String, float[]> origins,
			Map<String, String> parents, Map<String, float[]> staticRotations, Map<String, String> rename) {
		// Grupos por uuid: los nodos del outliner pueden referirse a ellos solo por uuid.
		Map<String, JsonObject> groupsByUuid = new LinkedHashMap<>();
		if (root.has("groups") && root.get("groups").isJsonArray()) {
			for (var ge : root.getAsJsonArray("groups")) {
				if (ge.isJsonObject() && ge.getAsJsonObject().has("uuid")) {
					groupsByUuid.put(ge.getAsJsonObject().get("uuid").getAsString(), ge.getAsJsonObject());
				}
			}
		}
		JsonArray outliner = root.getAsJsonArray("outliner");
		if (outliner != null) walkNodes(outliner, null, groupsByUuid, origins, parents, staticRotations, rename);
	}

	/** Aplica un renombre manual; una sola indirección. */
	private static String applyRename(String bone, Map<String, String> rename) {
		if (rename == null || rename.isEmpty()) return bone;
		String mapped = rename.get(bone);
		return mapped == null ? bone : mapped;
	}

	/**
	 * Recorre el outliner en profundidad y registra cada grupo con nombre. Un nodo cuyo
	 * {@code uuid} está en {@code groupsByUuid} toma sus datos de ese grupo.
	 */
	private static void walkNodes(JsonArray nodes, String parent, Map<String, JsonObject> groupsByUuid,
			Map<String, float[]> origins, Map<String, String> parents, Map<String, float[]> staticRotations, Map<String, String> rename) {
		for (var ne : nodes) {
			// Non-object entries, such as plain uuid strings for elements, are skipped.
			if (!ne.isJsonObject()) continue;
			JsonObject ndo = ne.getAsJsonObject();
			JsonObject gdo = ndo;
			// Name, origin and rotation come from the group found by uuid, but children always
			// come from the outliner node.
			if (ndo.has("uuid") && groupsByUuid.containsKey(ndo.get("uuid").getAsString())) {
				gdo = groupsByUuid.get(ndo.get("uuid").getAsString());
			}
			String boneName = null;
			if (gdo.has("name")) {
				boneName = applyRename(normalizeBone(gdo.get("name").getAsString().toLowerCase(Locale.ROOT)), rename);
				float[] o = { 0, 0, 0 };
				try {
					JsonArray origin = gdo.getAsJsonArray("origin");
					if (origin != null && origin.size() >= 3) {
						o = new float[] { origin.get(0).getAsFloat(), origin.get(1).getAsFloat(), origin.get(2).getAsFloat() };
					}
				} catch (Exception ignored) {} // grupo sin origin válido → pivote en origen
				// If two groups resolve to the same name, the first one in depth-first order keeps
				// its origin, parent and static rotation.
				if (!origins.containsKey(boneName)) { // el primero gana
					origins.put(boneName, o);
					if (parent != null) parents.put(boneName, parent);
					// Rotación estática del grupo: solo se guarda si no es nula o si es un marcador.
					try {
						float[] base = { 0, 0, 0 };
						JsonArray rotation = gdo.getAsJsonArray("rotation");
						if (rotation != null && rotation.size() >= 3) {
							base = new float[] { rotation.get(0).getAsFloat(), rotation.get(1).getAsFloat(), rotation.get(2).getAsFloat() };
						}
						// A zero rotation is stored only for marker bones. Those then get a frame
						// 0 in parseBbmodel.
						if (base[0] != 0 || base[1] != 0 || base[2] != 0 || EmoteBoneMapper.isMarker(boneName)) {
							staticRotations.put(boneName, base);
						}
					} catch (Exception ignored) {} // sin rotation válida → se omite
				}
			}
			if (ndo.has("children") && ndo.get("children").isJsonArray()) {
				// A node without a name passes its own parent down, so its children attach to the
				// nearest named ancestor.
				walkNodes(ndo.getAsJsonArray("children"), boneName != null ? boneName : parent, groupsByUuid, origins, parents, staticRotations, rename);
			}
		}
	}

	/** Extrae el tipo de un nombre {@code limb[type=...]}; si no lo es, lo devuelve tal cual. */
	private static String normalizeBone(String name) {
		int i = name.indexOf("limb[type=");
		if (i >= 0) {
			int end = name.indexOf(']', i);
			// "limb[type= head ]" becomes "head".
			if (end > i) return name.substring(i + "limb[type=".length(), end).trim();
		}
		return name;
	}

	// -------- decodificación Bedrock (.animation.json) --------

	/**
	 * Decodifica un .animation.json de Bedrock sin renombres manuales. Los huesos que no se
	 * pueden mapear se añaden a {@code ignored}.
	 */
	public static List<EmoteAnimation> parseBedrock(JsonObject root, List<String> ignored) {
		return parseBedrock(root, Map.of(), ignored);
	}

	/** Misma decodificación con renombres manuales explícitos. */
	public static List<EmoteAnimation> parseBedrock(JsonObject root, Map<String, String> renames,
			List<String> ignored) {
		List<EmoteAnimation> parsed = new ArrayList<>();
		JsonObject animsObj = root.has("animations") && root.get("animations").isJsonObject()
				? root.getAsJsonObject("animations") : null;
		if (animsObj == null) return parsed;

		// Primera pasada: todos los huesos, para resolver los nombres sobre el modelo entero.
		LinkedHashSet<String> allBones = new LinkedHashSet<>();
		// Every bone name from every animation is collected first, so one name resolves the same
		// way in all of them.
		for (String rawAnim : animsObj.keySet()) {
			JsonElement ae = animsObj.get(rawAnim);
			if (!ae.isJsonObject()) continue;
			JsonObject bonesObj = ae.getAsJsonObject().getAsJsonObject("bones");
			if (bonesObj != null) allBones.addAll(bonesObj.keySet());
		}
		Map<String, String> rename = EmoteBoneMapper.resolveNames(allBones, renames).rename();

		for (String rawAnim : animsObj.keySet()) {
			JsonElement ae = animsObj.get(rawAnim);
			if (!ae.isJsonObject()) continue;
			JsonObject anim = ae.getAsJsonObject();
			String name = bedrockAnimationName(rawAnim);
			boolean loop = readBedrockLoop(anim.get("loop"));

			Map<String, Track> bones = new LinkedHashMap<>();
			String propBlock = null;
			String propModel = null;
			JsonObject bonesObj = anim.has("bones") && anim.get("bones").isJsonObject()
					? anim.getAsJsonObject("bones") : null;
			if (bonesObj != null) {
				for (String key : bonesObj.keySet()) {
					var be = bonesObj.get(key);
					if (!be.isJsonObject()) continue;
					String raw = normalizeBone(key.toLowerCase(Locale.ROOT));
					// Objeto de utilería por nombre de hueso.
					String bone;
					if (raw.startsWith(EmoteAnimation.PROP_BONE)) {
						if (raw.startsWith("prop_model_") && raw.length() > "prop_model_".length()) {
							propModel = raw.substring("prop_model_".length());
						} else if (raw.startsWith("prop_") && raw.length() > EmoteAnimation.PROP_BONE.length() + 1) {
							propBlock = raw.substring(EmoteAnimation.PROP_BONE.length() + 1).replaceFirst("\\.", ":");
						} else if (propBlock == null) {
							propBlock = "minecraft:smooth_stone";
						}
						bone = EmoteAnimation.PROP_BONE;
					} else if (raw.startsWith("fx_") || raw.equals(EmoteAnimation.ROOT_BONE)
							|| EmoteBoneMapper.SLOTS.contains(raw)) {
						// Slot, root and fx_ names keep their name. Any other name is dropped into
						// ignored if the resolver gives it no bone.
						bone = raw; // nombres propios del rig: sin renombre
					} else {
						bone = rename.get(raw);
					}
					if (bone == null) {
						// ignored holds each raw key only once.
						if (!ignored.contains(key)) ignored.add(key);
						continue;
					}
					JsonObject boneObj = be.getAsJsonObject();
					// Two keys that resolve to the same bone share one track; their frames are
					// appended and sorted together.
					Track track = bones.computeIfAbsent(bone, b -> new Track());
					readBedrockChannel(boneObj.get("rotation"), track.rotation);
					readBedrockChannel(boneObj.get("position"), track.position);
					readBedrockChannel(boneObj.get("scale"), track.scale);
				}
			}
			bones.values().forEach(t -> {
				t.rotation.sort(Comparator.comparingDouble(Keyframe::time));
				t.position.sort(Comparator.comparingDouble(Keyframe::time));
				t.scale.sort(Comparator.comparingDouble(Keyframe::time));
			});
			bones.entrySet().removeIf(e -> e.getValue().rotation.isEmpty()
					&& e.getValue().position.isEmpty() && e.getValue().scale.isEmpty());
			if (bones.isEmpty()) continue;

			// Longitud: animation_length del JSON, o el último fotograma.
			float length = 0;
			// animation_length may be an arithmetic string. A missing or non-positive value falls
			// back to the last frame time.
			if (anim.has("animation_length")) length = parseValue(anim.get("animation_length"));
			if (length <= 0) length = lastKeyframeTime(bones);

			EmoteAnimation emote = new EmoteAnimation(name, length, loop, bones,
					bones.containsKey(EmoteAnimation.PROP_BONE) && propModel == null ? propBlock : null);
			if (bones.containsKey(EmoteAnimation.PROP_BONE) && propModel != null) emote.withPropModel(propModel);
			// Bedrock siempre llega en el formato viejo (ver toBlockbench5).
			emote.legacyKeyframes = true;
			parsed.add(emote);
		}
		return parsed;
	}

	private static float lastKeyframeTime(Map<String, Track> bones) {
		float max = 0;
		for (Track t : bones.values()) {
			for (List<Keyframe> ch : List.of(t.rotation, t.position, t.scale)) {
				// Reads the last element, which relies on the channels being sorted.
				if (!ch.isEmpty()) max = Math.max(max, ch.get(ch.size() - 1).time());
			}
		}
		// With no frame after 0 the length becomes 1.
		return max <= 0 ? 1f : max;
	}

	private static boolean readBedrockLoop(JsonElement e) {
		if (e == null) return false;
		try {
			// A JSON true reads as "true". Any other string, or a non-primitive that cannot be
			// read, means no loop.
			String s = e.getAsString().trim().toLowerCase(Locale.ROOT);
			return "true".equals(s) || "loop".equals(s);
		} catch (Exception ignored) {
			return false;
		}
	}

	/**
	 * Canal Bedrock: vector ({@code [x,y,z]}), objeto con {@code pre}/{@code post}/{@code vector},
	 * o diccionario de tiempos. {@code lerp_mode}: catmullrom → CATMULLROM, step → STEP, el
	 * resto → LINEAR.
	 */
	private static void readBedrockChannel(JsonElement e, List<Keyframe> into) {
		if (e == null || e.isJsonNull()) return;
		if (e.isJsonArray()) {
			float[] v = readBedrockVector(e);
			// A bare vector is a constant: a single frame at time 0.
			if (v != null) into.add(new Keyframe(0f, v[0], v[1], v[2], LINEAR));
			return;
		}
		if (!e.isJsonObject()) return;
		JsonObject frames = e.getAsJsonObject();
		boolean hasDefault = frames.has("pre") || frames.has("post") || frames.has("vector");
		if (hasDefault) {
			// post takes priority over pre, and pre over vector.
			float[] v = readBedrockVector(frames.has("post") ? frames.get("post")
					: frames.has("pre") ? frames.get("pre") : frames.get("vector"));
			if (v != null) into.add(new Keyframe(0f, v[0], v[1], v[2], LINEAR));
			return;
		}
		for (String timeKey : frames.keySet()) {
			float time;
			try {
				// Keys that are not numbers are skipped.
				time = Float.parseFloat(timeKey.trim());
			} catch (Exception notTime) {
				continue;
			}
			JsonElement fe = frames.get(timeKey);
			int interp = LINEAR;
			float[] pre = null;
			float[] post = null;
			if (fe.isJsonArray()) {
				post = readBedrockVector(fe);
			} else if (fe.isJsonObject()) {
				JsonObject fo = fe.getAsJsonObject();
				if (fo.has("lerp_mode")) {
					try {
						String mode = fo.get("lerp_mode").getAsString().trim().toLowerCase(Locale.ROOT);
						if ("catmullrom".equals(mode)) interp = CATMULLROM;
						else if ("step".equals(mode)) interp = STEP;
					} catch (Exception ignored) {
					}
				}
				if (fo.has("pre")) pre = readBedrockVector(fo.get("pre"));
				if (fo.has("post")) post = readBedrockVector(fo.get("post"));
				if (post == null && fo.has("vector")) post = readBedrockVector(fo.get("vector"));
				// A frame with only pre uses it as its value.
				if (post == null) post = pre;
			}
			if (post == null) continue;
			if (pre != null && (pre[0] != post[0] || pre[1] != post[1] || pre[2] != post[2])) {
				// Salto pre→post: fotograma STEP con el valor pre y, justo después, el post.
				into.add(new Keyframe(time, pre[0], pre[1], pre[2], STEP));
				into.add(new Keyframe(time + 0.0001f, post[0], post[1], post[2], interp));
			} else {
				into.add(new Keyframe(time, post[0], post[1], post[2], interp));
			}
		}
	}

	private static float[] readBedrockVector(JsonElement e) {
		if (e == null || e.isJsonNull()) return null;
		if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			// Arrays with fewer than three elements give no vector. A missing x, y or z in an
			// object reads as 0.
			if (a.size() < 3) return null;
			return new float[] { parseValue(a.get(0)), parseValue(a.get(1)), parseValue(a.get(2)) };
		}
		if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("vector")) return readBedrockVector(o.get("vector"));
			if (o.has("x") || o.has("y") || o.has("z")) {
				return new float[] { parseValue(o.get("x")), parseValue(o.get("y")), parseValue(o.get("z")) };
			}
		}
		return null;
	}

	/**
	 * Nombre a partir del id Bedrock: sin prefijo {@code animation.} ni lo anterior al último
	 * punto, en minúscula y solo {@code [a-z0-9_-]}.
	 */
	private static String bedrockAnimationName(String rawId) {
		String n = rawId.toLowerCase(Locale.ROOT).trim();
		// "animation.player.wave" becomes "wave". "animation.my emote" becomes "my_emote". An
		// empty result becomes "emote".
		if (n.startsWith("animation.")) n = n.substring("animation.".length());
		int dot = n.lastIndexOf('.');
		if (dot >= 0 && dot + 1 < n.length()) n = n.substring(dot + 1);
		n = n.replaceAll("[^a-z0-9_-]", "_");
		return n.isEmpty() ? "emote" : n;
	}

	/** Lee un número del JSON; si viene como expresión ({@code "-70*(1/20)"}), la evalúa con {@code + - * /} y paréntesis. */
	private static float parseValue(JsonElement e) {
		if (e == null) return 0f;
		String raw;
		try {
			// Non-primitive values, including JSON null, throw in getAsString and read as 0.
			raw = e.getAsString().trim();
		} catch (Exception ignored) {
			return 0f;
		}
		if (raw.isEmpty()) return 0f;
		try {
			return Float.parseFloat(raw);
		} catch (NumberFormatException ignored) {
			// "-70*(1/20)" gives −3.5. Anything that cannot be evaluated, such as a name with
			// letters, reads as 0.
			Float v = evalArithmetic(raw);
			return v == null ? 0f : v;
		}
	}

	/**
	 * Evalúa una expresión aritmética simple: {@code + - * /}, paréntesis, signos unarios,
	 * dígitos y punto. {@code null} ante cualquier otro carácter, si está mal formada o si el
	 * resultado no es finito.
	 */
	static Float evalArithmetic(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean ok = Character.isDigit(c) || c == '.' || c == '+' || c == '-' || c == '*' || c == '/'
					|| c == '(' || c == ')' || c == ' ';
			// Letters make this return null, so forms like "1e3" only work through the
			// Float.parseFloat attempt in parseValue.
			if (!ok) return null;
		}
		try {
			Arithmetic p = new Arithmetic(s);
			float v = p.expression();
			// All input must be consumed: "2 3" returns null. Division by zero gives a non-finite
			// result and also returns null.
			return p.atEnd() && Float.isFinite(v) ? v : null;
		} catch (Exception ignored) {
			return null;
		}
	}

	/** Descenso recursivo: {@code expresión := término (('+'|'-') término)*}, {@code término := unario (('*'|'/') unario)*}. */
	private static final class Arithmetic {
		private final String s;
		private int i;

		Arithmetic(String s) {
			this.s = s;
		}

		boolean atEnd() {
			skip();
			return i >= s.length();
		}

		private void skip() {
			while (i < s.length() && s.charAt(i) == ' ') i++;
		}

		float expression() {
			float v = term();
			while (true) {
				skip();
				if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
					char op = s.charAt(i++);
					float r = term();
					v = op == '+' ? v + r : v - r;
				} else {
					return v;
				}
			}
		}

		private float term() {
			float v = unary();
			while (true) {
				skip();
				if (i < s.length() && (s.charAt(i) == '*' || s.charAt(i) == '/')) {
					char op = s.charAt(i++);
					float r = unary();
					v = op == '*' ? v * r : v / r;
				} else {
					return v;
				}
			}
		}

		private float unary() {
			skip();
			if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
				char op = s.charAt(i++);
				// The sign binds tighter than * and /, so "-2*3" is (−2)·3 = −6.
				float v = unary();
				return op == '-' ? -v : v;
			}
			return atom();
		}

		private float atom() {
			skip();
			if (i < s.length() && s.charAt(i) == '(') {
				i++;
				float v = expression();
				skip();
				// A missing closing parenthesis is tolerated: "(1+2" gives 3.
				if (i < s.length() && s.charAt(i) == ')') i++;
				return v;
			}
			int start = i;
			while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
			if (start == i) throw new NumberFormatException(s);
			// Several dots, as in "1.2.3", make parseFloat throw, which evalArithmetic turns into
			// null.
			return Float.parseFloat(s.substring(start, i));
		}
	}
}
