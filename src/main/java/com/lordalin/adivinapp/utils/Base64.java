package com.lordalin.adivinapp.utils;

/**
 * Standard Base64 (with padding), used for the server request path.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/**
	 * Malformed input is rethrown as the checked Base64DecoderException, keeping its message.
	 */
	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return java.util.Base64.getDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
