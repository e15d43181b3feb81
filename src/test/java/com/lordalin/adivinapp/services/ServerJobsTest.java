/*
 * Covers the jobs the game runs against its server, using the run's local server. The splash pings
 * the server and creates the default profile once. Notifications fetched at start show modals and
 * write preferences. The card factory form validates and then posts a suggestion. Most tests use
 * start(); the notification test uses create() so the server's answer is set before launch.
 */
package com.lordalin.adivinapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.lordalin.adivinapp.model.Profile;
import com.lordalin.adivinapp.screens.CardFactoryScreen;
import com.lordalin.adivinapp.screens.LobbyScreen;
import com.lordalin.adivinapp.utils.Cache;
import com.lordalin.adivinapp.utils.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import host.DeviceRun;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	private DeviceRun run;

	@After
	public void stop() {
		run.stop();
	}

	private void toLobby() {
		assertTrue(run.waitUntil(() -> run.screen() instanceof LobbyScreen, 30));
		run.frames(5);
	}

	@Test
	public void theSplashPingsTheServerAndAProfileIsMadeOnce() throws Exception {
		run = DeviceRun.start();
		toLobby();
		assertTrue(Cache.latency >= 0 && Cache.latency < 7000);
		Profile profile = Profile.getProfile();
		assertEquals("default@players.example", profile.emailId);
		assertEquals(50, profile.coins);

		run.server.stop();
		final long[] latency = { 0 };
		Tools.updateLatency(value -> latency[0] = value);
		assertTrue(run.waitUntil(() -> latency[0] != 0, 5));
		assertEquals(Integer.MAX_VALUE, latency[0]);

		run.restart();
		assertEquals(profile.creationDate, Profile.getProfile().creationDate);
	}

	/**
	 * The first signal is a modal with hash promo-1, whose forced flag is the argument, a link
	 * option and a cancel option. The second is a plain modal with hash promo-2. Three pref
	 * signals follow, one each for the int, bool and str kinds.
	 */
	private static String notification(boolean forced) {
		return "{\"signal\":[{\"type\":\"modal\",\"hash\":\"promo-1\",\"title\":\"Novedades\",\"body\":\"Nuevas cartas\","
				+ "\"forced\":" + forced + ",\"option\":[{\"type\":\"link\",\"label\":\"Ver\",\"href\":\"http://127.0.0.1/cartas\"},"
				+ "{\"type\":\"cancel\",\"label\":\"Luego\"}]},"
				+ "{\"type\":\"modal\",\"hash\":\"promo-2\",\"title\":\"Otra\",\"body\":\"Un juego\",\"option\":[{\"type\":\"cancel\",\"label\":\"Cerrar\"}]},"
				+ "{\"type\":\"pref\",\"key\":\"n_int\",\"var\":\"int\",\"value\":7},"
				+ "{\"type\":\"pref\",\"key\":\"n_bool\",\"var\":\"bool\",\"value\":true},"
				+ "{\"type\":\"pref\",\"key\":\"n_str\",\"var\":\"str\",\"value\":\"hola\"}]}";
	}

	@Test
	public void aNotificationModalShowsOnceUnlessForcedAndPrefsAreWritten() throws Exception {
		run = DeviceRun.create();
		run.server.setNotifications(notification(false));
		run.launch(new Intent(Intent.ACTION_MAIN));
		toLobby();
		assertTrue(run.shows("NOVEDADES"));
		assertFalse(run.shows("OTRA"));
		assertEquals(7, Tools.getPreferenceInt("n_int"));
		assertTrue(Tools.getPreferenceBool("n_bool"));
		assertEquals("hola", Tools.getPreference("n_str"));

		run.tap("VER");
		assertEquals(Intent.ACTION_VIEW, run.left.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/cartas"), run.left.getData());
		run.comeBack(0);
		assertFalse(run.shows("NOVEDADES"));

		run.restart();
		toLobby();
		assertFalse(run.shows("NOVEDADES"));
		assertTrue(run.shows("OTRA"));

		run.server.setNotifications(notification(true));
		run.restart();
		toLobby();
		assertTrue(run.shows("NOVEDADES"));
		assertFalse(run.shows("OTRA"));
		run.tap("LUEGO");
		assertFalse(run.shows("NOVEDADES"));
		assertNull(run.left);
	}

	/**
	 * Matches the exact class, because TextArea extends TextField and an instanceof test would
	 * return the first of either. On no match it fails with the screen's description.
	 */
	private Actor field(Class<? extends TextField> type) {
		for (Actor actor : run.shown())
			if (actor.getClass() == type)
				return actor;
		throw new AssertionError(run.describe());
	}

	private void typeInto(Class<? extends TextField> type, String text) {
		// The tap focuses the field so the typed text goes into it.
		run.tap(field(type));
		run.type(text);
	}

	@Test
	public void aSuggestedCardReachesTheServerAfterTheFormChecks() throws Exception {
		run = DeviceRun.start();
		toLobby();
		run.tap("btn_fab");
		assertTrue(run.screen() instanceof CardFactoryScreen);
		String send = Tools.getString("send").toUpperCase();

		run.tap(send);
		assertTrue(run.shows(Tools.getString("select_category")));
		run.tap("f_movies");
		run.tap(send);
		assertTrue(run.shows(Tools.getString("answer_validation_blank")));
		typeInto(TextField.class, "EL ORIGEN");
		run.tap(send);
		assertTrue(run.shows(Tools.getString("desc_validation_blank")));
		assertTrue(run.server.list("factory_cards").isEmpty());

		typeInto(TextArea.class, "Un ladrón roba ideas en los sueños");
		run.tap(send);
		assertTrue(run.waitUntil(() -> run.shows(Tools.getString("suggest_card_success", 200)), 5));
		List<String> sent = run.server.list("factory_cards");
		assertEquals(1, sent.size());
		assertEquals("{\"emailId\":\"default@players.example\",\"category\":\"" + Tools.getString("movies")
				+ "\",\"description\":\"Un ladrón roba ideas en los sueños\",\"answer\":\"EL ORIGEN\"}", sent.get(0));
		assertEquals("", ((TextField) field(TextField.class)).getText());

		typeInto(TextField.class, "LA ISLA\n");
		run.waitSeconds(0.5f);
		run.tap("f_places");
		typeInto(TextArea.class, "Un lugar rodeado de agua");
		run.server.stop();
		run.tap(send);
		assertTrue(run.describe(), run.waitUntil(() -> run.shows(Tools.getString("suggest_card_error")), 5));
		assertEquals("LA ISLA", ((TextField) field(TextField.class)).getText());

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		run.tap(send);
		assertNotNull(run.find(Tools.getString("modal_no_connection_title").toUpperCase()));
	}
}
