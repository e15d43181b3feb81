/*
 * Carries the match id and email id attached to a notification, serialisable to plain JSON.
 */
package com.lordalin.adivinapp.model;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

public class Data {

	public String matchId;
	
	public String emailId;
	
	public String toJson() {
		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);
		return json.toJson(this);
	}
}
