/*
 * Pairs a Facebook User with the Image showing them, for list display.
 */
package com.lordalin.adivinapp.model;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class FacebookData {

	public User user;
	public Image image;
	
	public FacebookData(User u, Image i) {
		user = u;
		image = i;
	}
	
	/**
	 * Equality compares the profile's facebookId, so it throws if either user lacks a profile or
	 * obj is not a FacebookData, even though toString handles a null profile.
	 */
	@Override
	public boolean equals(Object obj) {
		FacebookData d = (FacebookData) obj;		
		return user.profile.facebookId.equals(d.user.profile.facebookId);
	}

	@Override
	public String toString() {
		return user.profile == null ? user.name : user.profile.name;
	}
}
