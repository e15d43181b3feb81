/*
 * Holds a user-submitted card proposal with its author email, category, description and answer,
 * serialisable to plain JSON.
 */
package com.lordalin.adivinapp.model;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

public class FactoryCard {

    public int id;

    public String emailId;

    public String category;

    public String description;

    public String answer;
    
    public FactoryCard() {

    }

    public String toJson() {
        Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        return json.toJson(this);
    }
}
