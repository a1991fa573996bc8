// Stand-in for Minecraft's SoundEvents (class_3417): the vanilla sounds the project plays.
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    public static final class_6880<class_3414> field_15015 = class_6880.method_40223(class_3414.method_47908(class_2960.method_60656("ui.button.click"))); // UI_BUTTON_CLICK
    public static final class_3414 field_14962 = class_3414.method_47908(class_2960.method_60656("ui.toast.challenge_complete")); // UI_TOAST_CHALLENGE_COMPLETE
}
