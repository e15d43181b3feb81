/*
 * Two gender values, MALE and FEMALE, carrying no data of their own.
 */
package com.lordalin.adivinapp.enums;

public enum Gender {
	MALE, FEMALE
}
