package com.lordalin.adivinapp.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A filled rectangle in its colour (a tinted overlay or a bar) that is hit by touches within its
 * bounds.
 */
public class OverlayerActor extends Actor {

	private Texture mTexture;

	public OverlayerActor(float x, float y, float width, float height, Color color) {
		setBounds(x, y, width, height);
		setColor(color);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The 1x1 white texture is made on the first draw, when a GL context exists, and is tinted
		// by the batch colour.
		if (mTexture == null) {
			Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			mTexture = new Texture(pixmap);
			pixmap.dispose();
		}
		Color color = getColor();
		// Copied because setColor changes the batch's own colour object; restoring it stops the
		// tint reaching later actors.
		Color previous = batch.getColor().cpy();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(mTexture, getX(), getY(), getWidth(), getHeight());
		batch.setColor(previous);
	}
}
