/*
 * Shows the coin market: a header, the current coin balance and a grid of offers, where picking an
 * offer starts either a reward-video flow or an in-app purchase flow. The balance lives in the
 * "prefs_game_coins" preference, read with a default of 50, and is shown by a label that later
 * code finds by the name "labelCoins". The constructor registers one handler with the platform
 * utils, so every purchase result reaches this screen through that callback, which then credits
 * coins or writes the ad-removal flag. The back key closes an open modal before it leaves the
 * screen.
 */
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.lordalin.adivinapp.enums.Analytics;
import com.lordalin.adivinapp.enums.Market;
import com.lordalin.adivinapp.model.InAppResponse;
import com.lordalin.adivinapp.model.User;
import com.lordalin.adivinapp.screens.modals.GenericModal;
import com.lordalin.adivinapp.screens.modals.LoadingModal;
import com.lordalin.adivinapp.screens.modals.NotificationsBar;
import com.lordalin.adivinapp.ui.GridMarketList;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.LogUtil;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.SoundsPlayer;
import com.lordalin.adivinapp.utils.Tools;

import java.util.ArrayList;

/**
 * Also acts as its own input processor, but only the back key is handled; the stage gets input
 * first.
 */
public class MarketScreen extends BaseScreen implements InputProcessor {
	private Stage mStage;

	private GenericModal mGenericModal;
	private LoadingModal mLoadingModal;
	private NotificationsBar mNotificationsBar;
	private GenericModal mInappModal;
	private boolean mFriendsRewardBegan;

	private GridMarketList mGridMarketList;

	/**
	 * Set once a video reward has been credited and cleared when its result modal is dismissed, so
	 * the video's second runnable shows the failure modal only when nothing was granted.
	 */
	private boolean mRewarded;

	protected ArrayList<User> mNonInvitedFacebookFriends;

	public MarketScreen() {
		this.mStage = new Stage(Tools.getViewport());
		Tools.addBaseBackground(mStage);

		// The header is kept only to anchor the coin panel vertically.
		final Group header = Tools.addHeader(mStage, Tools.getString("market"));

		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_55");
		final Label.LabelStyle labelStyle = new Label.LabelStyle(bmpFont, new Color(86f / 255f, 66f / 255f, 180f / 255f, 1f));

		final Image baseData = new Image(AssetsHandler.getInstance().findRegion("base_top_data"));
		// Centered horizontally, with its top placed 48 screen pixels above the header's bottom
		// edge.
		baseData.setPosition(mStage.getWidth() / 2f - (baseData.getWidth() / 2f),
				header.getY() - baseData.getHeight() + Tools.getScreenPixels(48f));
		mStage.addActor(baseData);

		final Image iconCoin = new Image(AssetsHandler.getInstance().findRegion("icon_coin"));
		iconCoin.setPosition(baseData.getX() + Tools.getScreenPixels(50f), baseData.getY() + baseData.getHeight() / 2f - iconCoin.getHeight() / 2f +
				Tools.getScreenPixels(5f));
		mStage.addActor(iconCoin);

		int coins = Tools.getPreferenceInt("prefs_game_coins", 50);
		final Label labelCoins = new Label(coins + "", labelStyle);
		// doRewardVideo and updateTopInfo look this label up by name, so the name must not change.
		labelCoins.setName("labelCoins");
		labelCoins.setWrap(true);
		labelCoins.setAlignment(Align.center);
		labelCoins.setTouchable(Touchable.disabled);
		labelCoins.setBounds(baseData.getX(),
				baseData.getY() + Tools.getScreenPixels(5f),
				baseData.getWidth(),
				baseData.getHeight());
		mStage.addActor(labelCoins);

		mGridMarketList = new GridMarketList(mStage);
		// The grid passes the chosen Market value; the connection check guards both flows.
		mGridMarketList.callback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				if (!Tools.hasInternetConnection()) {
					Tools.showNoConnectionModal(mGenericModal);
				} else {
					Market market = (Market) pCallbackValue;
					if (Market.VIDEO_REWARD.equals(market)) {
						doRewardVideo();
					} else {
						doInappPurchase(market);
					}
				}
			}
		};

		Image shadow = new Image(AssetsHandler.getInstance().findRegion("scroll_shadow"));
		if (!Tools.keepAspectRatio()) {
			shadow.setScaleX(1.2f);
		}

		// Centering uses the scaled width because the 1.2 X scale widens the image without moving
		// its origin; the shadow sits at the top edge of the grid.
		shadow.setPosition(mStage.getWidth() / 2f - (shadow.getWidth() * shadow.getScaleX()) / 2f, mGridMarketList.getY() +
				mGridMarketList.getHeight() - shadow.getHeight());
		mStage.addActor(shadow);

		Tools.addBackButton(mStage);
		this.mGenericModal = new GenericModal(mStage);
		this.mLoadingModal = new LoadingModal(mStage);
		this.mNotificationsBar = new NotificationsBar(mStage);
		this.mInappModal = new GenericModal(mStage);
		this.mFriendsRewardBegan = false;

		// Registers the in-app result handler, which must exist before any purchase can be
		// requested from this screen.
		setupInApp();
	}

	/**
	 * Asks for confirmation first; only the positive button plays the video, whose first runnable
	 * credits coins and whose second reports failure unless mRewarded is set.
	 */
	protected void doRewardVideo() {
		mGenericModal.positiveCallback = new Callback<Object>() {

			@Override
			public void onCallback(Object pCallbackValue) {
				mGenericModal.close();

				// On iOS, menu music is paused before the video plays.
				if (Tools.isIOS()) {
					SoundsPlayer.getInstance().pauseMenuMusic();
				}

				ScreenManager.getInstance().showRewardVideo(new Runnable() {

					@Override
					public void run() {
						// The balance is read again here rather than captured earlier, so coins
						// earned meanwhile are kept.
						int coins = Tools.getPreferenceInt("prefs_game_coins", 50);
						coins += Market.VIDEO_REWARD.total;
						Tools.savePreference("prefs_game_coins", coins);

						// The positive callback is swapped so OK on the result modal only resets
						// mRewarded and closes, instead of starting another video.
						mGenericModal.positiveCallback = new Callback<Object>() {

							@Override
							public void onCallback(Object pCallbackValue) {
								mRewarded = false;

								mGenericModal.close();
							}
						};

						mGenericModal.negativeCallback = null;
						mGenericModal.show(
								Tools.getString("modal_reward_video_result_ok_title"),
								Tools.getString("modal_reward_video_result_ok_body", Market.VIDEO_REWARD.total),
								Tools.getString("ok"));

						mRewarded = true;

						Label label = mStage.getRoot().findActor("labelCoins");
						label.setText(coins + "");
					}
				}, new Runnable() {

					@Override
					public void run() {
						if (!mRewarded) {
							mGenericModal.positiveCallback = null;
							mGenericModal.negativeCallback = null;
							mGenericModal.show(
									Tools.getString("modal_reward_video_result_fail_title"),
									Tools.getString("modal_reward_video_result_fail_body"),
									Tools.getString("ok"));
						}
					}
				});
			}
		};

		// Clearing the negative callback leaves a modal shown earlier with no stale cancel action.
		mGenericModal.setFontBodyWhite();
		mGenericModal.negativeCallback = null;
		mGenericModal.show(Tools.getString("modal_reward_video_title"),
				Tools.getString("modal_reward_video_body"), Tools.getString("continue"),
				Tools.getString("cancel"));

	}

	private void setupInApp() {
		Callback<Object> inAppCallback = new Callback<Object>() {

			@Override
			public void onCallback(Object pCallbackValue) {
				// Every response closes the loading modal, whatever its outcome.
				mLoadingModal.close();
				LogUtil.i("IN APP CALLBACK: " + pCallbackValue);
				InAppResponse inAppResponse = (InAppResponse) pCallbackValue;
				switch (inAppResponse.inapp) {
					case ERROR:
					case CANCEL:
						mNotificationsBar.show(Tools.getString("transaction_failed"), true);
						ScreenManager.getPlatformUtils().trackEvent(Analytics.MARKET.toString(), "Purchase error/cancel", "Cancel");
						break;
					case PURCHASE:
						processPurchase(inAppResponse);
						break;
					// For ADS, an already-owned purchase still goes through processPurchase so the
					// ad-removal flag is written; any other product shows the already-purchased
					// modal.
					case ALREADY_PURCHASED:
						if (Market.ADS.equals(inAppResponse.market)) {
							processPurchase(inAppResponse);
						} else {
							mGenericModal.positiveCallback = null;
							mGenericModal.negativeCallback = null;
							mGenericModal.show(
									Tools.getString("modal_already_purchase_title"),
									Tools.getString("modal_already_purchase_body"),
									Tools.getString("ok"));
						}
						break;
					// A restore writes the flag silently, without the success modal.
					case RESTORE:
						removeAds();
						break;
					default:
						break;
				}
			}
		};

		ScreenManager.getPlatformUtils().setInAppCallback(inAppCallback);
	}

	/**
	 * Coin packs add market.total to the stored balance: with 120 saved and a pack total of 500,
	 * 620 is written. The label refresh and success modal follow for every market value, including
	 * unmatched ones.
	 */
	protected void processPurchase(InAppResponse inAppResponse) {
		ScreenManager.getPlatformUtils().trackEvent(Analytics.MARKET.toString(), "Purchase coins: " + inAppResponse.market,
				"Success");
		//Save in coins the selected inapp
		switch (inAppResponse.market) {
			case COINS_FOUR:
			case COINS_THREE:
			case COINS_TWO:
			case COINS_ONE:
				LogUtil.i("User bought " + inAppResponse.market.total + " coins!");
				int coins = Tools.getPreferenceInt("prefs_game_coins", 50);
				coins += inAppResponse.market.total;
				Tools.savePreference("prefs_game_coins", coins);
				// The product is consumed only after the new balance has been saved.
				ScreenManager.getPlatformUtils().consumeProduct(inAppResponse.market);
				break;
			case ADS:
				removeAds();
				break;
			default:
				break;
		}

		updateTopInfo();
		mGenericModal.positiveCallback = null;
		mGenericModal.negativeCallback = null;
		mGenericModal.show(Tools.getString("modal_purchase_success_title"), Tools.getString("modal_purchase_success_body"),
				Tools.getString("ok"));
	}

	/**
	 * Stores the MD5 of a fixed string under "prefs_purchased", or the plain string when Tools.MD5
	 * returns null; flush writes it to storage.
	 */
	private void removeAds() {
		String hash = Tools.MD5("1912");
		hash = hash == null ? "1912" : hash;
		Preferences settings = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		settings.putString("prefs_purchased", hash);
		settings.flush();
	}

	protected void doInappPurchase(Market market) {
		// On iOS the platform connection check is skipped; billing support is checked before the
		// modal opens.
		if (Tools.isIOS() || ScreenManager.getPlatformUtils().hasInternetConnection()) {
			if (ScreenManager.getPlatformUtils().isBillingSupported()) {
				showInappModal(market);
			} else {
				mNotificationsBar.show(Tools.getString("billing_error"), true);
			}
		} else {
			mNotificationsBar.show(Tools.getString("modal_no_conection_title"), true);
		}
	}

	/**
	 * Builds the confirmation body from a key derived from the enum name, so COINS_ONE reads
	 * "modal_purchase_coins_one".
	 */
	private void showInappModal(final Market market) {
		Callback<Object> dialogCallback = new Callback<Object>() {

			@Override
			public void onCallback(Object pCallbackValue) {
				mInappModal.close();

				// If the request throws, the error notice is posted with postRunnable so the UI is
				// updated on the render thread.
				try {
					ScreenManager.getPlatformUtils().requestPurchase(market.sku);
				} catch (final Exception e) {
					LogUtil.e(e);

					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							mNotificationsBar.show(Tools.getString("billing_error"));
							mLoadingModal.close();
						}
					});
				}
			}
		};

		Callback<Object> negCallback = new Callback<Object>() {

			@Override
			public void onCallback(Object pCallbackValue) {
				mInappModal.close();
			}
		};

		this.mInappModal.positiveCallback = dialogCallback;
		this.mInappModal.negativeCallback = negCallback;

		Object[] args = null;
		// ADS text takes only the price; coin packs take the total, the price and the discount
		// percent, in that order.
		if (Market.ADS.equals(market)) {
			args = new Object[1];
			args[0] = "$" + market.price;
		} else {
			args = new Object[3];
			args[0] = market.total;
			args[1] = "$" + market.price;
			args[2] = market.discount + "%";
		}
		String title = Tools.getString("modal_purchase_title");
		String body = Tools.getString("modal_purchase_" + market.toString().toLowerCase(), args);
		this.mInappModal.setFontBodyWhite();
		// On iOS the ADS offer gets a third Restore button, whose callback leaves the modal open.
		if (Tools.isIOS() && Market.ADS.equals(market)) {
			mInappModal.neutralCallback = new Callback<Object>() {

				@Override
				public void onCallback(Object pCallbackValue) {
					try {
						ScreenManager.getPlatformUtils().restorePurchase(market.sku);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			this.mInappModal.showWithMultipleButtons(title.toUpperCase(), body, Tools.getString("ok"), Tools.getString("restore"),
					Tools.getString("cancel"));
		} else {
			this.mInappModal.show(title.toUpperCase(), body, Tools.getString("ok"), Tools.getString("cancel"));
		}

	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	/**
	 * BACK closes the generic modal first, then the purchase modal, and pops the screen only when
	 * neither is showing; other keys return false so they are not consumed.
	 */
	@Override
	public boolean keyUp(int keycode) {
		boolean handled = true;

		if (keycode == Keys.BACK) {
			if (mGenericModal.isShowing()) {
				mGenericModal.close();
			} else if (mInappModal.isShowing()) {
				mInappModal.close();
			} else {
				ScreenManager.getInstance().popScreen();
			}
		} else {
			handled = false;
		}

		return handled;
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

	@Override
	public void show() {
		// The stage comes first in the multiplexer, so UI actors get input before this screen's
		// key handler.
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));

		// The grid is refreshed each time the screen is shown.
		this.mGridMarketList.update();

		super.show();
	}

	@Override
	public void render(float delta) {
		super.render(delta);

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		this.mStage.act(delta);
		this.mStage.draw();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		LogUtil.i("Resume in Market Screen");
		super.resume();
	}

	@Override
	public void dispose() {
		this.mStage.dispose();
	}

	/**
	 * Reads the balance through Tools.getCurrentCoins rather than the preference directly.
	 */
	private void updateTopInfo() {
		((Label) mStage.getRoot().findActor("labelCoins")).setText(Tools.getCurrentCoins() + "");
	}

}
