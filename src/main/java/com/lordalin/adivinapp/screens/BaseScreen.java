/*
 * Keeps the shared foreground flag in Cache in step with the libGDX screen lifecycle: show and
 * resume set it, while pause clears it and empties the shared images cache. Subclasses that
 * override these methods call super to keep that behaviour.
 */
package com.lordalin.adivinapp.screens;

import com.badlogic.gdx.Screen;
import com.lordalin.adivinapp.utils.Cache;

public abstract class BaseScreen implements Screen {

	protected int mScreen; // Identifies current screen
	
	public void setScreen(int s) {
		mScreen = s;
	}
	
	@Override
	public void render(float delta) {
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		Cache.ON_FOREGROUND = true;
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
		//Libgdx images cache
		Cache.ON_FOREGROUND = false;
		Cache.imagesCache.clear();
	}

	@Override
	public void resume() {
		Cache.ON_FOREGROUND = true;
	}

	@Override
	public void dispose() {
	}

}
