/*
 * Holds a notification's title, body, target registration id and attached Data, serialisable to
 * plain JSON.
 */
package com.lordalin.adivinapp.model;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

public class Content {

	public String title;
	
	public String body;
	
	public String registrationId;
	
	public Data data;
	
	public String toJson() {
		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);
		return json.toJson(this);
	}
	
	/**
	 * Summarises only title and body; the registration id and data are left out.
	 */
	@Override
	public String toString() {
		return title + " - " + body;
	}

}
