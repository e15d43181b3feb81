/*
 * Four login modes: EMPTY, LOGGED_OUT, and one for each sign-in service.
 */
package com.lordalin.adivinapp.enums;

public enum LoginMode {
	EMPTY, LOGGED_OUT, FACEBOOK, GOOGLE_PLAY_SERVICES
}
