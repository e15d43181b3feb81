/*
 * Declares localisation: loading a language, checking it exists, and looking up plain or formatted
 * strings by key.
 */
package com.lordalin.adivinapp.interfaces;

public interface ILanguagesManager {
	
	/**
	 * Spanish language code used as the fallback.
	 */
	public static final String DEFAULT_LANGUAGE = "es";
	
	void init();
	
	void update();

	String getString(String key);
	
	String getString(String key, Object... format);
	
	boolean exists(String lang);

	String getLanguageName();

	String getLanguage();

	boolean loadLanguage(String lang);

	boolean isPortuguese();
}
