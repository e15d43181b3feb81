package com.lordalin.adivinapp.enums;

/**
 * Help bubbles shown once; the name is the preference key and, in lower case, the string key suffix.
 */
public enum Help {
	/**
	 * Renaming a constant changes its preference key, so a bubble already shown would show again.
	 */
	ANSWER_LANGUAGE
}
