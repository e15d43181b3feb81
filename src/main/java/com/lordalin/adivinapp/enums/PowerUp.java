package com.lordalin.adivinapp.enums;

/**
 * Gameplay helps and their price in coins: one letter, the card's tags, the whole answer.
 */
public enum PowerUp {
	/**
	 * A bomb takes 50 coins down to 30; two tags take 30 down to 10.
	 */
	BOMB(20), TAGS(10), CARD(60);

	public final int val;

	PowerUp(int val) {
		this.val = val;
	}
}
