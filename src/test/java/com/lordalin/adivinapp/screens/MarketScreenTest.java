/*
 * Exercises the market screen reached from the lobby's shopping button: product listing, purchase
 * modals, the rewarded video, missing network and the ways back. Purchases go through
 * AndroidBillingHelper, whose answer a test sets with answerWith. The rewarded video's outcome is
 * chosen with RewardedVideoAd.closeEarly. Both switches are static, so stop() resets them after
 * every test. Coin totals are checked both in Tools.getCurrentCoins and in the label on screen.
 */
package com.lordalin.adivinapp.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.lordalin.adivinapp.billing.AndroidBillingHelper;
import com.lordalin.adivinapp.enums.InApp;
import com.lordalin.adivinapp.enums.Market;
import com.lordalin.adivinapp.utils.AndroidPlatformUtils;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.DeviceRun;

@RunWith(RobolectricTestRunner.class)
public class MarketScreenTest {
	private DeviceRun run;

	@After
	public void stop() {
		// Resets the static billing answer and video outcome to CANCEL and a full view, so they do
		// not leak into the next test. With CANCEL a purchase ends as a failed transaction.
		AndroidBillingHelper.answerWith(InApp.CANCEL);
		RewardedVideoAd.closeEarly(false);
		run.stop();
	}

	/**
	 * Each market test starts its own run, waits up to 30 seconds for the lobby and enters the
	 * market by the shopping button.
	 */
	private void toMarket() throws Exception {
		run = DeviceRun.start();
		assertTrue(run.waitUntil(() -> run.screen() instanceof LobbyScreen, 30));
		run.frames(5);
		run.tap("btn_shopping");
		assertTrue(run.screen() instanceof MarketScreen);
	}

	private static String up(String key) {
		return Tools.getString(key).toUpperCase();
	}

	/** Taps the product's cell and OK in the purchase modal. */
	private void buy(Market market) {
		// The remove-ads cell is found by its region name, base_ads. A coin pack is found by its
		// label, for example "250 " followed by the word for coins.
		run.tap(market == Market.ADS ? "base_ads" : market.total + " " + Tools.getString("coins"));
		run.tap(up("ok"));
	}

	@Test
	public void theMarketListsEachProductAndTheUnpaidStoreFailsAPurchase() throws Exception {
		toMarket();
		assertTrue(run.shows(up("market")));
		assertTrue(run.shows("50"));
		for (Market m : new Market[] { Market.COINS_ONE, Market.COINS_TWO, Market.COINS_THREE, Market.COINS_FOUR }) {
			assertTrue(run.shows(m.total + " " + Tools.getString("coins")));
			assertTrue(run.shows("u$d " + m.price));
			assertEquals(m.discount > 0, run.shows(m.discount + "%"));
		}
		assertTrue(run.shows(Tools.getString("ads_gone")));
		assertTrue(run.shows(Tools.getString("video_reward", Market.VIDEO_REWARD.total)));

		run.tap("250 " + Tools.getString("coins"));
		assertTrue(run.shows(up("modal_purchase_title")));
		assertTrue(run.shows(Tools.getString("modal_purchase_coins_two", 250, "$1.99", "20%")));
		run.tap(up("ok"));
		run.waitSeconds(0.5f);
		assertTrue(run.shows(Tools.getString("transaction_failed")));
		assertEquals(50, Tools.getCurrentCoins());
		run.tap("base_ads");
		assertTrue(run.shows(Tools.getString("modal_purchase_ads", "$1.99")));
		run.tap(up("ok"));
		assertFalse(Tools.hasPurchased());
	}

	@Test
	public void theVideoRewardPaysOnceWatchedAndSaysSoWhenClosedEarly() throws Exception {
		toMarket();
		run.tap("base_video");
		assertTrue(run.shows(up("modal_reward_video_title")));
		run.tap(up("continue"));
		assertEquals(70, Tools.getCurrentCoins());
		assertTrue(run.shows("70"));
		assertTrue(run.shows(Tools.getString("modal_reward_video_result_ok_body", Market.VIDEO_REWARD.total)));
		run.tap(up("ok"));

		run.back();
		run.tap("btn_fbk");
		run.comeBack(Activity.RESULT_CANCELED);
		run.tap("btn_shopping");
		RewardedVideoAd.closeEarly(true);
		run.tap("base_video");
		run.tap(up("continue"));
		assertTrue(run.shows(up("modal_reward_video_result_fail_title")));
		assertEquals(70, Tools.getCurrentCoins());
	}

	@Test
	public void aPaidPackAddsAndConsumesItsCoinsAndPaidRemoveAdsIsStored() throws Exception {
		toMarket();
		// The helper is replaced by a Mockito spy so the test can verify that the bought pack is
		// consumed. The spy keeps the real behaviour.
		AndroidPlatformUtils utils = (AndroidPlatformUtils) ScreenManager.getPlatformUtils();
		utils.inAppHelper = spy(utils.inAppHelper);
		AndroidBillingHelper.answerWith(InApp.PURCHASE);
		buy(Market.COINS_ONE);
		// COINS_ONE adds 100, taking 50 to 150. Remove-ads is recorded as purchased, turns ads off
		// and leaves coins unchanged.
		assertEquals(150, Tools.getCurrentCoins());
		assertTrue(run.shows("150"));
		assertTrue(run.shows(up("modal_purchase_success_title")));
		verify(utils.inAppHelper).consumeProduct(Market.COINS_ONE);
		run.tap(up("ok"));

		buy(Market.ADS);
		assertTrue(Tools.hasPurchased());
		assertFalse(Tools.showAds());
		assertTrue(run.shows(up("modal_purchase_success_title")));
		assertEquals(150, Tools.getCurrentCoins());
	}

	@Test
	public void anOwnedRemoveAdsIsStoredButAnOwnedPackAddsNothing() throws Exception {
		toMarket();
		// With ALREADY_PURCHASED, a coin pack shows the already-purchased modal and adds nothing.
		// Remove-ads is still stored as purchased and shows the success title.
		AndroidBillingHelper.answerWith(InApp.ALREADY_PURCHASED);
		buy(Market.COINS_ONE);
		assertTrue(run.shows(up("modal_already_purchase_title")));
		assertEquals(50, Tools.getCurrentCoins());
		run.tap(up("ok"));

		buy(Market.ADS);
		assertTrue(Tools.hasPurchased());
		assertTrue(run.shows(up("modal_purchase_success_title")));
	}

	@Test
	public void withoutNetworkTheMarketSaysSoAndBackLeadsToTheLobby() throws Exception {
		toMarket();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity service report no connection, which the
		// market checks before the video.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		run.tap("base_video");
		assertTrue(run.shows(up("modal_no_connection_title")));
		// The first BACK only closes the modal; the second leaves the market. Reaching the market
		// by the coins label and leaving by back_button follows the same path.
		run.back();
		assertFalse(run.shows(up("modal_no_connection_title")));
		assertTrue(run.screen() instanceof MarketScreen);
		run.back();
		assertTrue(run.screen() instanceof LobbyScreen);

		run.tap("coins_base");
		assertTrue(run.screen() instanceof MarketScreen);
		run.tap("back_button");
		assertTrue(run.screen() instanceof LobbyScreen);
	}
}
