package com.lordalin.adivinapp.enums;

/**
 * Event categories sent to the analytics tracker.
 */
public enum Analytics {
	/**
	 * Each constant is one category an analytics event can be filed under.
	 */
	REDIS, LOBBY, LOGIN, GAMEPLAY, PROFILE, MARKET, FACTORY
}
