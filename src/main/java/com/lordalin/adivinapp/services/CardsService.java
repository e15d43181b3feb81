package com.lordalin.adivinapp.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.lordalin.adivinapp.model.Card;
import com.lordalin.adivinapp.utils.Cache;
import com.lordalin.adivinapp.utils.LogUtil;
import com.lordalin.adivinapp.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Cards Services using preferences.
 */
public class CardsService 
{
	/**
	 * Prefix of the remote hash key for per-card counters; the card id is appended, e.g.
	 * "count:card:135".
	 */
	public static final String count_card = "count:card:";
		
	/**
	 * Setup Cards database into {@link Preferences}.
	 */
	public static void setupInPrefs()
	{
		try
		{
			LogUtil.i("Setting up Cards database");
			FileHandle file = Gdx.files.internal("cards.json");
			// Overwrites any stored card list with the bundled cards.json, so calling this
			// discards previously saved card data.
			updatePrefs(file.readString("UTF-8"));
		}
		catch (Exception e)
		{
			LogUtil.e(e);
		}
	}
	
	/**
	 * Validates Cards existence inside {@link Preferences}.
	 */
	public static void checkPrefs()
	{
		try
		{
			String json = Tools.getPreference("prefs_cards");
			// Only an absent or empty preference triggers the bundled setup; a present but
			// malformed value is kept and fails later at parse time.
			if (json == null || "".equals(json))
				setupInPrefs();
		}
		catch (Exception e)
		{
			LogUtil.e(e);
		}
	}
	
	/**
	 * Updates {@link Preferences} with the string JSON.
	 * @param pJson String.
	 */
	public static void updatePrefs(String pJson)
	{
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		prefs.putString("prefs_cards", pJson);
		prefs.flush();
	}
	
	/**
	 * Loads all the Cards into {@link Cache}.
	 */
	public static void loadAllCards()
	{
		ArrayList<Card> cards = new ArrayList<Card>();
		String json;
		try
		{
			json = Tools.getPreference("prefs_cards");
			// Falls back to the bundled file and re-reads the preference, so the parse below sees
			// what setupInPrefs just stored.
			if (!Tools.isValidString(json))
			{
				setupInPrefs();
				json = Tools.getPreference("prefs_cards");
			}
			
			JsonReader jreader = new JsonReader();
			JsonValue jsonValue  = jreader.parse(json);

			// Each entry is parsed on its own; a bad entry is logged and skipped without losing
			// the other cards.
			for (JsonValue cardData : jsonValue.iterator()) 
			{
				try
				{
					Card card = new Card();
					card.answer = cardData.getString("answer");
					card.id = cardData.getInt("id");
					card.image_file = cardData.getString("image_file");
					// Drops every ".jpg" occurrence from the path, e.g. "img/cat.jpg" becomes
					// "img/cat".
					card.image_path = cardData.getString("image_path").replace(".jpg", "");
					card.lang = cardData.getString("lang");
					
					// English cards are skipped before the array fields are read, so they never
					// reach the cache or get a level.
					if (("en".equals(card.lang))) continue;
					card.tags = getArray(cardData, "tags");
					card.country = getArray(cardData, "country");
					card.charindex = getArrayInt(cardData, "charindex");
					
					// Optional numeric fields keep the Card defaults when absent.
					if (cardData.has("guessrate"))
						card.guessrate = cardData.getInt("guessrate");
					if (cardData.has("like"))
						card.like = cardData.getInt("like");
					if (cardData.has("dislike"))
						card.dislike = cardData.getInt("dislike");
					
					cards.add(card);
				}
				catch (Exception e)
				{
					LogUtil.i("Could not parse: " + cardData.toString());
					LogUtil.e(e);
				}
			}
		} 
		catch (Exception e) 
		{
			// On a parse failure the cards collected so far still go through ordering and are
			// cached below.
			LogUtil.e(e);
		}
		
		// Order cards.
		Collections.sort(cards, Card.getComparator(Card.SortParameter.RATE));
		// Sorting by rate first means each guess-rate bucket in orderCards receives its cards in
		// that sorted order.
		cards = orderCards(cards);
				
		// Assign sequential levels.
		int i = 1;
		// Levels are 1-based positions in the final order; getCardLevel and checkEnd depend on
		// this numbering.
		for (Card c : cards)
			c.level = i++;
		
		// Cached even when empty, so later lookups do not reload after a failed load.
		Cache.CARDS = cards;
	}
	
	/**
	 * Arranges the Cards by guess rate buckets, interleaving cards from each
	 * bucket in two waves, then swaps a few positions to break the order.
	 * 
	 * @param pCards {@link ArrayList} to order.
	 */
	private static ArrayList<Card> orderCards(ArrayList<Card> pCards)
	{
		ArrayList<Card> finalCards = new ArrayList<Card>();
		ArrayList<Card> cards90 = new ArrayList<Card>();
		ArrayList<Card> cards80 = new ArrayList<Card>();
		ArrayList<Card> cards70 = new ArrayList<Card>();
		ArrayList<Card> cards60 = new ArrayList<Card>();
		ArrayList<Card> cards50 = new ArrayList<Card>();
		ArrayList<Card> cards40 = new ArrayList<Card>();
		ArrayList<Card> cards30 = new ArrayList<Card>();
		ArrayList<Card> cards20 = new ArrayList<Card>();
		ArrayList<Card> cards0 = new ArrayList<Card>();
		
		for (Card c : pCards)
		{
			// Buckets by guess rate in steps of 10 from 20 upward; anything below 20, including
			// negatives, lands in cards0.
			if (c.guessrate >= 90) 
				cards90.add(c);
			
			else if (c.guessrate >= 80)
				cards80.add(c);
			
			else if (c.guessrate >= 70)
				cards70.add(c);
			
			else if (c.guessrate >= 60)
				cards60.add(c);
			
			else if (c.guessrate >= 50)
				cards50.add(c);
			
			else if (c.guessrate >= 40)
				cards40.add(c);
			
			else if (c.guessrate >= 30)
				cards30.add(c);
			
			else if (c.guessrate >= 20)
				cards20.add(c);
			
			else
				cards0.add(c);
		}
		
		// The first wave draws only from the 50+ buckets, up to 6 cards per pass (two from 80-89),
		// so early levels favour easier cards.
		final int firstWave = 50;
		for (int i = 0; i < firstWave; i++)
		{
			if (!cards90.isEmpty())
				finalCards.add(cards90.remove(0));
			if (!cards80.isEmpty())
				finalCards.add(cards80.remove(0));
			if (!cards80.isEmpty())
				finalCards.add(cards80.remove(0));
			if (!cards70.isEmpty())
				finalCards.add(cards70.remove(0));
			if (!cards60.isEmpty())
				finalCards.add(cards60.remove(0));
			if (!cards50.isEmpty())
				finalCards.add(cards50.remove(0));
		}
		
		// The second wave takes up to 12 cards per pass from every bucket; cards beyond 500 passes
		// in a bucket are dropped from the result.
		final int secondWave = 500;
		for (int i = 0; i < secondWave; i++)
		{
			if (!cards90.isEmpty())
				finalCards.add(cards90.remove(0));
			if (!cards80.isEmpty())
				finalCards.add(cards80.remove(0));
			if (!cards80.isEmpty())
				finalCards.add(cards80.remove(0));
			if (!cards80.isEmpty())
				finalCards.add(cards80.remove(0));
			if (!cards80.isEmpty())
				finalCards.add(cards80.remove(0));
			if (!cards70.isEmpty())
				finalCards.add(cards70.remove(0));
			if (!cards60.isEmpty())
				finalCards.add(cards60.remove(0));
			if (!cards50.isEmpty())
				finalCards.add(cards50.remove(0));
			if (!cards40.isEmpty())
				finalCards.add(cards40.remove(0));
			if (!cards30.isEmpty())
				finalCards.add(cards30.remove(0));
			if (!cards20.isEmpty())
				finalCards.add(cards20.remove(0));
			if (!cards0.isEmpty())
				finalCards.add(cards0.remove(0));
		}
		
		// Swap some positions to go out of the order.
		// Fixed swaps need at least 45 cards; with fewer, the order is kept as it is.
		if (finalCards.size() < 45)
			return finalCards;
		Collections.swap(finalCards, 3, 6);
		Collections.swap(finalCards, 4, 19);
		Collections.swap(finalCards, 7, 11);
		Collections.swap(finalCards, 23, 31);
		Collections.swap(finalCards, 10, 34);
		Collections.swap(finalCards, 6, 44);
		
		return finalCards;
	}
	
	/**
	 * Gets an {@link Array} of {@link String} from JSON object.
	 * @param json {@link JsonValue}.
	 * @param val String value to get.
	 * @return {@link Array} of {@link String}.
	 */
	private static Array<String> getArray(JsonValue json, String val)
	{
		Array<String> arr = new Array<String>();
		String str = "";
		JsonValue jv = json.get(val);
		// A missing key yields null from get and this loop throws, making the caller skip the
		// whole card.
		for (JsonValue data : jv.iterator())
		{
			// Each element is taken through its JsonValue toString form, not a typed string
			// getter.
			str = data.toString();
			arr.add(str);
		}
		return arr;
	}
	
	/**
	 * Gets an {@link Array} of {@link Integer} from JSON object.
	 * @param json {@link JsonValue}.
	 * @param val String value to get.
	 * @return {@link Array} of {@link Integer}.
	 */
	private static Array<Integer> getArrayInt(JsonValue json, String val)
	{
		Array<Integer> arr = new Array<Integer>();
		try
		{
			String str = "";
			JsonValue jv = json.get(val);
			for (JsonValue data : jv.iterator())
			{
				str = data.toString();
				// Any non-numeric element aborts the loop; the numbers read so far are returned
				// and the card is kept.
				arr.add(Integer.valueOf(str));
			}
		} 
		catch (Exception e) 
		{}
		return arr;
	}

	/**
	 * Provides with a {@link Card} given an ID.
	 * @param pId Card ID.
	 */
	public static Card getCardById(int pId)
	{
		try 
		{
			if (Cache.CARDS == null)
				loadAllCards();
			
			// Linear scan; the first card with a matching id wins.
			for (Card card : Cache.CARDS)
				if (card.id == pId)
					return card;
			
		} 
		catch (Exception e) 
		{
			LogUtil.e(e);
		}
		return null;
	}
	
	/**
	 * Provides with a {@link Card} given an Image.
	 * @param pImage Card Image.
	 * @return {@link Card}.
	 */
	public static Card getCardByImage(String pImage)
	{
		try 
		{
			if (Cache.CARDS == null)
				loadAllCards();
			
			for (Card card : Cache.CARDS)
				if (card.image_file.equals(pImage))
					return card;
			
		} 
		catch (Exception e) 
		{
			LogUtil.e(e);
		}
		return null;
	}

	/**
	 * Gets the {@link Card} for a given level.
	 * @param level Level, starting at 1.
	 * @return a {@link Card}.
	 */
	public static Card getCardLevel(int level)
	{
		try
		{
			if (Cache.CARDS == null)
				loadAllCards();
			
			// Level 1 maps to index 0; out-of-range levels are logged and give null.
			return Cache.CARDS.get(level-1);
		}
		catch (Exception e)
		{
			LogUtil.e(e);
		}
		return null;
	}
	
	/**
	 * Validates whether the level is past the last {@link Card}.
	 * @param pLevel Level to verify.
	 * @return <code>true</code> if it is the end.
	 */
	public static boolean checkEnd(int pLevel)
	{
		try
		{
			// True once the level passes the last card; if the cache was never loaded the
			// exception path returns false.
			if ((pLevel-1) >= Cache.CARDS.size())
				return true;
		}
		catch (Exception e)
		{
			LogUtil.e(e);
		}
		return false;
	}

	/**
	 * Stores the View and Guessed Card on a HASH on Redis with {@link Card} info:
	 * "count:card:135" "view", "guessed".
	 * @param pCard {@link Card} to save.
	 * @param pCorrect whether the card was guessed.
	 */
	public static void saveStat(final Card pCard, boolean pCorrect) 
	{
		LogUtil.i("Saving Card stats...");
		// The view counter is bumped on every call; the guessed counter only when the card was
		// guessed.
		JedisService.hincrby(count_card + pCard.id, "view", 1, null);
		if (pCorrect)
			JedisService.hincrby(count_card + pCard.id, "guessed", 1, null);
	}
	
}
