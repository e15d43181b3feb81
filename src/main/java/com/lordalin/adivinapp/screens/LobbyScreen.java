package com.lordalin.adivinapp.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.adivinapp.enums.Provider;
import com.lordalin.adivinapp.screens.modals.GenericModal;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.Configuration;
import com.lordalin.adivinapp.utils.ListenersUtil;
import com.lordalin.adivinapp.utils.LogUtil;
import com.lordalin.adivinapp.utils.NotificationService;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.SoundsPlayer;
import com.lordalin.adivinapp.utils.SoundsPlayer.SoundsState;
import com.lordalin.adivinapp.utils.Tools;

/**
 * Lobby screen: builds the menu stage once in the constructor and receives input through both the
 * stage and this class, which handles the back key.
 */
public class LobbyScreen extends BaseScreen implements InputProcessor {

	private Stage mStage;
	private Label mCoinsLabel;
	private GenericModal mGenericModal;

	public LobbyScreen(){
		
		this.mStage = new Stage(Tools.getViewport());
		Tools.addBaseBackground(this.mStage);

		// Coins label
		BitmapFont bmpFontDimboReg = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_100");
		ImageButton coinsBaseImage = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("coins_base")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("coins_base_over")));
		coinsBaseImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				ScreenManager.getInstance().pushScreen(new MarketScreen());
			}
		});
		
		Group groupCoins = new Group();
		groupCoins.addActor(coinsBaseImage);
		groupCoins.setPosition(this.mStage.getWidth() / 2 - coinsBaseImage.getWidth() / 2,
				Tools.getScreenPixels(60F));

		LabelStyle lblStyleWhitebig = new LabelStyle(bmpFontDimboReg, Color.WHITE);
		// The default of 50 is used only for this first label text. show() replaces it right away
		// with Tools.getCurrentCoins(), so the two sources must agree for the first frame to
		// match.
		int coins = Tools.getPreferenceInt("prefs_game_coins", 50);
		
		this.mCoinsLabel = new Label(coins + "", lblStyleWhitebig);
		this.mCoinsLabel.setWrap(true);
		this.mCoinsLabel.setAlignment(Align.center);
		// The bounds are relative to groupCoins, not to the stage, because the label is added to
		// the group. The 50 px x-offset shifts the centred text to the right inside the coin base.
		this.mCoinsLabel.setBounds(
				Tools.getScreenPixels(50F),
				Tools.getScreenPixels(10F),
				coinsBaseImage.getWidth(), coinsBaseImage.getHeight());
		// The label sits on top of coinsBaseImage. Without this line it would swallow taps meant
		// to open the market.
		this.mCoinsLabel.setTouchable(Touchable.disabled);
		groupCoins.addActor(this.mCoinsLabel);
		
		this.mStage.addActor(groupCoins);

		// Play button
		float spanYPlayBtn = Tools.getScreenPixels(100F);
		ImageButton playButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_play")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_play_over")));
		playButton.padBottom(Tools.getScreenPixels(20F));
		playButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				// Pause menu music
				SoundsPlayer.getInstance().pauseMenuMusic();
				// Proceed to new game
				ScreenManager.getInstance().pushScreen(new GameplayScreen());
				
			}
		});
		playButton.setPosition(
				this.mStage.getWidth() / 2 - playButton.getWidth() / 2, 
				this.mStage.getHeight() / 2 - playButton.getHeight() / 2 + Tools.getScreenPixels(50F));
		playButton.setName("new_game");
		this.mStage.addActor(playButton);
		
		/**
		 * MAIN MENU BUTTONS
		 */
		// Shop
		ImageButton shoppButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_shopping")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_shopping_over")));
		shoppButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				ScreenManager.getInstance().pushScreen(new MarketScreen());
			}
		});
		// The shop, factory and sound buttons share one row placed below the play button. Factory
		// and sound are positioned from shoppButton, so the shop button must be placed first.
		shoppButton.setPosition(
				this.mStage.getWidth() / 2 - shoppButton.getWidth() / 2, 
				playButton.getY() - shoppButton.getHeight() - spanYPlayBtn);
		this.mStage.addActor(shoppButton);

		// Factory
		ImageButton factoryButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_fab")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_fab_over")));
		factoryButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				ScreenManager.getInstance().pushScreen(new CardFactoryScreen());
			}
		});
		factoryButton.setPosition(
				shoppButton.getX() + shoppButton.getWidth() + Tools.getScreenPixels(100F), 
				shoppButton.getY());
		this.mStage.addActor(factoryButton);

		// Sounds
		SoundsState soundsState = SoundsPlayer.getInstance().getState();
		// The region name comes from the enum constant's name in lower case, so each SoundsState
		// needs matching "btn_sound_<state>" and "btn_sound_<state>_over" regions in the atlas.
		String soundsStateRegion = "btn_sound_"+soundsState.toString().toLowerCase();
		ImageButton soundButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(soundsStateRegion)),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(soundsStateRegion +"_over")));
		soundButton.addListener(ListenersUtil.getMenuSoundsListener("btn_sound_"));
		soundButton.setPosition(
				shoppButton.getX() - soundButton.getWidth() - Tools.getScreenPixels(100F), 
				shoppButton.getY());
		this.mStage.addActor(soundButton);

		// Facebook
		ImageButton facebookButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_fbk")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_fbk_over")));
		facebookButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				Gdx.net.openURI("https://www.social-page.example/");
			}
		});
		facebookButton.setPosition(
				this.mStage.getWidth() - facebookButton.getWidth() - Tools.getScreenPixels(60F), 
				groupCoins.getY() + Tools.getScreenPixels(8F));
		this.mStage.addActor(facebookButton);
		
		// Logo
		Image logo = new Image(AssetsHandler.getInstance().findRegion("logo"));
		// The logo is mirrored above the play button with the same spanYPlayBtn gap that separates
		// the play button from the shop row.
		logo.setPosition(this.mStage.getWidth() / 2 - logo.getWidth() / 2, playButton.getY() + playButton.getHeight() + spanYPlayBtn);
		this.mStage.addActor(logo);
		
		// Copyright modal
		ImageButton copyrightButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_copyright")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_copyright_over")));
		copyrightButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				// mGenericModal is assigned after this listener is attached, near the end of the
				// constructor. This works only because a click cannot arrive before the
				// constructor finishes.
				mGenericModal.show(Tools.getString("modal_copyright_title"), Tools.getString("modal_copyright_body"), Tools.getString("ok"));
			}
		});
		copyrightButton.setPosition(
				this.mStage.getWidth() - copyrightButton.getWidth() - Tools.getScreenPixels(15F), 
				this.mStage.getHeight() - copyrightButton.getHeight() - Tools.getScreenPixels(15F));
		this.mStage.addActor(copyrightButton);
		
		// Generic Modal
		this.mGenericModal = new GenericModal(this.mStage);
		
		NotificationService notifService = NotificationService.getInstance(this.mStage);
		notifService.proccessNotificationMessage();
		
		if(Tools.isIOS()){
			// This is posted to run on the render thread after the current frame's work, not
			// inside the constructor.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					ScreenManager.getHandler().loadRewardedVideo();
				}
			});
		}
		
		SoundsPlayer.getInstance().playMenuMusic();
		
		checkRateMessage();
		
	}
	
	/**
	 * Shows the rate prompt at most once per lobby construction. It is skipped if the modal is
	 * already open, for example when a notification opened it first.
	 */
	private void checkRateMessage(){
		if(!this.mGenericModal.isShowing()){
			Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
			int counter = prefs.getInteger("prefs_counter_played", 0);
			boolean showRate = prefs.getBoolean("prefs_show_rate_message", true);
			int cantAppeared = prefs.getInteger("prefs_show_rate_message_limit", 0);
			// After two declines, the appearance counter equals 2 and the prompt stops. Accepting
			// sets prefs_show_rate_message to false instead, which stops it for good.
			boolean maxAppearancesReached = (cantAppeared == 2 ? true : false);

			LogUtil.i("Rate modal appearances: "+ cantAppeared);

			// Not Amazon, below the appearance limit, rate still wanted, and every third game played
			if((!Provider.AMAZON_APPSTORE.equals(Configuration.provider) && !maxAppearancesReached && showRate) 
					&& counter > 0 && counter % 3 == 0 && (Tools.isAndroid() || Tools.isIOS() || Tools.isDesktop())
					){
				this.mGenericModal.positiveCallback = new Callback<Object>() {
					@Override
					public void onCallback(Object pCallbackValue) {
						mGenericModal.enableClose();
						// Every read and write uses the "PREFS_ADIVINAPP" file, and flush()
						// persists the change so the prompt stays off after a restart.
						Gdx.net.openURI(Configuration.provider.uriFree);
						Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
						// Don't ask to rate again
						prefs.putBoolean("prefs_show_rate_message", false);
						prefs.flush();
						mGenericModal.close();
					}
				};
				// The modal cannot be dismissed except through its two buttons. Both callbacks
				// re-enable closing before they call close().
				this.mGenericModal.disableClose();
				this.mGenericModal.negativeCallback = new Callback<Object>() {
					@Override
					public void onCallback(Object pCallbackValue) {
						mGenericModal.enableClose();
						Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
						// The limit is re-read from preferences instead of reusing cantAppeared,
						// so the stored value is the one that gets incremented.
						int cant = prefs.getInteger("prefs_show_rate_message_limit", 0);
						cant++;
						prefs.putInteger("prefs_show_rate_message_limit", cant);
						prefs.flush();
						LogUtil.i("Rate modal counter updated to: "+ cant);
						mGenericModal.close();
					}
				};
				this.mGenericModal.show(Tools.getString("modal_rate_title"), 
						Tools.getString("modal_rate_body", Configuration.provider.name), 
						Tools.getString("ok"), 
						Tools.getString("cancel"));
			}
		}
	}

/**
 * Method to handle event exit game for android.
 */
	private void exitGame(){
		// Any failure from the platform exit call is swallowed, so pressing back never crashes the
		// lobby.
		try{
			ScreenManager.getPlatformUtils().exitGame();
		}
		catch(Exception ex){
		}
	}

	/**
	 * Method gets called when a key is pressed.
	 * @param keycode the key code
	 * @return true if the event has been handled, false otherwise
	 */
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	/**
	 * Method gets called when a key is released.
	 * @param keycode the key code
	 * @return true if the event has been handled, false otherwise
	 */
	@Override
	public boolean keyUp(int keycode) {
		boolean response = false;
		// The back key is always reported as handled. It closes an open modal first and exits only
		// when no modal is showing.
		if (keycode == Keys.BACK) {
			response = true;
			if(this.mGenericModal.isShowing()){
				this.mGenericModal.close();
			}
			else{
				this.exitGame();
			}
		}
		return response;
	}


	/**
	 * Method gets called when a key character is typed.
	 * @param character the character
	 * @return true if the event has been handled, false otherwise
	 */
	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	/**
	 * Method gets called when a press on the touch screen is started.
	 * @param screenX the screen's X position
	 * @param screenY the screen's Y position
	 * @param pointer the pointer
	 * @param button the button 
	 * @return true if the event has been handled, false otherwise
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	/**
	 * Method gets called when a press on the touch screen is finished.
	 * @param screenX the screen's X position
	 * @param screenY the screen's Y position
	 * @param pointer the pointer
	 * @param button the button 
	 * @return true if the event has been handled, false otherwise
	 */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}


	/**
	 * Method gets called when the user drags the screen.
	 * @param screenX the screen's X position
	 * @param screenY the screen's Y position
	 * @param pointer the pointer
	 * @return true if the event has been handled, false otherwise
	 */
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	/**
	 * Method gets called when the user moves the mouse.
	 * @param screenX the screen's X position
	 * @param screenY the screen's Y position
	 * @return true if the event has been handled, false otherwise
	 */
	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	/**
	 * Method gets called when the user scrolls.
	 * @param amount the scroll amount
	 * @return true if the event has been handled, false otherwise
	 */
	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public void show() {
		// The stage comes first in the multiplexer, so actors get events before this screen's
		// keyUp. This is set again on every show() because other screens replace the processor.
		Gdx.input.setInputProcessor(new InputMultiplexer(this.mStage, this));
		// The coin label is refreshed here, not in the constructor alone, so coins earned or spent
		// on pushed screens show when the lobby returns.
		updateCoins();
		super.show();
	}

	/**
	*
	*Updates the coinsLabel with the coins of user to the moment of calling this method
	*
	*/
	private void updateCoins(){
		this.mCoinsLabel.setText(Tools.getCurrentCoins()+ "");
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		// The colour buffer is cleared after super.render, so anything the base class draws in
		// render is erased before the stage draws.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		this.mStage.act(delta);
		this.mStage.draw();
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void hide() {

	}

	@Override
	public void dispose() {
		this.mStage.dispose();
	}

	@Override
	public void resize(int width, int height) {
		
	}

}
