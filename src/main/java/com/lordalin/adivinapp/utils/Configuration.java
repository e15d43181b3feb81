package com.lordalin.adivinapp.utils;

import com.lordalin.adivinapp.enums.Provider;

/**
 * Build settings: the store this build is published on, and whether it is the paid version.
 */
public final class Configuration {
	/**
	 * Static and mutable; this default holds until something sets another value.
	 */
	public static Provider provider = Provider.GOOGLE_PLAY;
	public static boolean isFullVersion = false;

	private Configuration() {
	}
}
