/*
 * Saves a Profile with saveLocally and reads it back with Profile.getProfile, checking each field
 * survives the round trip. Reading before anything is saved gives null.
 */
package com.lordalin.adivinapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordalin.adivinapp.AdivinappGame;
import com.lordalin.adivinapp.AndroidLauncher;
import com.lordalin.adivinapp.model.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidJsonParserTest {

	/**
	 * Starts the real activity and hands its game to ScreenManager, which sets up the app's
	 * storage before profiles are used.
	 */
	@Before
	public void startTheApp() {
		AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		ScreenManager.getInstance().initialize((AdivinappGame) activity.getApplicationListener());
	}

	@Test
	public void aSavedProfileReadsBackAndNoProfileIsNull() {
		assertNull(Profile.getProfile());

		Profile profile = new Profile();
		profile.emailId = "ana@example.org";
		profile.name = "Ana";
		profile.coins = 50;
		profile.creationDate = 1700000000000L;
		profile.notifications = true;
		profile.saveLocally();

		Profile read = Profile.getProfile();
		assertEquals("ana@example.org", read.emailId);
		assertEquals("Ana", read.name);
		assertEquals(50, read.coins);
		assertEquals(1700000000000L, read.creationDate);
		assertTrue(read.notifications);
		assertNull(read.facebookId);
	}
}
