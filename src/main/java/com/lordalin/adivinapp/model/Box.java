/*
 * Pairs a board cell's BoxType with the letter it shows.
 */
package com.lordalin.adivinapp.model;

import com.lordalin.adivinapp.enums.BoxType;

public class Box {

	public BoxType type;
	
	public String letter;
	
	public Box(BoxType type, String letter) {
		this.type = type;
		this.letter = letter;
	}
	
	/**
	 * Prints only the type, so two boxes with different letters but the same type print
	 * identically.
	 */
	@Override
	public String toString() {
		return type.toString();
	}
}
