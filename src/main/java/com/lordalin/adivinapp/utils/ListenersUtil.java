package com.lordalin.adivinapp.utils;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.adivinapp.utils.SoundsPlayer.SoundsState;

/**
 * Listeners shared by menu buttons.
 */
public final class ListenersUtil {

	private ListenersUtil() {
	}

	/**
	 * Sound button: each click moves to the next sound state (ON, FX, OFF), shows that state's
	 * "<prefix><state>" regions, plays the menu music only in ON and silences effects in OFF.
	 */
	public static EventListener getMenuSoundsListener(final String regionPrefix) {
		return new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundsPlayer player = SoundsPlayer.getInstance();
				// The state advances first, so the preference, the images and the music all follow
				// the new state.
				SoundsState state = player.saveNextState();
				// Stored as on or off only, so FX counts as on.
				Tools.savePreference("prefs_sounds", state != SoundsState.OFF);
				Tools.playGenericClick();

				// Only an ImageButton gets new regions; other actors just change state.
				if (event.getListenerActor() instanceof ImageButton) {
					String region = regionPrefix + state.toString().toLowerCase();
					ImageButton.ImageButtonStyle style = ((ImageButton) event.getListenerActor()).getStyle();
					// The style is changed in place, so any button sharing this style object
					// changes too.
					style.imageUp = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(region));
					style.imageDown = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(region + "_over"));
				}

				// FX stops the music as OFF does; only ON plays it.
				if (state == SoundsState.ON)
					player.playMenuMusic();
				else
					player.stopMenuMusic();
			}
		};
	}
}
