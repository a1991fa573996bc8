// Stand-in for Minecraft's SoundCategory (class_3419).
package net.minecraft;

public enum class_3419 {
    field_15250, // MASTER
    field_15253, // MUSIC
    field_15247, // RECORDS
    field_15252, // WEATHER
    field_15245, // BLOCKS
    field_15251, // HOSTILE
    field_15254, // NEUTRAL
    field_15248, // PLAYERS
    field_15256, // AMBIENT
    field_15246  // VOICE
}
