package com.lordalin.adivinapp.enums;

/**
 * State of one answer box: an article shown as given, a revealed (solid) letter, a space, an
 * empty box still to fill, or a box the player filled.
 */
public enum BoxType {
	/**
	 * Only AVAILABLE boxes take a letter; placing one makes it OCCUPIED, and tapping it makes it
	 * AVAILABLE again.
	 */
	ARTICLE, AVAILABLE, BLANK, SOLID, OCCUPIED
}
