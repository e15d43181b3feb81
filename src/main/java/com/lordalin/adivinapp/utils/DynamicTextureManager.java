package com.lordalin.adivinapp.utils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Keeps downloaded card images with their pixmaps, so a texture can be made again from its pixmap.
 */
public final class DynamicTextureManager {
	private static final ObjectMap<String, Pixmap> pixmaps = new ObjectMap<String, Pixmap>();

	private DynamicTextureManager() {
	}

	public static void register(Pixmap pixmap, String url, TextureRegionDrawable drawable) {
		// A new pixmap for the same URL frees the old one; registering the same pixmap again must
		// not dispose it.
		Pixmap old = pixmaps.put(url, pixmap);
		if (old != null && old != pixmap)
			old.dispose();
		Cache.imagesCache.put(url, drawable);
	}
}
