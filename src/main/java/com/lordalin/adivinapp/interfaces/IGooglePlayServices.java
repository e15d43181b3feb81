/*
 * Declares the minimal hook for starting Google Play services and checking their availability.
 */
package com.lordalin.adivinapp.interfaces;

public interface IGooglePlayServices {

	public void start();
	
	public boolean isAvailable();
}
