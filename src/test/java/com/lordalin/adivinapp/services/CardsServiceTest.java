/*
 * Checks how CardsService builds Cache.CARDS from the cards JSON it keeps in preferences.
 * updatePrefs stores a JSON array and loadAllCards parses it into the cache. getCardLevel then
 * returns the card for a level, and checkEnd says whether a level lies past the cached cards. With
 * nothing stored, the bundled cards fill the preference.
 */
package com.lordalin.adivinapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordalin.adivinapp.AndroidLauncher;
import com.lordalin.adivinapp.utils.Cache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardsServiceTest {

	/**
	 * Launching the real activity sets up libGDX and the app's preferences, which CardsService
	 * reads and writes.
	 */
	@Before
	public void startTheApp() {
		Robolectric.buildActivity(AndroidLauncher.class).setup();
	}

	/**
	 * Builds one card's JSON with the fields the loader reads: image file and path, language, tags
	 * with the category first, country and guessrate.
	 */
	private static String card(int id, int guessrate, String lang) {
		return "{\"id\":" + id + ",\"answer\":\"CARTA " + id + "\",\"image_file\":\"" + id + ".png\",\"image_path\":\"/cards/\","
				+ "\"lang\":\"" + lang + "\",\"tags\":[\"movies\",\"A\",\"B\"],\"country\":[\"AR\"],\"guessrate\":" + guessrate + "}";
	}

	@Test
	public void levelsFollowTheGuessRateBucketsAndSkipBadAndEnglishCards() {
		StringBuilder json = new StringBuilder("[");
		for (int id = 1; id <= 46; id++)
			json.append(card(id, 100 - id, "es")).append(',');
		json.append(card(100, 99, "en")).append(',');
		json.append("{\"id\":101,\"answer\":\"SIN RUTA\",\"lang\":\"es\",\"tags\":[\"music\",\"A\",\"B\"],\"country\":[]}");
		CardsService.updatePrefs(json.append(']').toString());

		CardsService.loadAllCards();

		assertEquals(46, Cache.CARDS.size());
		int[] expectedIds = { 1, 11, 12, 2, 17, 41, 30, 42 };
		for (int level = 1; level <= expectedIds.length; level++) {
			assertEquals(expectedIds[level - 1], CardsService.getCardLevel(level).id);
			assertEquals(level, CardsService.getCardLevel(level).level);
		}
		assertFalse(CardsService.checkEnd(46));
		assertTrue(CardsService.checkEnd(47));
	}

	@Test
	public void fewerThan45UsableCardsAreCachedToo() {
		// There is no minimum count: two cards are cached, and level 2 is card 2. A malformed
		// array leaves the cache empty, so level 1 is already the end.
		CardsService.updatePrefs("[" + card(1, 95, "es") + "," + card(2, 15, "es") + "]");
		CardsService.loadAllCards();
		assertEquals(2, Cache.CARDS.size());
		assertEquals(2, CardsService.getCardLevel(2).id);

		CardsService.updatePrefs("[{not json");
		CardsService.loadAllCards();
		assertTrue(Cache.CARDS.isEmpty());
		assertTrue(CardsService.checkEnd(1));
	}

	@Test
	public void theBundledCardsFillThePreferenceOnFirstRun() {
		CardsService.loadAllCards();

		assertTrue(Cache.CARDS.size() >= 45);
		assertTrue(com.lordalin.adivinapp.utils.Tools.getPreference("prefs_cards").startsWith("["));
	}
}
