/*
 * Time spans a leaderboard covers, sent over the wire by constant name.
 */
package com.ralverix.customexpeditionfabric.enums;

public enum LeaderboardWindow
{
    ALL_TIME,
    WEEK,
    MONTH
}
