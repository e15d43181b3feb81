package com.lordalin.adivinapp.utils;

/**
 * A static flag, so its value lasts across screens and shares.
 */
public final class Constants {
	/** Whether the last share chooser came back with RESULT_OK. */
	public static boolean SHARE_COMPLETED;

	private Constants() {
	}
}
