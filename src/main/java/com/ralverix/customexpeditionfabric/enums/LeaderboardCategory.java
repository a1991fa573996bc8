/*
 * Leaderboard ranking categories, sent over the wire by constant name.
 */
package com.ralverix.customexpeditionfabric.enums;

public enum LeaderboardCategory
{
    KILLS,
    KO,
    DAMAGE,
    GENERAL
}
