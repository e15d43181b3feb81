package com.lordalin.adivinapp.enums;

/**
 * Store the game is published on: its display name and the page where the app is rated.
 */
public enum Provider {
	/**
	 * These uris use store-app schemes, so opening them needs an app that handles them.
	 */
	GOOGLE_PLAY("Google Play", "market://details?id=com.lordalin.adivinapp"),
	AMAZON_APPSTORE("Amazon Appstore", "amzn://apps/android?p=com.lordalin.adivinapp");

	public final String name;
	public final String uriFree;

	Provider(String name, String uriFree) {
		this.name = name;
		this.uriFree = uriFree;
	}
}
