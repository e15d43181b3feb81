/*
 * IJsonParser built on org.json. Strings and arrays are parsed and re-serialised, and a Profile is
 * mapped to and from a JSON object by reflection over the public instance fields that
 * profileFields lists. Parse failures are logged through LogUtil and turned into null, an empty
 * list or the unchanged input rather than thrown.
 */
package com.lordalin.adivinapp.utils;

import com.lordalin.adivinapp.interfaces.IJsonParser;
import com.lordalin.adivinapp.model.Profile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * IJsonParser on Android's org.json. A profile is stored as a JSON object of its public fields.
 */
public class AndroidJsonParser implements IJsonParser {

	@Override
	public String parse(String text) {
		try {
			// The text goes through JSONObject and back, so the result is compact JSON; text that
			// is not a JSON object yields null.
			return new JSONObject(text).toString();
		} catch (JSONException e) {
			LogUtil.e(e);
			return null;
		}
	}

	@Override
	public String convertString(String text) {
		// Returns a JSON string literal, surrounding quotes included, with special characters
		// escaped.
		return JSONObject.quote(text);
	}

	/**
	 * Items of a JSON array as strings; JSON nulls stay null.
	 */
	@Override
	public List<String> getStringList(String json) {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++)
				list.add(array.isNull(i) ? null : array.getString(i));
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		// Invalid JSON fails while building the array, so the caller gets an empty list, not null.
		return list;
	}

	@Override
	public List<String> getStringArray(String json) {
		return getStringList(json);
	}

	/**
	 * Null for an empty or invalid text.
	 */
	@Override
	public Profile parseProfileFromJson(String json) {
		if (json == null || json.length() == 0)
			return null;
		try {
			JSONObject object = new JSONObject(json);
			Profile profile = new Profile();
			// A key that is missing or null in the JSON leaves the field at its Profile default.
			for (Field field : profileFields()) {
				if (!object.has(field.getName()) || object.isNull(field.getName()))
					continue;
				Class<?> type = field.getType();
				// Only String, int, long and boolean fields are read and other types are skipped.
				// A value of the wrong JSON type throws, which makes the whole result null.
				if (type == String.class)
					field.set(profile, object.getString(field.getName()));
				else if (type == int.class)
					field.setInt(profile, object.getInt(field.getName()));
				else if (type == long.class)
					field.setLong(profile, object.getLong(field.getName()));
				else if (type == boolean.class)
					field.setBoolean(profile, object.getBoolean(field.getName()));
			}
			return profile;
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	@Override
	public String parseProfile(Profile profile) {
		JSONObject object = new JSONObject();
		try {
			for (Field field : profileFields()) {
				Object value = field.get(profile);
				// Null fields are left out, so parseProfileFromJson leaves them at their defaults
				// on the way back.
				if (value != null)
					object.put(field.getName(), value);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return object.toString();
	}

	@Override
	public String updateProfileField(String fieldJson, String searchField, String replaceValue) {
		try {
			JSONObject object = new JSONObject(fieldJson);
			// The value is always stored as a JSON string, even when the field holds a number.
			object.put(searchField, replaceValue);
			return object.toString();
		} catch (JSONException e) {
			LogUtil.e(e);
			return fieldJson;
		}
	}

	@Override
	public String getUpdateProfileJson(HashMap<String, Object> o) {
		return new JSONObject(o).toString();
	}

	@Override
	public String getPendingJson(String id, String lang) {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("lang", lang);
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		return object.toString();
	}

	private static List<Field> profileFields() {
		List<Field> fields = new ArrayList<Field>();
		// getFields returns public fields, inherited ones included. Static ones are dropped so
		// that class constants are not serialised.
		for (Field field : Profile.class.getFields())
			if (!Modifier.isStatic(field.getModifiers()))
				fields.add(field);
		return fields;
	}
}
