/*
 * Robolectric tests that start AndroidLauncher and check what it hands the game. They cover the
 * Android implementation of each platform interface, the activity as handler, the view layout, and
 * the match id taken from the launch intent.
 */
package com.lordalin.adivinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.lordalin.adivinapp.utils.AndroidJsonParser;
import com.lordalin.adivinapp.utils.AndroidLanguagesManager;
import com.lordalin.adivinapp.utils.AndroidPlatformUtils;
import com.lordalin.adivinapp.utils.Cache;
import com.lordalin.adivinapp.utils.FacebookAndroidImpl;
import com.lordalin.adivinapp.utils.GooglePlayServicesImpl;
import com.lordalin.adivinapp.utils.LinearLayoutGradient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

	@Test
	public void startUpWiresThePlatformIntoTheGame() {
		// setup drives the activity through create, start and resume, so the game listener already
		// exists when it is read.
		AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		AdivinappGame game = (AdivinappGame) activity.getApplicationListener();

		assertTrue(game.platformUtils instanceof AndroidPlatformUtils);
		assertTrue(game.languagesManager instanceof AndroidLanguagesManager);
		assertTrue(game.jsonParser instanceof AndroidJsonParser);
		assertTrue(game.googlePlay instanceof GooglePlayServicesImpl);
		assertTrue(game.facebookInterface instanceof FacebookAndroidImpl);
		assertSame(activity, game.getHandler());
		// The store helper is already set once start-up finishes.
		assertNotNull(((AndroidPlatformUtils) game.platformUtils).inAppHelper);

		ViewGroup content = activity.findViewById(android.R.id.content);
		LinearLayoutGradient root = (LinearLayoutGradient) content.getChildAt(0);
		// The libGDX view sits directly inside the gradient root, which is the first child of the
		// content view.
		assertSame(root, ((AndroidGraphics) activity.getGraphics()).getView().getParent());
		// A plain launch with no match_id extra leaves the notification match id null.
		assertNull(Cache.NOTIF_MATCH_ID);
	}

	@Test
	public void aNotificationLaunchKeepsItsMatchId() {
		// The match_id extra is copied into Cache.NOTIF_MATCH_ID during setup.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("match_id", "m42");
		Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
		assertEquals("m42", Cache.NOTIF_MATCH_ID);
	}
}
