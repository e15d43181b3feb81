/*
 * Tests JedisService's network calls against local HTTP servers, and User's equality and status
 * ordering. The callbacks answer on another thread, so the test waits on a CountDownLatch for
 * each. The host preference chooses the base URL the service calls.
 */
package com.lordalin.adivinapp.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lordalin.adivinapp.AdivinappGame;
import com.lordalin.adivinapp.AndroidLauncher;
import com.lordalin.adivinapp.model.Profile;
import com.lordalin.adivinapp.model.User;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.Tools;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JedisServiceTest {

	/**
	 * Starts the real activity and hands its game to ScreenManager before any service call.
	 */
	@Before
	public void startTheApp() {
		AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		ScreenManager.getInstance().initialize((AdivinappGame) activity.getApplicationListener());
	}

	private static String[] ping() throws InterruptedException {
		// The result starts as "none" so a callback that delivers null can be told apart from no
		// callback at all. The latch fails the test if nothing arrives within 10 seconds.
		final String[] answer = { "none" };
		final CountDownLatch done = new CountDownLatch(1);
		JedisService.ping(value -> {
			answer[0] = value;
			done.countDown();
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return answer;
	}

	@Test
	public void anAnswerWithoutTheServersSignatureOrNoServerGivesNullAndNoRank() throws Exception {
		HttpServer impostor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		impostor.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Lordalin", "not-the-signature");
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("PONG".getBytes());
			exchange.close();
		});
		impostor.start();
		String url = "http://127.0.0.1:" + impostor.getAddress().getPort();
		Tools.savePreference("host", url);
		try {
			assertNull(ping()[0]);
		} finally {
			impostor.stop(0);
		}
		assertEquals(url, JedisService.getBaseUrl());
		assertNull(ping()[0]);

		final Object[] ranks = { "none" };
		final CountDownLatch ranked = new CountDownLatch(1);
		JedisService.getRanks("ranking", "a@players.example", value -> {
			ranks[0] = value;
			ranked.countDown();
		});
		assertTrue(ranked.await(10, TimeUnit.SECONDS));
		assertArrayEquals(new Object[] { -1L, -1.0d }, (Object[]) ranks[0]);
	}

	@Test
	public void playersWithAndWithoutAProfileCompareAndSortByStatus() {
		Profile profile = new Profile();
		profile.emailId = "a@players.example";
		User withProfile = new User(profile), without = new User(false);
		assertFalse(withProfile.equals(without));
		assertFalse(without.equals(withProfile));

		User offline = new User(), playing = new User(), connected = new User();
		playing.playing = true;
		connected.connected = true;
		List<User> players = Arrays.asList(offline, playing, connected);
		Collections.sort(players, User.getComparator(User.SortParameter.STATUS));
		assertSame(connected, players.get(0));
		assertSame(playing, players.get(1));
		assertSame(offline, players.get(2));
	}
}
