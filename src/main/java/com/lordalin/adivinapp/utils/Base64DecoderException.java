/*
 * Checked exception that Base64.decode throws, carrying the message of the rejected input.
 */
package com.lordalin.adivinapp.utils;

public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
