package com.lordalin.adivinapp.utils;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.lordalin.adivinapp.model.Card;

import java.util.ArrayList;

/**
 * Values shared by the whole game while it runs.
 */
public final class Cache {
	/**
	 * Static fields outlive every screen and keep their values until something assigns them again.
	 */
	public static boolean ON_FOREGROUND;
	/** Loaded cards in level order. */
	public static ArrayList<Card> CARDS;
	/** Round trip of the last server ping in ms; Integer.MAX_VALUE when it failed. */
	public static long latency = Integer.MAX_VALUE;
	/**
	 * Keyed by image URL; DynamicTextureManager.register replaces the entry when a URL is
	 * registered again.
	 */
	public static final ObjectMap<String, TextureRegionDrawable> imagesCache = new ObjectMap<String, TextureRegionDrawable>();
	/**
	 * Cover images are kept apart from imagesCache and are never touched by register.
	 */
	public static final ObjectMap<String, TextureRegionDrawable> imagesCoverCache = new ObjectMap<String, TextureRegionDrawable>();
	/** Match id of the notification that launched the game. */
	public static String NOTIF_MATCH_ID;
	/** Banner height in pixels. */
	public static int ADS_HEIGHT;

	private Cache() {
	}
}
