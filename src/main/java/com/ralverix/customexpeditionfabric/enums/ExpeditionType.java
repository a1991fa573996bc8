/*
 * Expedition kinds; leaderboard packets send the constant name, so renames change the wire format.
 */
package com.ralverix.customexpeditionfabric.enums;

public enum ExpeditionType {
	BASIC,
	LEGENDARY,
	TOWN
}
