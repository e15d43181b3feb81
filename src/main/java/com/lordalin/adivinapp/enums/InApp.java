package com.lordalin.adivinapp.enums;

/**
 * Result of a store request.
 */
public enum InApp {
	/**
	 * ALREADY_PURCHASED and RESTORE are reported apart from a new PURCHASE.
	 */
	ERROR, CANCEL, PURCHASE, ALREADY_PURCHASED, RESTORE
}
