/*
 * Holds one answer character, flagged as a preposition or solid, and compared by its value.
 */
package com.lordalin.adivinapp.model;

public class Letter {

	public String val;
	
	public boolean isPreposition;
	
	public boolean solid;
	
	public Letter(String val, boolean isPreposition) {
		this.val = val;
		this.isPreposition = isPreposition;
	}
	
	@Override
	public String toString() {
		return val;
	}
	
	/**
	 * Compares only val, so two letters with the same character match whatever their flags are;
	 * hashCode is not overridden alongside.
	 */
	@Override
	public boolean equals(Object obj) {
		Letter l = (Letter) obj;
		return val.equals(l.val);
	}
}
