/*
 * Boots the game: the constructor sets up the game definition, languages and profile, resets the
 * card and image caches, counts the launch and starts the notification service. It also queues
 * generic assets and card loading. Each frame, render draws two splash images, advances the asset
 * manager and moves a loading bar to match its progress. Once loading finishes, it switches to
 * LobbyScreen exactly once, while the back key stops loading and exits.
 */
package com.lordalin.adivinapp.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.lordalin.adivinapp.model.Profile;
import com.lordalin.adivinapp.services.CardsService;
import com.lordalin.adivinapp.ui.OverlayerActor;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Cache;
import com.lordalin.adivinapp.utils.NotificationService;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.Tools;

public class SplashScreen implements Screen, InputProcessor {
	private Stage mStage;
	private TextureAtlas mTextureAtlasOne;
	private TextureAtlas mTextureAtlasTwo;
	private OverlayerActor loadingBar;
	/**
	 * Ensures the lobby is opened only once; it is also set on back so no screen change follows an
	 * exit.
	 */
	private boolean mExecuted;

	public SplashScreen() {
		Tools.setGameDefinition();
		ScreenManager.getLanguagesManager().init();
		// A new profile is created only when none exists.
		if (Profile.getProfile() == null)
			Tools.createNewProfile();

		// Reset cached cards
		Cache.CARDS = null;

		Tools.updateLatency(null);

		this.mStage = new Stage(new ExtendViewport(Tools.BASELINE_WIDTH, Tools.BASELINE_HEIGHT));
		this.mTextureAtlasOne = new TextureAtlas("gfx/" + Tools.getDefFolder() + "splash-1.atlas");
		Image imgSplashOne = new Image(this.mTextureAtlasOne.findRegion("splash_lordalin-1"));

		this.mTextureAtlasTwo = new TextureAtlas("gfx/" + Tools.getDefFolder() + "splash-2.atlas");
		Image imgsplashTwo = new Image(this.mTextureAtlasTwo.findRegion("splash_lordalin-2"));

		// The launch counter grows on each construction and the notification counter resets to 0;
		// with 3 stored, 4 is saved and passed to the notification service.
		Preferences settings = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		int counter = settings.getInteger("prefs_counter_played", 0);
		counter++;
		settings.putInteger("prefs_counter_played", counter);
		settings.putInteger("prefs_notif_counter", 0);
		settings.flush();

		NotificationService notifService = NotificationService.getInstance(mStage);
		notifService.runNotificationService(counter);

		float sc = 1f;
		if (!Tools.keepAspectRatio()) {
			sc = 1.2f;
		}

		imgSplashOne.setScaleX(sc);
		imgsplashTwo.setScaleX(sc);

		// Centering uses the scaled width, since scaleX does not move the origin.
		imgSplashOne.setPosition(this.mStage.getWidth() / 2f - (imgSplashOne.getWidth() * sc) / 2f,
				this.mStage.getHeight() - imgSplashOne.getHeight());
		// The second image is stacked directly below the first, sharing its X.
		imgsplashTwo.setPosition(imgSplashOne.getX(), imgSplashOne.getY() - imgSplashOne.getHeight());

		// Assets are only queued here; the loading itself happens step by step in render.
		AssetsHandler.getInstance().loadGenericAssets();
		CardsService.loadAllCards();

		// The bar starts one stage width to the left, fully off screen, and slides right as
		// loading advances.
		this.loadingBar = new OverlayerActor(-this.mStage.getWidth(), imgsplashTwo.getY() + Tools.getScreenPixels(370f),
				this.mStage.getWidth(), Tools.getScreenPixels(7f), new Color(1f, 1f, 1f, 0.5f));

		this.mStage.addActor(imgSplashOne);
		this.mStage.addActor(imgsplashTwo);
		this.mStage.addActor(this.loadingBar);

		Cache.imagesCache.clear();
		Cache.imagesCoverCache.clear();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		this.mStage.act(delta);
		this.mStage.draw();

		// Each call loads a slice of the queue and returns true once everything is loaded.
		boolean loaded = AssetsHandler.getInstance().assetManager.update();
		if (loaded) {
			if (!this.mExecuted) {
				this.mExecuted = true;

				ScreenManager.getInstance().changeScreen(new LobbyScreen());
			}
		} else {
			float progress = AssetsHandler.getInstance().assetManager.getProgress();
			// x = width × (progress − 1): at 0.25 progress on a 720 width, x is −540, so a quarter
			// of the bar shows; it reaches 0 when loading completes.
			this.loadingBar.setX(this.mStage.getWidth() * (-1f + progress));

		}

	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(new InputMultiplexer(this.mStage, this));
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		this.mStage.dispose();
		// The atlases own their textures, so both must be disposed along with the stage.
		this.mTextureAtlasOne.dispose();
		this.mTextureAtlasTwo.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		boolean handled = true;

		// Marking mExecuted first keeps render from opening the lobby after the asset manager is
		// cleared.
		if (keycode == Keys.BACK) {
			this.mExecuted = true;
			AssetsHandler.getInstance().assetManager.clear();
			Gdx.app.exit();
		} else {
			handled = false;
		}

		return handled;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

}
