// Stand-in for Minecraft's SoundEvents (class_3417): the vanilla sounds the project plays (the
// note block and click sounds are registry entries, as in the game).
package net.minecraft;

/**
 * Each sound here is made with no registry: of() builds the event without registering it, and the
 * wrapped ones are direct entries, unlike the game, which registers every sound and holds the note
 * block and click sounds as registry references.
 */
public final class class_3417 {
    private class_3417() {}

    public static final class_6880<class_3414> field_14622 = class_6880.method_40223(of("block.note_block.bell"));
    public static final class_6880<class_3414> field_14624 = class_6880.method_40223(of("block.note_block.hat"));
    public static final class_6880<class_3414> field_14725 = class_6880.method_40223(of("block.note_block.chime"));
    public static final class_6880<class_3414> field_14793 = class_6880.method_40223(of("block.note_block.pling"));
    public static final class_6880<class_3414> field_15015 = class_6880.method_40223(of("ui.button.click"));
    public static final class_3414 field_14561 = of("entity.experience_orb.pickup");
    public static final class_3414 field_14627 = of("block.note_block.harp_plain");
    public static final class_3414 field_14703 = of("entity.player.levelup");
    public static final class_3414 field_14706 = of("block.chest.open");
    public static final class_3414 field_14709 = of("entity.item.pickup");
    public static final class_3414 field_14815 = of("entity.villager.yes");
    public static final class_3414 field_14865 = of("entity.firework_rocket.blast");
    public static final class_3414 field_14946 = of("block.anvil.land");
    public static final class_3414 field_14962 = of("ui.toast.challenge_complete");
    public static final class_3414 field_14978 = of("block.amethyst_block.chime");
    public static final class_3414 field_15008 = of("entity.villager.no");
    public static final class_3414 field_15195 = of("ui.toast.challenge_complete");
    public static final class_6880<class_3414> field_15204 = class_6880.method_40223(of("entity.arrow.hit_player"));
    public static final class_3414 field_15020 = of("block.beacon.activate");
    public static final class_6880<class_3414> field_18311 = class_6880.method_40223(of("entity.generic.explode"));
    public static final class_3414 field_19344 = of("block.bell.use");
    public static final class_3414 field_26980 = of("block.amethyst_cluster.break");

    private static class_3414 of(String path) {
        return class_3414.method_47908(class_2960.method_60656(path));
    }
}
