package com.lordalin.adivinapp.enums;

/**
 * Shop products: store sku, price in dollars, coins given and discount shown (percent).
 */
public enum Market {
	/**
	 * The discount is a shown figure, not computed: COINS_FOUR gives about 160 coins per dollar
	 * against 101 for COINS_ONE.
	 */
	COINS_ONE("coins_one", 0.99f, 100, 0),
	COINS_TWO("coins_two", 1.99f, 250, 20),
	COINS_THREE("coins_three", 4.99f, 700, 30),
	COINS_FOUR("coins_four", 9.99f, 1600, 40),
	ADS("remove_ads", 1.99f, 0, 0),
	VIDEO_REWARD("video_reward", 0f, 20, 0);

	public final String sku;
	public final float price;
	public final int total;
	public final int discount;

	Market(String sku, float price, int total, int discount) {
		this.sku = sku;
		this.price = price;
		this.total = total;
		this.discount = discount;
	}
}
