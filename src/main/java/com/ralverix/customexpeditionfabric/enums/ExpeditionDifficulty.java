/*
 * Difficulty levels; packets send the constant name, so renaming one changes the wire format.
 */
package com.ralverix.customexpeditionfabric.enums;

public enum ExpeditionDifficulty {
	EASY,
	MEDIUM,
	HARD
}
