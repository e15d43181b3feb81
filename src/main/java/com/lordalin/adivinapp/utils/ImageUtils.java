/*
 * Builds linearly filtered textures from pixmaps. One method can first crop a centred square and
 * scale it to a requested size.
 */
package com.lordalin.adivinapp.utils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Turns downloaded pixmaps into textures.
 */
public final class ImageUtils {

	private ImageUtils() {
	}

	public static TextureRegion getTextureRegion(Pixmap pixmap) {
		Texture texture = new Texture(pixmap);
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		return new TextureRegion(texture);
	}

	/**
	 * The centred square of the pixmap, scaled to width x height.
	 */
	public static TextureRegion getCroppedSquareTextureRegion(Pixmap pixmap, int width, int height) {
		int side = Math.min(pixmap.getWidth(), pixmap.getHeight());
		Pixmap square = new Pixmap(width, height, pixmap.getFormat());
		// For a 300x200 pixmap the side is 200, so the source x starts at 50 and y at 0. That
		// square is then stretched to width x height.
		square.drawPixmap(pixmap, (pixmap.getWidth() - side) / 2, (pixmap.getHeight() - side) / 2, side, side,
				0, 0, width, height);
		TextureRegion region = getTextureRegion(square);
		// The texture already holds the pixels, so the temporary pixmap is freed; the caller's
		// pixmap is not touched.
		square.dispose();
		return region;
	}
}
