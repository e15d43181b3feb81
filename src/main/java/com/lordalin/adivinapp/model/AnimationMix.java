/*
 * Holds a blend between two named animations and how long the transition lasts.
 */
package com.lordalin.adivinapp.model;

public class AnimationMix {
	
	public String from;
	
	public String to;
	
	public float duration;
	
	public AnimationMix(String pFrom, String pTo, float pDuration) {
		this.from = pFrom;
		this.to = pTo;
		this.duration = pDuration;
	}

}
