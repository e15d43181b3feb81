/*
 * Declares JSON helpers that convert between text and the game's models. These are string lists,
 * Profile objects, partial profile updates built from a field map, and a pending-request payload
 * for an id and language.
 */
package com.lordalin.adivinapp.interfaces;

import com.lordalin.adivinapp.model.Profile;

import java.util.HashMap;
import java.util.List;

public interface IJsonParser {
	
	String parse(String text);
	
	String convertString(String text);

	List<String> getStringList(String json);
	
	List<String> getStringArray(String json);

	Profile parseProfileFromJson(String json);

	String parseProfile(Profile profile);

	/**
	 * Takes a JSON fragment plus a field name and replacement value, and returns the updated JSON
	 * text.
	 */
	String updateProfileField(String fieldJson, String searchField, String replaceValue);

	String getUpdateProfileJson(HashMap<String, Object> o);

	String getPendingJson(String id, String lang);
}
