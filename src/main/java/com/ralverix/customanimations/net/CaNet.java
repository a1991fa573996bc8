package com.ralverix.customanimations.net;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * The CustomAnimations payloads, ids in the "customanimations" namespace. The server sends the
 * cinematic (Start), its clock (Sync), its end (Stop), actor bindings (Bind), one-shot screen
 * effects (Fx), the live editor state (Editor) and pose overrides (Pose); the client only asks to
 * skip (Skip).
 */
public final class CaNet {
    private CaNet() {
    }

    private static <T extends class_8710> class_8710.class_9154<T> id(String path) {
        return new class_8710.class_9154<>(class_2960.method_60655("customanimations", path));
    }

    /** Registers every type once, before the receivers: seven server-to-client and Skip the other way. */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(Start.TYPE, Start.CODEC);
        PayloadTypeRegistry.playS2C().register(Sync.TYPE, Sync.CODEC);
        PayloadTypeRegistry.playS2C().register(Stop.TYPE, Stop.CODEC);
        PayloadTypeRegistry.playS2C().register(Bind.TYPE, Bind.CODEC);
        PayloadTypeRegistry.playS2C().register(Fx.TYPE, Fx.CODEC);
        PayloadTypeRegistry.playS2C().register(Editor.TYPE, Editor.CODEC);
        PayloadTypeRegistry.playS2C().register(Pose.TYPE, Pose.CODEC);
        PayloadTypeRegistry.playC2S().register(Skip.TYPE, Skip.CODEC);
    }

    /**
     * The start JSON, read by StartData.parse. A whole cinematic may run past the default string
     * limit of 32767 characters, so this codec (and the editor's) allows up to 262144.
     */
    public record Start(String json) implements class_8710 {
        public static final class_8710.class_9154<Start> TYPE = id("start");
        public static final class_9139<class_9129, Start> CODEC =
                class_9139.method_56434(class_9135.method_56364(262144), Start::json, Start::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /** The server's tick of a session. */
    public record Sync(int session, int tick) implements class_8710 {
        public static final class_8710.class_9154<Sync> TYPE = id("sync");
        public static final class_9139<class_9129, Sync> CODEC = class_9139.method_56435(
                class_9135.field_48550, Sync::session,
                class_9135.field_48550, Sync::tick,
                Sync::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /** Ends a session; session 0 stops a preview. */
    public record Stop(int session, String reason) implements class_8710 {
        public static final class_8710.class_9154<Stop> TYPE = id("stop");
        public static final class_9139<class_9129, Stop> CODEC = class_9139.method_56435(
                class_9135.field_48550, Stop::session,
                class_9135.field_48554, Stop::reason,
                Stop::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /** Binds an actor slot, or "pokemon:<id>", to a live entity. */
    public record Bind(int session, String key, int entityId) implements class_8710 {
        public static final class_8710.class_9154<Bind> TYPE = id("bind");
        public static final class_9139<class_9129, Bind> CODEC = class_9139.method_56436(
                class_9135.field_48550, Bind::session,
                class_9135.field_48554, Bind::key,
                class_9135.field_48550, Bind::entityId,
                Bind::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /** One screen effect, as the JSON of a CineDef.FxDef. */
    public record Fx(String json) implements class_8710 {
        public static final class_8710.class_9154<Fx> TYPE = id("fx");
        public static final class_9139<class_9129, Fx> CODEC =
                class_9139.method_56434(class_9135.field_48554, Fx::json, Fx::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /** The live editor state. */
    public record Editor(String json) implements class_8710 {
        public static final class_8710.class_9154<Editor> TYPE = id("editor");
        public static final class_9139<class_9129, Editor> CODEC =
                class_9139.method_56434(class_9135.method_56364(262144), Editor::json, Editor::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /** A pose ("lie", "crawl", anything else clears) for an entity, facing a yaw in degrees. */
    public record Pose(int entityId, String pose, float facing) implements class_8710 {
        public static final class_8710.class_9154<Pose> TYPE = id("pose");
        public static final class_9139<class_9129, Pose> CODEC = class_9139.method_56437(
                (b, v) -> {
                    // The reader takes the fields back in this order: var-int, string, float.
                    b.method_10804(v.entityId);
                    b.method_10814(v.pose);
                    b.method_52941(v.facing);
                },
                b -> new Pose(b.method_10816(), b.method_19772(), b.readFloat()));

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /** Client asks the server to skip the session. */
    public record Skip(int session) implements class_8710 {
        public static final class_8710.class_9154<Skip> TYPE = id("skip");
        public static final class_9139<class_9129, Skip> CODEC =
                class_9139.method_56434(class_9135.field_48550, Skip::session, Skip::new);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }
}
