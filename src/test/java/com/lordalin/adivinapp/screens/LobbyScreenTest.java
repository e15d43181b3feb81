/*
 * Drives the lobby through DeviceRun, which launches the game under Robolectric, renders frames
 * and delivers taps and BACK by the text or image-region name an actor shows. Each test starts its
 * own run and waits in toLobby until the lobby is up. It then checks the coin label, the sound
 * button cycle, the outgoing link, BACK and exit handling, the rate prompt and the ad banner.
 * Behaviour that must outlive a restart is checked after run.restart(), which keeps stored
 * preferences. Configuration.provider is static, so stop() puts it back after every test.
 */
package com.lordalin.adivinapp.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.google.android.gms.ads.AdView;
import com.lordalin.adivinapp.billing.AndroidBillingHelper;
import com.lordalin.adivinapp.enums.Provider;
import com.lordalin.adivinapp.utils.AndroidPlatformUtils;
import com.lordalin.adivinapp.utils.Configuration;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.SoundsPlayer;
import com.lordalin.adivinapp.utils.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import host.DeviceRun;

/**
 * Runs under Robolectric; every test assigns run before anything else, because stop() uses it
 * after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyScreenTest {
	private DeviceRun run;

	@After
	public void stop() {
		// Configuration.provider is static and one test switches it to AMAZON_APPSTORE, so it is
		// reset here; otherwise it would carry into the next test's launch.
		Configuration.provider = Provider.GOOGLE_PLAY;
		run.stop();
	}

	private void toLobby() {
		// Renders frames until the lobby is the current screen, allowing 30 seconds for the splash
		// and loading. The five extra frames let the lobby draw before a test reads or taps its
		// actors.
		assertTrue(run.waitUntil(() -> run.screen() instanceof LobbyScreen, 30));
		run.frames(5);
	}

	/**
	 * Returns the localized string for a key, upper-cased as the titles and buttons display it.
	 * find compares ignoring case, so the casing mainly matches the shown form.
	 */
	private static String up(String key) {
		return Tools.getString(key).toUpperCase();
	}

	@Test
	public void theCoinLabelShowsTheSavedCoinsAgainOnComingBack() throws Exception {
		run = DeviceRun.start();
		toLobby();
		assertTrue(run.shows("50"));
		run.tap("coins_base");
		assertTrue(run.screen() instanceof MarketScreen);
		run.tap("base_video");
		run.tap(up("continue"));
		run.tap(up("ok"));
		run.back();
		assertTrue(run.screen() instanceof LobbyScreen);
		assertTrue(run.shows("70"));
	}

	private static Music menuMusic() {
		// Reads SoundsPlayer's private mMenuMusic by reflection. The test can only see from
		// outside whether the menu music plays.
		return ReflectionHelpers.getField(SoundsPlayer.getInstance(), "mMenuMusic");
	}

	/** Effects played so far on this start's sound pool. */
	private static int effects() {
		// Gdx.audio is built anew on each start, so the count covers only the current launch.
		// Robolectric's SoundPool shadow records each play call in playedSounds.
		SoundPool pool = ReflectionHelpers.getField(Gdx.audio, "soundPool");
		return ReflectionHelpers.<List<?>>getField(shadowOf(pool), "playedSounds").size();
	}

	/** Taps the copyright button (it clicks) and closes its modal; true if the click was heard. */
	private boolean clickHeard() {
		int before = effects();
		run.tap("btn_copyright");
		run.back();
		return effects() > before;
	}

	@Test
	public void theSoundButtonCyclesOnFxOffAndTheStateSurvivesARestart() throws Exception {
		run = DeviceRun.start();
		toLobby();
		assertTrue(menuMusic().isPlaying());
		run.tap("btn_sound_on");
		assertFalse(menuMusic().isPlaying());
		assertTrue(clickHeard());
		run.tap("btn_sound_fx");
		assertFalse(menuMusic().isPlaying());
		assertFalse(clickHeard());

		run.restart();
		toLobby();
		assertFalse(menuMusic().isPlaying());
		Music silent = menuMusic();
		run.tap("btn_sound_off");
		assertTrue(run.shows("btn_sound_on"));
		assertTrue(menuMusic().isPlaying());
		assertTrue(clickHeard());
		assertNull(ReflectionHelpers.getField(silent, "player"));
	}

	@Test
	public void theFacebookButtonOpensThePage() throws Exception {
		run = DeviceRun.start();
		toLobby();
		run.tap("btn_fbk");
		// run.left holds the intent the game started; a view intent with the page's address means
		// Android was asked to open the page.
		assertEquals(Intent.ACTION_VIEW, run.left.getAction());
		assertEquals(Uri.parse("https://www.social-page.example/"), run.left.getData());
		// Result code 0 equals Activity.RESULT_CANCELED. The lobby must still be current when the
		// player returns from the page.
		run.comeBack(0);
		assertTrue(run.screen() instanceof LobbyScreen);
	}

	@Test
	public void backClosesTheCopyrightModalAndWithoutOneExitsTheGame() throws Exception {
		run = DeviceRun.start();
		toLobby();
		String title = up("modal_copyright_title");
		run.tap("btn_copyright");
		assertTrue(run.shows(title));
		run.tap(up("ok"));
		assertFalse(run.shows(title));
		run.tap("btn_copyright");
		run.back();
		assertFalse(run.shows(title));
		assertFalse(run.activity.isFinishing());

		run.tap("btn_shopping");
		run.back();
		AndroidBillingHelper store = ((AndroidPlatformUtils) ScreenManager.getPlatformUtils()).inAppHelper;
		assertNotNull(store.inAppCallback);
		run.back();
		assertNull(store.inAppCallback);
		assertTrue(run.activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void everyThirdStartAsksToRateAndOkOpensTheStoreForGood() throws Exception {
		run = DeviceRun.start();
		toLobby();
		String title = up("modal_rate_title");
		assertFalse(run.shows(title));
		run.restart();
		toLobby();
		assertFalse(run.shows(title));
		run.restart();
		toLobby();
		assertTrue(run.shows(title));
		assertTrue(run.shows(Tools.getString("modal_rate_body", Provider.GOOGLE_PLAY.name)));
		run.tap(up("ok"));
		assertEquals(Intent.ACTION_VIEW, run.left.getAction());
		assertEquals(Uri.parse(Provider.GOOGLE_PLAY.uriFree), run.left.getData());
		run.comeBack(0);
		assertFalse(run.shows(title));

		Tools.savePreference("prefs_counter_played", 5);
		run.restart();
		toLobby();
		assertFalse(run.shows(title));
	}

	@Test
	public void amazonNeverAsksToRateAndTheSecondDeclineIsTheLast() throws Exception {
		// create() starts only the server, so the preferences can be seeded before the game first
		// reads them. The counter is 2, so the next start would ask; the decline limit is 1.
		// commit() writes synchronously.
		run = DeviceRun.create();
		RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_ADIVINAPP", Context.MODE_PRIVATE).edit()
				.putInt("prefs_counter_played", 2).putInt("prefs_show_rate_message_limit", 1).commit();
		// The provider must be set before launch, because the lobby decides on the prompt while it
		// starts.
		Configuration.provider = Provider.AMAZON_APPSTORE;
		run.launch(new Intent(Intent.ACTION_MAIN));
		toLobby();
		String title = up("modal_rate_title");
		assertFalse(run.shows(title));

		// Switching back to GOOGLE_PLAY with the counter at 5 makes the next start ask. Cancel
		// opens nothing and raises the decline limit from 1 to 2. A later start with the counter
		// at 8 no longer asks.
		Configuration.provider = Provider.GOOGLE_PLAY;
		Tools.savePreference("prefs_counter_played", 5);
		run.restart();
		toLobby();
		assertTrue(run.shows(title));
		run.tap(up("cancel"));
		assertFalse(run.shows(title));
		assertNull(run.left);
		assertEquals(2, Tools.getPreferenceInt("prefs_show_rate_message_limit"));

		Tools.savePreference("prefs_counter_played", 8);
		run.restart();
		toLobby();
		assertFalse(run.shows(title));
	}

	@Test
	public void theBannerLoadsIntoTheRootLayoutAndShowAdsShowsAndHidesIt() throws Exception {
		run = DeviceRun.start();
		ViewGroup root = (ViewGroup) ((ViewGroup) run.activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, root.getChildCount());
		AdView banner = (AdView) root.getChildAt(1);
		assertEquals(View.GONE, banner.getVisibility());
		run.activity.showAds(true);
		// frames(1) idles the main looper, so a visibility change the activity posts to the UI
		// thread is applied before the check.
		run.frames(1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		run.activity.showAds(false);
		run.frames(1);
		assertEquals(View.GONE, banner.getVisibility());
	}
}
