/*
 * Robolectric tests of start-up through DeviceRun. In the normal path the splash screen loads
 * every asset and the card list, then hands over to the lobby. Pressing back during loading stops
 * it and finishes the activity.
 */
package com.lordalin.adivinapp.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.assets.AssetManager;
import com.lordalin.adivinapp.model.Card;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Cache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.DeviceRun;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	private DeviceRun run;

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void theSplashLoadsEverythingAndLeadsToTheLobby() throws Exception {
		run = DeviceRun.start();
		assertTrue(run.screen() instanceof SplashScreen);
		// Loading is asynchronous, so the test polls for the lobby with a limit of 30.
		assertTrue(run.waitUntil(() -> run.screen() instanceof LobbyScreen, 30));

		AssetManager assets = AssetsHandler.getInstance().assetManager;
		// An empty queue, plus the music, the font and each listed atlas being loaded, shows that
		// nothing was left pending.
		assertEquals(0, assets.getQueuedAssets());
		assertTrue(assets.isLoaded("mfx/menu_theme.mp3"));
		assertTrue(assets.isLoaded("fnt/hidef/dimbo_regular_55.fnt"));
		for (String atlas : new String[] { "commons", "lobby", "gameplay", "gameplay_extra", "modals", "background-1",
				"background-2", "loading", "login", "factory", "market", "help", "frames", "frames-2" })
			assertTrue(atlas, assets.isLoaded("gfx/hidef/" + atlas + ".atlas"));

		// There are 52 bundled cards, ordered so that index i holds level i + 1, all in Spanish.
		assertEquals(52, Cache.CARDS.size());
		for (int i = 0; i < Cache.CARDS.size(); i++) {
			Card card = Cache.CARDS.get(i);
			assertEquals(i + 1, card.level);
			assertEquals("es", card.lang);
		}
		// The lobby's description must contain the quoted text 50 before play is tapped.
		assertTrue(run.describe().contains("\"50\""));
		run.tap("btn_play");
		assertTrue(run.screen() instanceof GameplayScreen);
	}

	@Test
	public void backOnTheSplashStopsLoadingAndExits() throws Exception {
		run = DeviceRun.start();
		// Back is pressed at once, before loading can finish.
		run.back();
		run.waitSeconds(1);

		assertTrue(run.screen() instanceof SplashScreen);
		// Zero loaded assets and a finishing activity show that loading stopped and the game
		// exited instead of reaching the lobby.
		assertEquals(0, AssetsHandler.getInstance().assetManager.getLoadedAssets());
		assertTrue(run.activity.isFinishing());
		assertFalse(run.screen() instanceof LobbyScreen);
	}
}
