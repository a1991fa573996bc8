package com.ralverix.hubextend.client.duel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One frame of a trainer's pose for the player model: the arm and head angles and the body lift
 * that the block figure in {@link DuelHud} draws in 2D (idle, ball throw, victory, defeat).
 */
@Environment(EnvType.CLIENT)
final class DuelTrainerPose {

    /** 0 idle, 1 ball throw, 2 victory, 3 defeat. */
    final int pose;
    /** 0 = my trainer, 1 = the foe's. */
    final int side;
    /** Arm angles in radians: pitch swings the throwing arm forward (negative) and back, roll lifts
     *  an arm sideways. */
    final float rightPitch, rightRoll, leftRoll;
    /** Head pitch in radians; positive looks down. */
    final float headPitch;
    /** Lift of the whole figure (victory hop) and of the upper body (breathing), in model pixels. */
    final float lift, bob;

    private DuelTrainerPose(int pose, int side, float rightPitch, float rightRoll, float leftRoll,
                            float headPitch, float lift, float bob) {
        this.pose = pose; this.side = side;
        this.rightPitch = rightPitch; this.rightRoll = rightRoll;
        this.leftRoll = leftRoll;
        this.headPitch = headPitch; this.lift = lift; this.bob = bob;
    }

    /**
     * The pose at time t: for the throw (pose 1) t is the progress 0..1 over 700 ms, for victory and
     * defeat (2, 3) the seconds since the end. now drives the idle motion, offset per side so the two
     * trainers do not breathe in step.
     */
    static DuelTrainerPose of(int pose, float t, long now, int side) {
        double clock = now + side * 1300L;
        // The block figure's breathing, 0.22 skin pixels over about 3.3 s.
        float bob = (float) Math.sin(clock / 520.0) * 0.22f;
        float rp = 0, rr = 0, lr = 0, head = 0, lift = 0;
        if (pose == 1) {
            // The block figure's throw curve: wind up to -170° by 0.35, swing through to +60° by
            // 0.55, then ease back to 0. As a pitch it raises the arm overhead, brings it forward
            // and down past the body.
            float tt = DuelHud.clamp(t, 0, 1);
            float armR = tt < 0.35f ? -170 * DuelHud.ease(tt / 0.35f)
                    : tt < 0.55f ? -170 + 230 * ((tt - 0.35f) / 0.2f)
                    : 60 * (1 - DuelHud.ease((tt - 0.55f) / 0.45f));
            rp = rad(armR);
        } else if (pose == 2) {
            // Cheering: both arms up and out, waving, with a hop every 0.625 s.
            rr = rad(160 - (float) Math.sin(t * 9) * 12);
            lr = -rad(160 - (float) Math.sin(t * 9 + 1) * 12);
            lift = (float) Math.abs(Math.sin(t * Math.PI * 1.6)) * 2.2f;
        } else if (pose == 3) {
            // Defeat: slack arms, head down.
            rr = rad(-6); lr = rad(6);
            head = rad(28);
        } else {
            // Idle sway of ±3°.
            float sway = (float) Math.sin(clock / 700.0) * 3;
            rr = rad(-sway); lr = rad(-sway);
        }
        return new DuelTrainerPose(pose, side, rp, rr, lr, head, lift, bob);
    }

    /** Poses the model's parts; the outer layer follows them as vanilla does. */
    void apply(class_591<?> m) {
        m.field_3401.field_3654 = rightPitch; m.field_3401.field_3675 = 0; m.field_3401.field_3674 = rightRoll;
        m.field_27433.field_3654 = 0; m.field_27433.field_3675 = 0; m.field_27433.field_3674 = leftRoll;
        if (pose == 3) m.field_3398.field_3654 = headPitch;
        // Model y points down, so a lift lowers the pivots' y.
        for (class_630 part : new class_630[]{m.field_3398, m.field_3391, m.field_3401, m.field_27433}) part.field_3656 -= lift + bob;
        m.field_3392.field_3656 -= lift;
        m.field_3397.field_3656 -= lift;
        m.field_3394.method_17138(m.field_3398);
        m.field_3486.method_17138(m.field_3401);
        m.field_3484.method_17138(m.field_27433);
        m.field_3479.method_17138(m.field_3392);
        m.field_3482.method_17138(m.field_3397);
        m.field_3483.method_17138(m.field_3391);
    }

    /**
     * Screen position {x, y} of the throwing (right) hand for a model that {@link DuelTrainer#render}
     * drew with these parameters: the same transforms, down the arm to its tip.
     */
    float[] hand(float x, float feet, float height, float yaw, float tilt) {
        float k = height / DuelTrainer.MODEL_HEIGHT;
        Matrix4f m = new Matrix4f().translate(x, feet, 0).scale(k, k, -k)
                .rotate(DuelTrainer.view(yaw, tilt))
                // The player renderer: flipped, scaled to 0.9375 and raised by 1.501, in 1/16 blocks.
                .scale(-0.9375f, -0.9375f, 0.9375f).translate(0, -1.501f, 0).scale(1 / 16f)
                // The right arm's pivot at the shoulder, then its rotation.
                .translate(-5, 2 - lift - bob, 0)
                .rotate(new Quaternionf().rotationZYX(rightRoll, 0, rightPitch));
        // The hand: the middle of the arm's end, 10 pixels below the shoulder pivot.
        Vector3f v = m.transformPosition(new Vector3f(DuelClient.skinSlim(side) ? -0.5f : -1f, 10, 0));
        return new float[]{v.x, v.y};
    }

    private static float rad(float deg) { return (float) Math.toRadians(deg); }
}
