/*
 * Models a guessable picture card loaded from JSON through libGDX's Json. It exposes the answer,
 * tags, rating counts and image location. Helpers derive a category, a space-free answer and a tag
 * caption, and build or free the card's texture. getRegionDrawable creates a new Texture that the
 * caller must later release with disposeDrawable. Cards order by id naturally, or through
 * CardComparator by likeness or guess rate in descending order.
 */
package com.lordalin.adivinapp.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.lordalin.adivinapp.enums.Category;
import com.lordalin.adivinapp.utils.LogUtil;
import com.lordalin.adivinapp.utils.Tools;

import java.util.Comparator;

public class Card implements Comparable<Card> {

	public int id;
	public int level;
	public String answer;
    public Array<String> tags;
    public Array<String> country;
	public Array<Integer> charindex;

	public String lang;
	public String image_file;
	public String image_path;
	public String creator;

	public int guessrate;

	public int like;
	public int dislike;

	public Card() {

	}

	/**
	 * Net votes clamped at zero: like 3, dislike 5 gives -2, returned as 0.
	 */
	public int getLikeness() {
		int total = like - dislike;
		if (total < 0) total = 0;
		return total;
	}

    public String getHidefUrl() {
        return "http://cards.example" + image_path + Tools.getDefFolder() + image_file;
    }

    /**
     * Casts without a type or null check, so comparing against a non-Card throws
     * ClassCastException and null throws NullPointerException; hashCode is not overridden to
     * match.
     */
    @Override
	public boolean equals(Object obj) {
		Card c = (Card) obj;
		
		return id == c.id;
	}

	@Override
	public String toString() {
		return "" + answer;
	}

	public String getJson() {
		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);
		return json.toJson(this);
	}

	/**
	 * Returns null when the text cannot be deserialised, after logging the exception, so callers
	 * must check for null.
	 */
	public static Card parse(String json) {
		Card card = null;
		try {
			Json json2 = new Json();
			json2.setOutputType(JsonWriter.OutputType.json);
			card = json2.fromJson(Card.class, json);
		} catch (Exception e) {
			LogUtil.i(e);
		}
		return card;
	}

    /**
     * The first tag is treated as the category; an empty tag list falls back to "sports".
     */
    public String getCategory() {
        return tags.size > 0 ? tags.get(0) : "sports";
    }

	/**
	 * Upper-cases the first tag for Category.valueOf, which throws IllegalArgumentException if no
	 * constant matches.
	 */
	public Category getCategoryEnum() {
        return tags.size > 0 ? Category.valueOf(tags.get(0).toUpperCase()) : Category.SPORTS;
	}

	/**
	 * Strips spaces and upper-cases, e.g. "real madrid" becomes "REALMADRID".
	 */
	public String getNonBlankAnswer() {
		String an = answer.replace(" ", "");
		return an.toUpperCase();
	}
	
	public String getImageName() {
		return image_file;
	}

	/**
	 * Allocates a new Texture from the internal cards folder on each call; release it through
	 * disposeDrawable when the image is discarded.
	 */
	public TextureRegionDrawable getRegionDrawable() {
		Texture texture = new Texture(Gdx.files.internal("cards/" + Tools.getDefFolder() + getImageName()));
		return new TextureRegionDrawable(new TextureRegion(texture));
	}
	
	/**
	 * Assumes the image's drawable is a TextureRegionDrawable, as built by getRegionDrawable;
	 * other drawables throw ClassCastException.
	 */
	public void disposeDrawable(Image image) {
		TextureRegionDrawable trd = (TextureRegionDrawable) image.getDrawable();
		trd.getRegion().getTexture().dispose();
	}

	/**
	 * Ascending by id via subtraction, e.g. ids 7 and 3 yield 4.
	 */
	@Override
	public int compareTo(Card another) {
		return this.id - another.id;
	}

	public static Comparator<Card> getComparator(SortParameter sortParameters) {

		return new CardComparator(sortParameters);
	}

	private static class CardComparator implements Comparator<Card> {
		private Card.SortParameter parameter;

		private CardComparator(Card.SortParameter parameter) {
			this.parameter = parameter;
		}

		/**
		 * Subtracts lhs from rhs so higher values sort first: guessrate 80 versus 50 gives -30,
		 * placing the 80 card earlier.
		 */
		@Override
		public int compare(Card lhs, Card rhs) {
			int returnVal = 0;
			switch (parameter) {
				case LIKE: returnVal = rhs.getLikeness() - lhs.getLikeness(); break;
				case RATE: returnVal = rhs.guessrate - lhs.guessrate; break;
			}

			return returnVal;
		}
	}

	public enum SortParameter {
        RATE, LIKE
    }

	/**
	 * The first tag is translated through Tools.getString and the rest are appended as is, joined
	 * by " / " and upper-cased. For example, tags [Sports, Football] give "<translated sports> /
	 * FOOTBALL".
	 */
	public String getTagsText() {
		String text = "";

		int j = 0;
		for (String tag : this.tags) {
			if (j == 0) text += Tools.getString(tag.toLowerCase());
			else text += tag;
			if (j < this.tags.size - 1) text += " / ";
			j++;
		}

		return text.toUpperCase();
	}
}
