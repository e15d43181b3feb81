/*
 * Draws a filled, alpha-blended rectangle with its own ShapeRenderer, keeping position and size in
 * its own fields instead of Actor's. Height comes only from the constructors, because setHeight is
 * not overridden and draw reads mHeight.
 */
package com.lordalin.adivinapp.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class RectActor extends Actor {

	private float mX;
	private float mY;
	private Color mColor = Color.BLACK;

	private ShapeRenderer shapeRenderer = new ShapeRenderer();

	private float mInitialWidth;
	private float mWidth;
	private float mHeight;

	public RectActor(float width, float height) {
		mInitialWidth = width;
		mWidth = width;
		mHeight = height;
		setPosition(0, 0);
		setWidth(mWidth);
		setHeight(mHeight);
		mColor = new Color(106f/255f, 194f/255f, 0f/255f, 0.8f);
	}

	/**
	 * This constructor leaves mInitialWidth at 0, so getInitialWidth returns 0 for rectangles
	 * built this way.
	 */
	public RectActor(float pX, float pY, float pWidth, float pHeight, Color pColor) {
		mHeight = pHeight;
		setPosition(pX, pY);
		setWidth(pWidth);
		setHeight(pHeight);
		mColor = pColor;
	}

	@Override
	public float getX() {
		return mX;
	}

	@Override
	public float getY() {
		return mY;
	}

	@Override
	public void setColor(Color pColor) {
		mColor = pColor;
	}

	@Override
	public void setWidth(float width) {
		mWidth = width;
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public void setPosition(float x, float y) {
		mX = x;
		mY = y;
	}

	public float getInitialWidth() {
		return mInitialWidth;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The batch is ended so that the ShapeRenderer can draw, and it is begun again at the end
		// so the stage's later drawing still works.
		batch.end();
		Gdx.gl.glEnable(GL20.GL_BLEND);

		shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);

		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		// The fill alpha is the own color's alpha times the actor's alpha, so 0.8 at actor alpha
		// 0.5 draws at 0.4.
		shapeRenderer.setColor(mColor.r, mColor.g, mColor.b, mColor.a * getColor().a);
		shapeRenderer.rect(mX, mY, mWidth, mHeight);
		shapeRenderer.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
		batch.begin();
	}
	
	/**
	 * This queues an alpha action on the actor's color, which draw multiplies into the fill.
	 * Because the value is an int, only whole alphas such as 0 or 1 can be requested.
	 */
	public void setAlpha(int alpha) {
		super.addAction(Actions.alpha(alpha));
	}
}
