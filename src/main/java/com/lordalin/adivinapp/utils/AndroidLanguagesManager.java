/*
 * ILanguagesManager backed by a libGDX I18NBundle loaded from the internal files
 * i18n/strings_<lang>.properties. The language stays at the default until loadLanguage finds a
 * file for another code.
 */
package com.lordalin.adivinapp.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;
import com.lordalin.adivinapp.interfaces.ILanguagesManager;

import java.util.Locale;

/**
 * Game texts from the bundle files shipped in assets/i18n (strings_<lang>.properties).
 */
public class AndroidLanguagesManager implements ILanguagesManager {
	private static final String BUNDLE = "i18n/strings";

	private I18NBundle bundle;
	private String language = DEFAULT_LANGUAGE;

	@Override
	public void init() {
		// init must run before any getString call, because getString reads the bundle that this
		// load creates.
		loadLanguage(DEFAULT_LANGUAGE);
	}

	@Override
	public void update() {
		// Reloads the bundle for the current language.
		loadLanguage(language);
	}

	@Override
	public String getString(String key) {
		return bundle.get(key);
	}

	@Override
	public String getString(String key, Object... format) {
		return bundle.format(key, format);
	}

	@Override
	public boolean exists(String lang) {
		return Gdx.files.internal(BUNDLE + "_" + lang + ".properties").exists();
	}

	@Override
	public String getLanguageName() {
		Locale locale = new Locale(language);
		// Gives the language's name in that same language; for example, "es" gives "español".
		return locale.getDisplayLanguage(locale);
	}

	@Override
	public String getLanguage() {
		return language;
	}

	@Override
	public boolean loadLanguage(String lang) {
		// An unknown code returns false and leaves both the bundle and the language unchanged.
		if (!exists(lang))
			return false;
		FileHandle base = Gdx.files.internal(BUNDLE);
		bundle = I18NBundle.createBundle(base, new Locale(lang), "UTF-8");
		language = lang;
		return true;
	}

	@Override
	public boolean isPortuguese() {
		return "pt".equals(language);
	}
}
