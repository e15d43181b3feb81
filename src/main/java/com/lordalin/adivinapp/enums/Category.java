package com.lordalin.adivinapp.enums;

/**
 * Card categories; the lower-case name is the card's first tag, its region suffix and its string key.
 */
public enum Category {
	MOVIES, MUSIC, SPORTS, PLACES, PEOPLE, VARIETTE;

	/**
	 * Inverse of ordinal().
	 */
	public static Category getByNumber(int number) {
		// A number outside 0..5 throws ArrayIndexOutOfBoundsException; values() returns a fresh
		// array on each call.
		return values()[number];
	}
}
