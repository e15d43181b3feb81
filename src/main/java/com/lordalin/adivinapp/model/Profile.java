/*
 * Holds a player's account data and lifetime statistics, and stores them in two places: the local
 * profile entry in libGDX preferences, written with the app's JSON parser, and Redis through
 * JedisService. getProfile() and toProfile() parse a profile back and return null on any
 * exception, and isValid() checks the stored entry against a separately stored hash.
 * saveInRedisAndLocal() writes locally only after Redis reports a non-null result. Because
 * saveInRedis() does nothing for the default email, a default profile is saved by neither path.
 * The remaining methods derive display values: names, avatar ids, and win or guess percentages.
 */
package com.lordalin.adivinapp.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.lordalin.adivinapp.enums.Category;
import com.lordalin.adivinapp.enums.Gender;
import com.lordalin.adivinapp.services.JedisService;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.LogUtil;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.Tools;

public class Profile {
	
	public String name;
	public String facebookId;
	/**
	 * Identity of the profile: equals(), hashCode(), guest detection and the default-account check
	 * all read it.
	 */
	public String emailId;
	public String avatar;
	public String country;
	/**
	 * App version code, restamped from the platform before each Redis save; Match.getKey() reads
	 * it to choose between stored and derived match keys.
	 */
	public int version;
	public int coins;
	public int powerUps;
	public String gender;
	public String registrationId;
	public String lang;
	public long creationDate;
	public boolean notifications;
	public long lastLogin;
	public boolean en;
	public int totalPlayed;
	public int totalWon;
	public int totalTies;
	public int totalMovies;
	public int guessedMovies;
	public int totalMusic;
	public int guessedMusic;
	public int totalPlaces;
	public int guessedPlaces;
	public int totalPeople;
	public int guessedPeople;
	public int totalSports;
	public int guessedSports;
	public int totalVariette;
	public int guessedVariette;
	
	/**
	 * Parses the stored profile entry with the app's parser; a missing entry or any exception
	 * during parsing gives null, so callers must check for it.
	 */
	public static Profile getProfile(){
		Profile profile = null;
		try {
			Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
			String prof = prefs.getString("prefs_profile");
			profile = ScreenManager.getJsonParser().parseProfileFromJson(prof);
		} catch (Exception e) {}
		return profile;
	}
	/**
	 * Reads the stored profile and ignores this instance. It compares the stored hash with the
	 * stored profile's hash key; a missing or unparseable profile is not valid.
	 */
	public boolean isValid(){
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		String hashKeyPrefs = prefs.getString("prefs_profile_hash");
		String prof = prefs.getString("prefs_profile");
		Profile profile = ScreenManager.getJsonParser().parseProfileFromJson(prof);
		return profile != null && hashKeyPrefs.equals(profile.getHashKey());
	}
	
	public static Profile toProfile(String pJson) {
		Profile profile = null;
		try {
			profile = ScreenManager.getJsonParser().parseProfileFromJson(pJson);
		} catch (Exception e) {}
		return profile;
	}
	
	/**
	 * Overwrites the single local profile entry; flush() persists it.
	 */
	public void saveLocally(){
		String jsonProf = getJson();
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		prefs.putString("prefs_profile", jsonProf);
		prefs.flush();
		LogUtil.i("Local profile updated: " +jsonProf);
	}
	
	/**
	 * Stamps the current version, then saves to Redis. The local copy is written only inside the
	 * callback and only when the result is non-null, so a failed remote save leaves the local
	 * entry as it was.
	 */
	public void saveInRedisAndLocal(){
		version = ScreenManager.getPlatformUtils().getVersionCode();
		saveInRedis(new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				if(pCallbackValue != null){
					saveLocally();
				}else{
					LogUtil.i("Could not save local...");
				}
			}
		});
	}
	
	/**
	 * SHA-1 of a fixed string, computed through the platform utils; the result reads no field of
	 * this profile, and isValid() compares it with the stored hash.
	 */
	private String getHashKey(){
		String plainText = "HASH_SECRET_PLACEHOLDER";
		String key = ScreenManager.getPlatformUtils().encodeToSHA1(plainText);
		return key;
	}
	
	/**
	 * Variant with no callback.
	 */
	public void saveInRedis(){
		saveInRedis(null);
	}
	
	/**
	 * Skips the default account entirely, so no callback fires for it. Otherwise it stamps the
	 * version and forwards JedisService's result when a callback is given, and only logs when none
	 * is.
	 */
	public void saveInRedis(final Callback<Object> callback) {
		if (!"default@game.example".equals(emailId)) {
			version = ScreenManager.getPlatformUtils().getVersionCode();
			JedisService.saveProfile(Profile.this, new Callback<Object>() {
				@Override
				public void onCallback(Object pCallbackValue) {
					if(callback != null){
						LogUtil.i("Redis profile saved: " + pCallbackValue);
						callback.onCallback(pCallbackValue);
					}else{
						LogUtil.i("Could not save profile in redis.");
					}
				}
			});
		}
	}
	
	public String getJson(){
		return ScreenManager.getJsonParser().parseProfile(Profile.this);
	}
	
	/**
	 * Serializes with libGDX Json in standard output mode, not with the app parser that getJson()
	 * and saveLocally() use.
	 */
	public static String getJson(Profile pProf){
		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);
		return json.toJson(pProf);
	}
	
	public static String getJsonFromPrefs(){
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		return prefs.getString("prefs_profile");
	}
	
	/**
	 * Static form of saveLocally() for any profile, without the log line.
	 */
	public static void save(Profile pProf) {
		String jsonProf = ScreenManager.getJsonParser().parseProfile(pProf);
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		prefs.putString("prefs_profile", jsonProf);
		prefs.flush();
	}
	
	/**
	 * Returns this profile's email.
	 */
	public String getEmail(){
		return emailId;
	}
	
	public boolean hasFacebook(){
		return Tools.isValidString(facebookId);
	}
	
	public String toString(){
		String properties = "Name: " + name 
							+ "\nFacebook id: " + facebookId
							+ "\nGender: " + gender
							+ "\nVersion: " + version 
							+ "\nEmail id: " + emailId
							+ "\nLanguage: " + lang
							+ "\n\n";
		return properties;
	}
	
	public String getFirstName(){
		return Tools.getFirstName(name);
	}
	
	public boolean isFemale(){
		return Gender.FEMALE.toString().equals(gender);
	}
	
	public String getName() {
		// Facebook-linked profiles show a shortened name; others show the name as stored.
		if(hasFacebook()){
			return Tools.getShortName(name);
		}
		return name;
	}
	
	public boolean isGuest(){
		// A profile counts as a guest if the email contains "guest" anywhere; emailId must not be
		// null.
		boolean isGuest = emailId.contains("guest");
		return isGuest;
	}
	
	/**
	 * Win rate as a whole-percentage string: 3 wins of 4 played gives "75%", and no games played
	 * gives "0%".
	 */
	public String getEficciency(){
		double eff = 0.0;
		if(totalPlayed != 0){
			eff = (Double.valueOf(totalWon) / totalPlayed) * 100;
		}
		return (int)Math.round(eff) + "%";
	}
	
	public int getTotalGuessed(){
		return guessedMovies + guessedMusic + guessedPeople + guessedPlaces + guessedSports + guessedVariette;
	}
	
	public int getTotal(){
		return totalMovies + totalMusic + totalPeople + totalPlaces + totalSports + totalVariette;
	}
	
	/**
	 * Numeric form of the overall guess rate across all six categories: 5 guessed of 8 gives 62.5,
	 * which rounds to 63; no cards gives 0.
	 */
	public int getCardsTotalEfficiency(){
		int guessed = guessedMovies + guessedMusic + guessedPeople + guessedPlaces + guessedSports + guessedVariette;
		int total = totalMovies + totalMusic + totalPeople + totalPlaces + totalSports + totalVariette;
		double eff = 0.0;
		if(total != 0){
			eff = (Double.valueOf(guessed) / total) * 100;
		}
		LogUtil.i("getCardsTotalEfficiency(): " + eff);
		return (int)Math.round(eff);
	}
	
	public boolean isDefaultEmail(){
		return "default@game.example".equals(emailId);
	}

	/**
	 * Maps empty or legacy values to current avatar ids. An empty value gives avatar-0 for male
	 * and avatar-4 otherwise, including a null gender, and the two default names map the same way.
	 * The old avatar_m-1 and avatar_w-1 values are also written back into the field, so this
	 * getter changes state; any other value is returned as is.
	 */
	public String getAvatar() {
		if(avatar == null || "".equals(avatar)){
			if(Gender.MALE.toString().equals(gender)){
				return "avatar-0";
			}
			return "avatar-4";
		}else if("default_man".equals(avatar)){
			return "avatar-0";
		}else if("default_woman".equals(avatar)){
			return "avatar-4";
		}else if("avatar_m-1".equals(avatar) || "avatar_w-1".equals(avatar)){
			avatar = "avatar_w-1".equals(avatar) ? "avatar-4" : "avatar-0";
			return avatar;
		}
		return avatar;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by emailId only; null and other types are not equal, and hashCode matches.
		if(!(obj instanceof Profile)){
			return false;
		}
		Profile p = (Profile)obj;
		return emailId == null ? p.emailId == null : emailId.equals(p.emailId);
	}

	@Override
	public int hashCode() {
		return emailId == null ? 0 : emailId.hashCode();
	}

	/**
	 * Same rounding as getEficciency(), applied per category; a zero total or a category not
	 * listed here gives "0%".
	 */
	public String getCatEfficiency(Category pCat) {
		double eff = 0.0;
		if(Category.MOVIES.equals(pCat)){
			if(totalMovies != 0){
				eff = (Double.valueOf(guessedMovies) / totalMovies) * 100;
			}
		}else if(Category.MUSIC.equals(pCat)){
			if(totalMusic != 0){
				eff = (Double.valueOf(guessedMusic) / totalMusic) * 100;
			}
		}else if(Category.SPORTS.equals(pCat)){
			if(totalSports != 0){
				eff = (Double.valueOf( guessedSports)/ totalSports) * 100;
			}
		}else if(Category.PLACES.equals(pCat)){
			if(totalPlaces != 0){
				eff = (Double.valueOf(guessedPlaces) / totalPlaces) * 100;
			}
		}else if(Category.PEOPLE.equals(pCat)){
			if(totalPeople != 0){
				eff = (Double.valueOf(guessedPeople) / totalPeople) * 100;
			}
		}else if(Category.VARIETTE.equals(pCat)){
			if(totalVariette != 0){
				eff = (Double.valueOf(guessedVariette) / totalVariette) * 100;
			}
		}
		return (int)Math.round(eff) + "%";
	}
}
