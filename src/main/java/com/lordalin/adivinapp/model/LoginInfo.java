/*
 * Holds the signed-in user's identity data and whether a login is active.
 */
package com.lordalin.adivinapp.model;

import com.lordalin.adivinapp.enums.Gender;

public class LoginInfo {

	public Gender gender;

	public String facebookId;

	public String name;

	public String emailId;
	
	public boolean login;
	
	/**
	 * Defaults to an empty facebookId, MALE gender and logged out; name and emailId stay null.
	 */
	public LoginInfo() {
		facebookId = "";
		gender = Gender.MALE;
		login = false;
	}
	
	/**
	 * This constructor leaves login at its default false, so callers must set it themselves.
	 */
	public LoginInfo(String facebookId, String name, Gender gender, String emailId) {
		this.facebookId = facebookId;
		this.name = name;
		this.gender = gender;
		this.emailId = emailId;
	}
	
	@Override
	public String toString() {
		return "Name: " + name;
	}
}
