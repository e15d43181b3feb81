/*
 * Holds one two-player match as plain public fields, seen from both sides: coins, per-card
 * responses and bets, whose turn it is, round history and per-category guess counts. The object is
 * serialized with libGDX Json into a preferences entry named from getKey(), read back by
 * getPrefsMatch(), and sent to Redis through JedisService. getRoundUserPoints() and
 * getRoundOpponentPoints() score the current round from the response and bet lists.
 * getMatchResult() turns coins or a resignation into a lost, won or tied code, and compareTo()
 * orders matches newest first by date. getKey() dereferences opponentProfile, so it must be set
 * before any local save, remove or load.
 */
package com.lordalin.adivinapp.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.lordalin.adivinapp.enums.Category;
import com.lordalin.adivinapp.services.JedisService;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.LogUtil;
import com.lordalin.adivinapp.utils.Tools;

public class Match implements Comparable<Match>{
	
	/**
	 * Stored match id; getKey() returns it only when the opponent's profile version is 31 or
	 * above.
	 */
	public String key;
	/**
	 * Email of the player who created the match; getKey() compares it with the local profile's
	 * email to decide the order of the two emails in a derived key.
	 */
	public String creator;
	public int round;
	public int myCoins;
	public int opponentCoins;
	public Profile opponentProfile;
	public int nextCard;
	public Array<Card> cards; 
	public Array<Integer> cardIds; 
	/**
	 * One entry per card in the round; when scoring, a value above zero counts as a correct guess
	 * and anything else as a miss.
	 */
	public Array<Integer> myResponses;
	public Array<Integer> opponentResponses;
	/**
	 * Coins staked per card; added to the round score on a correct response and subtracted
	 * otherwise.
	 */
	public Array<Integer> myBets;
	public Array<Integer> opponentBets;
	/**
	 * Guess of the other side's response for each card, compared for equality with that side's
	 * responses; -1 means no guess and scores nothing.
	 */
	public Array<Integer> myExtraBets;
	public Array<Integer> opponentExtraBets;
	public boolean myTurn;
	public int myCantCorrect;
	public int opponentCantCorrect;
	public int myInitRoundCoins;
	public int opponentInitRoundCoins;
	public boolean finished;
	/**
	 * Timestamp that compareTo() uses for ordering.
	 */
	public long date;
	public Array<Round> rounds;
	/**
	 * Email of the player who resigned; when it is a valid string it decides getMatchResult()
	 * regardless of coins.
	 */
	public String resigned;
	/**
	 * When false, getStringMatchResult() shows the generic game-over text instead of won, lost or
	 * tied.
	 */
	public boolean approved;
	//Efficiency
	public int myTotalMovies;
	/**
	 * Guessed and total pairs per category for each side, turned into percentages by
	 * getMyCatEfficiency() and getOppCatEfficiency().
	 */
	public int myGuessedMovies;
	public int myTotalMusic;
	public int myGuessedMusic;
	public int myTotalPlaces;
	public int myGuessedPlaces;
	public int myTotalPeople;
	public int myGuessedPeople;
	public int myTotalSports;
	public int myGuessedSports;
	public int myTotalVariette;
	public int myGuessedVariette;
	public int opponentTotalMovies;
	public int opponentGuessedMovies;
	public int opponentTotalMusic;
	public int opponentGuessedMusic;
	public int opponentTotalPlaces;
	public int opponentGuessedPlaces;
	public int opponentTotalPeople;
	public int opponentGuessedPeople;
	public int opponentTotalSports;
	public int opponentGuessedSports;
	public int opponentTotalVariette;
	public int opponentGuessedVariette;
	
	public String toJson() {
		Json json = new Json();
		// Standard JSON output with quoted names, the same setting getPrefsMatch() uses to read
		// the entry back.
		json.setOutputType(JsonWriter.OutputType.json);
		return json.toJson(Match.this);
	}
	
	public void saveLocal(){
		String jsonText = toJson();
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		// The entry name is the fixed prefix plus getKey(), so saving again under the same key
		// overwrites the entry; flush() persists it.
		prefs.putString("prefs_match" + getKey(), jsonText);
		prefs.flush();
		LogUtil.i("Match saved locally: " + jsonText);
	}
	
	public void removeLocal(){
		LogUtil.i("Local match remoed from prefs: " + getKey());
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		// Uses the same prefix-plus-key name as saveLocal(), so it removes exactly the entry that
		// saveLocal() wrote.
		prefs.remove("prefs_match" + getKey());
		prefs.flush();
	}
	
	/**
	 * Loads a separate Match from preferences under this match's key and leaves this object
	 * unchanged; any exception during the read or the parse yields null.
	 */
	public Match getPrefsMatch() {
		Match match = null;
		try {
			Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
			String jsonText = prefs.getString("prefs_match" + getKey());
			Json json = new Json();
			json.setOutputType(JsonWriter.OutputType.json);
			match = json.fromJson(Match.class, jsonText);
		} catch (Exception e) {}
		return match;
	}

	@Override
	public int compareTo(Match another) {
		// The arguments are swapped so larger dates sort first: with this.date 100 and
		// another.date 200 the result is positive, and this match goes after the newer one.
		return new Long(another.date).compareTo(Long.valueOf(this.date));
	}
	
	public String toString() {
		if (opponentProfile != null) {
			return "Match againtst " + opponentProfile.name + ". Round: " + round + ". Its player turn: " + myTurn;
		}
		return "Round: " + round + ". Its player turn: " + myTurn;
	}
	
	/**
	 * Logs the JedisService result and forwards it to callback; callback may be null.
	 */
	public void saveInRedis(final Callback<Boolean> callback) {
		JedisService.saveMatch(Match.this, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean pCallbackValue) {
				LogUtil.i("Match saved: " + pCallbackValue);
				if (callback != null) {
					callback.onCallback(pCallbackValue);
				}
			}
		});
	}
	
	/**
	 * Returns 0 for lost, 1 for won and 2 for tied, the codes getStringMatchResult() maps to text.
	 */
	public int getMatchResult(){
		Profile profile = Profile.getProfile();
		int result = 0;
		// A resignation counts as a win for whoever did not resign: the result is 1 unless the
		// resigned email is the local profile's, and 0 otherwise.
		if(Tools.isValidString(resigned)){
			LogUtil.i("Match ended. " + resigned + " resigned.");
			if(!profile.emailId.equals(resigned)){
				result = 1;
			}
		}else if(round < 5 && myCoins >= 3 && opponentCoins >= 3){
		}else{
			// Reached when coins decide the match: round 5 or later, or either side below 3 coins.
			// An undecided match falls into the empty branch above and returns 0.
			LogUtil.i("Match has finished successfully.");
			LogUtil.i("My coins: " + myCoins);
			LogUtil.i("Opponent coins: " + opponentCoins);
			if(myCoins > opponentCoins){
				result = 1;
			}else if(myCoins >= opponentCoins){
				result = 2;
			}else{
				result = 0;
			}
		}
		return result;
	}
	
	public String getStringMatchResult(){
		String matchFinished = "";
		if(!approved){
			matchFinished = Tools.getString("game_over");
		}else{
			int result = getMatchResult();
			switch (result) {
				case 0:
					matchFinished = Tools.getString("you_lost");
					break;
				case 1:
					matchFinished = Tools.getString("you_won");
					break;
				case 2:
					matchFinished = Tools.getString("you_tied");
					break;
				default:
					break;
			}
		}
		return matchFinished;
	}
	
	/**
	 * Percentage of this side's guessed cards in a category, rounded to a whole number with a %
	 * sign: 2 of 3 gives 66.67 and "67%". A zero total, or a category not listed here (including
	 * null), gives "0%".
	 */
	public String getMyCatEfficiency(Category pCat){
		double eff = 0.0;
		if(Category.MOVIES.equals(pCat)){
			if(myTotalMovies != 0){
				eff = (Double.valueOf(myGuessedMovies) / myTotalMovies) * 100;
			}
		}else if(Category.MUSIC.equals(pCat)){
			if(myTotalMusic != 0){
				eff = (Double.valueOf(myGuessedMusic) / myTotalMusic) * 100;
			}
		}else if(Category.SPORTS.equals(pCat)){
			if(myTotalSports != 0){
				eff = (Double.valueOf(myGuessedSports) / myTotalSports) * 100;
			}
		}else if(Category.PLACES.equals(pCat)){
			if(myTotalPlaces != 0){
				eff = (Double.valueOf(myGuessedPlaces) / myTotalPlaces) * 100;
			}
		}else if(Category.PEOPLE.equals(pCat)){
			if(myTotalPeople != 0){
				eff = (Double.valueOf(myGuessedPeople) / myTotalPeople) * 100;
			}
		}else if(Category.VARIETTE.equals(pCat)){
			if(myTotalVariette != 0){
				eff = (Double.valueOf(myGuessedVariette) / myTotalVariette) * 100;
			}
		}
		return (int)Math.round(eff) + "%";
	}
	
	/**
	 * Same calculation as getMyCatEfficiency(), applied to the opponent's counters.
	 */
	public String getOppCatEfficiency(Category pCat){
		double eff = 0.0;
		if(Category.MOVIES.equals(pCat)){
			if(opponentTotalMovies != 0){
				eff = (Double.valueOf(opponentGuessedMovies) / opponentTotalMovies) * 100;
			}
		}else if(Category.MUSIC.equals(pCat)){
			if(opponentTotalMusic != 0){
				eff = (Double.valueOf(opponentGuessedMusic) / opponentTotalMusic) * 100;
			}
		}else if(Category.SPORTS.equals(pCat)){
			if(opponentTotalSports != 0){
				eff = (Double.valueOf(opponentGuessedSports) / opponentTotalSports) * 100;
			}
		}else if(Category.PLACES.equals(pCat)){
			if(opponentTotalPlaces != 0){
				eff = (Double.valueOf(opponentGuessedPlaces) / opponentTotalPlaces) * 100;
			}
		}else if(Category.PEOPLE.equals(pCat)){
			if(opponentTotalPeople != 0){
				eff = (Double.valueOf(opponentGuessedPeople) / opponentTotalPeople) * 100;
			}
		}else if(Category.VARIETTE.equals(pCat)){
			if(opponentTotalVariette != 0){
				eff = (Double.valueOf(opponentGuessedVariette) / opponentTotalVariette) * 100;
			}
		}
		return (int)Math.round(eff) + "%";
	}

	/**
	 * Returns the stored key when the opponent is on version 31 or above. Otherwise it builds
	 * match_<creator email>_<other email>, ordering by creator so that both players derive the
	 * same key; this needs creator set and a stored local profile.
	 */
	public String getKey() {
		if(opponentProfile.version >= 31){
			return key;
		}
		Profile profile = Profile.getProfile();
		String emailCreator = "";
		String emailTakker = "";
		if (creator.equals(profile.emailId)) {
			emailCreator = profile.emailId;
			emailTakker = opponentProfile.emailId;
		} else {
			emailTakker = profile.emailId;
			emailCreator = opponentProfile.emailId;
		}	
		return "match_" + emailCreator + "_" + emailTakker;
	}
	
	/**
	 * Scores the opponent's round. For each of the first three cards it adds the bet if the
	 * response is above zero and subtracts it otherwise. Then each extra bet gives +1 when it
	 * equals my response to that card, and -1 when it differs and is not -1. Example: responses
	 * [1, 0], bets [2, 1] and extra bets [0] against my response 0 give 2 - 1 + 1 = 2.
	 */
	public int getRoundOpponentPoints(){
		int actual = 0;
		if (opponentResponses != null && opponentResponses.size > 0) {
			if (opponentResponses.get(0) > 0) {
				actual += opponentBets.get(0);
			} else {
				actual -= opponentBets.get(0);
			}
		}
		if (opponentResponses != null && opponentResponses.size > 1) {
			if (opponentResponses.get(1) > 0) {
				actual += opponentBets.get(1);
			} else {
				actual -= opponentBets.get(1);
			}
		}
		if (opponentResponses != null && opponentResponses.size > 2) {
			if (opponentResponses.get(2) > 0) {
				actual += opponentBets.get(2);
			} else {
				actual -= opponentBets.get(2);
			}
		}
		// myResponses must hold an entry for each extra bet read here, because the extra bets are
		// checked against it by index.
		if (opponentExtraBets != null && opponentExtraBets.size > 0) {
			int bet = opponentExtraBets.get(0);
			int response = myResponses.get(0);
			if (bet == response) {
				actual++;
			} else if (bet != -1) {
				actual --;
			}
		}
		if (opponentExtraBets != null && opponentExtraBets.size > 1) {
			int bet = opponentExtraBets.get(1);
			int response = myResponses.get(1);
			if (bet == response) {
				actual++;
			} else if (bet != -1) {
				actual --;
			}
		}
		if (opponentExtraBets != null && opponentExtraBets.size > 2) {
			int bet = opponentExtraBets.get(2);
			int response = myResponses.get(2);
			if (bet == response) {
				actual++;
			} else if (bet != -1) {
				actual --;
			}
		}
		return actual;
	}
	
	/**
	 * Mirror of getRoundOpponentPoints() for the local player: own bets are scored by own
	 * responses, then own extra bets against the opponent's responses. Each step is skipped unless
	 * both lists have that index, so missing or short lists add nothing.
	 */
	public int getRoundUserPoints(){
		int actual = 0;
		if (myResponses != null && myResponses.size > 0 && myBets != null && myBets.size > 0) {
			if (myResponses.get(0) > 0) {
				actual += myBets.get(0);
			} else {
				actual -= myBets.get(0);
			}
		}
		if (myResponses != null && myResponses.size > 1 && myBets != null && myBets.size > 1) {
			if (myResponses.get(1) > 0) {
				actual += myBets.get(1);
			} else {
				actual -= myBets.get(1);
			}
		}
		if (myResponses != null && myResponses.size > 2 && myBets != null && myBets.size > 2) {
			if (myResponses.get(2) > 0) {
				actual += myBets.get(2);
			} else {
				actual -= myBets.get(2);
			}
		}
		
		if (opponentResponses != null && opponentResponses.size > 0 && myExtraBets != null && myExtraBets.size > 0) {
			int bet = myExtraBets.get(0);
			int response = opponentResponses.get(0);
			if (bet == response) {
				actual++;
			} else if (bet != -1) {
				actual--;
			}
		}
		if (opponentResponses != null && opponentResponses.size > 1 && myExtraBets != null && myExtraBets.size > 1) {
			int bet = myExtraBets.get(1);
			int response = opponentResponses.get(1);
			if (bet == response) {
				actual++;
			} else if (bet != -1) {
				actual--;
			}
		}
		if (opponentResponses != null && opponentResponses.size > 2 && myExtraBets != null && myExtraBets.size > 2) {
			int response = opponentResponses.get(2);
			int bet = myExtraBets.get(2);
			if (bet == response) {
				actual++;
			} else if (bet != -1) {
				actual--;
			}
		}
		return actual;
	}
}
