/*
 * Carries one menu action from client to server as an action code plus a text argument, both
 * handled by one codec in the same order. The code is written first, then the argument trimmed to
 * 160 chars. The constants below are the codes, and the one-argument constructor supplies an empty
 * argument for actions that need none.
 */
package com.ralverix.customjobstask.packets;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * One C2S menu action. `arg` is always present but may be empty, so every
 * action shares one codec.
 */
public record JobsActionPacket(int action, String arg) implements class_8710 {
    /**
     * Only the number goes on the wire, so each code must stay distinct, and renumbering one
     * changes which action an encoded value means.
     */
    public static final int TAB          = 0;
    public static final int TAKE_JOB     = 1;
    public static final int CLAIM_TASKS  = 2;
    public static final int CLAIM_MILESTONE = 3;
    public static final int RACE_JOIN    = 4;
    public static final int RACE_LEAVE   = 5;
    public static final int RACE_SELECT  = 6;
    public static final int RACE_ROSTER  = 7;
    public static final int RANK_MODE    = 8;
    public static final int CLOSE        = 9;
    public static final int SLOT_SWITCH  = 10;
    public static final int SLOT_REPLACE = 11;
    public static final int SLOT_RELEASE = 12;
    public static final int REBIRTH      = 13;
    public static final int TASK_PAGE    = 14;
    public static final int TASK_JOB     = 15;
    public static final int RACE_FILTER  = 16;
    public static final int EVENT_SELECT = 17;
    public static final int SLOT_ARM     = 18;
    public static final int CHAMPION_JOB = 19;
    public static final int RACE_BARS    = 20;
    public static final int DELIVER      = 21;
    public static final int TASK_REROLL  = 22;

    public static final class_8710.class_9154<JobsActionPacket> TYPE =
            new class_8710.class_9154(class_2960.method_60655("customjobstask", "menu_action_v3"));

    // arg is capped at 160 chars on the wire
    public static final class_9139<class_9129, JobsActionPacket> CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.action);
                // Trimming before the write keeps the argument within the 160 bound that the read
                // side passes as well.
                buf.method_10788(Bufs.cut(p.arg, 160), 160);
            },
            buf -> new JobsActionPacket(buf.method_10816(), buf.method_10800(160))
    );

    /**
     * Used for actions without a parameter; the empty string is still written, so the wire layout
     * is the same for every action.
     */
    public JobsActionPacket(int action) {
        this(action, "");
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
