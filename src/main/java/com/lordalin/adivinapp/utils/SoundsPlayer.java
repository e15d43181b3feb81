/*
 * Central audio control for the app. A lazily created singleton reads and writes a three-value
 * sound setting in the "PREFS_ADIVINAPP" preferences and checks it before playing effects and
 * music. Named effects come from AssetsHandler's asset manager under "sfx/<name>.mp3", while menu
 * and gameplay tracks are loaded straight from "mfx/". Gameplay music walks a shuffled five-track
 * playlist and advances from each track's completion listener, so initGameplayMusic must run
 * before playGameplayMusic.
 */
package com.lordalin.adivinapp.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

public class SoundsPlayer {

	/**
	 * ON lets both effects and music play. FX passes the effect checks against OFF but fails the
	 * equality check for music callers that pass ON. OFF blocks both.
	 */
	public enum SoundsState {
		ON, FX, OFF
	}

	private static SoundsPlayer instance = null;
	
	private static String PREF_STATE = "sounds_state";
	
	private SoundsPlayer() {
	}

	/**
	 * The object is created on the first call and reused after that, so the cached menu and
	 * gameplay Music fields are shared by every caller.
	 */
	public static SoundsPlayer getInstance() {
		if (instance == null) {
			instance = new SoundsPlayer();
		}
		return instance;
	}

	
	//
	//	PREFERENCES
	//
	
	public SoundsState getState() {
		Preferences lPrefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		// The state defaults to ON when nothing is stored. valueOf throws if the stored string is
		// not exactly a constant name.
		String strState = lPrefs.getString(PREF_STATE, SoundsState.ON.toString());
		return SoundsState.valueOf(strState);
	}
	
	public SoundsState getStateGameplay() {
		Preferences lPrefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		String strState = lPrefs.getString(PREF_STATE, SoundsState.ON.toString());
		// Gameplay treats the effects-only setting as full sound.
		if (SoundsState.FX.toString().equals(strState))
			return SoundsState.ON;
		return SoundsState.valueOf(strState);
	}
	
	public void saveState(SoundsState pSoundsState) {
		Preferences lPrefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		lPrefs.putString(PREF_STATE, pSoundsState.toString());
		lPrefs.flush();
	}

	public SoundsState saveNextState() {
		Preferences lPrefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		String strState = lPrefs.getString(PREF_STATE, SoundsState.ON.toString());
		SoundsState lSoundSate = SoundsState.valueOf(strState);
		// Each call advances the cycle ON → FX → OFF → ON and flushes the result to disk.
		if (lSoundSate == SoundsState.ON)
			lSoundSate = SoundsState.FX;
		else 
		if (lSoundSate == SoundsState.FX)
			lSoundSate = SoundsState.OFF;
		else
		if (lSoundSate == SoundsState.OFF)
			lSoundSate = SoundsState.ON;
		lPrefs.putString(PREF_STATE, lSoundSate.toString());
		lPrefs.flush();
		return lSoundSate;
	}
	
	public SoundsState saveNextGameplayState() {
		Preferences lPrefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		String strState = lPrefs.getString(PREF_STATE, SoundsState.ON.toString());
		SoundsState lSoundSate = SoundsState.valueOf(strState);
		// This is a two-way toggle: a stored FX matches neither branch, so it is written back
		// unchanged as FX.
		if (lSoundSate == SoundsState.ON)
			lSoundSate = SoundsState.OFF;
		else
		if (lSoundSate == SoundsState.OFF)
			lSoundSate = SoundsState.ON;
		lPrefs.putString(PREF_STATE, lSoundSate.toString());
		lPrefs.flush();
		return lSoundSate;
	}
	
	// 
	// PLAY SOUND
	//
	public void playSound(String pName) {
		// For example, "click" resolves to "sfx/click.mp3". The asset must already be loaded, or
		// the asset manager's get throws.
		playSound(
				AssetsHandler.getInstance().assetManager.get("sfx/"+pName+".mp3", Sound.class)
				);
	}
	public void playSound(String pName, float pVolume, boolean pLoop) {
		playSound(
				AssetsHandler.getInstance().assetManager.get("sfx/"+pName+".mp3", Sound.class),
				pVolume, pLoop
				);
	}
	
	//
	// STOP SOUND
	//
	public void stopSound(String pName) {
		stopSound(
				AssetsHandler.getInstance().assetManager.get("sfx/"+pName+".mp3", Sound.class)
				);
	}
	public void stopSound(Sound pSound) {
		stopSound(pSound, SoundsState.ON);
	}
	
	//
	// PLAY PITCHED SOUND
	//
	public void playPitchedSound(Sound pSound) {
		playPitchedSound(pSound, SoundsState.ON, false);
	}
	public void playPitchedSound(Sound pSound, boolean pIgnoreState) {
		playPitchedSound(pSound, SoundsState.ON, pIgnoreState);
	}
	public void playPitchedSound(Sound pSound, SoundsState pSoundsState, boolean pIgnoreState) {
		if (getState() == SoundsState.OFF
				&&
			pIgnoreState == false)
			return;
		
		try {
			// The volume is fixed at 1, the pitch slightly raised to 1.1 and the pan centred. Any
			// exception from playback is swallowed.
			pSound.play(1f, 1.1f, 0f);
		} catch (Exception e) {
		}
	}
	
	//
    // PLAY SOUND
	//
	public void playSound(Sound pSound, boolean pIgnoreState) {
		playSound(pSound, SoundsState.ON, pIgnoreState);
	}
	
	public void playSound(Sound pSound) {
		playSound(pSound, SoundsState.ON, false);
	}
	public void playSound(Sound pSound, SoundsState pSoundsState) {
		playSound(pSound, pSoundsState, false);
	}
	public void playSound(Sound pSound, SoundsState pSoundsState, boolean pIgnoreState) {
		// This overload is gated only by the boolean read through Tools (default true), not by the
		// stored SoundsState.
		boolean playSet = Tools.getPreference("prefs_sounds", true);
		if (playSet) {
			try {
				pSound.play();
			} catch (Exception e) {
			}
		}
	}
	public void playSound(Sound pSound, float pVolume, boolean pLoop) {
		if (getState() == SoundsState.OFF)
			return;
		// play returns the id of this instance, so looping applies to this instance only.
		long id = pSound.play(pVolume);
		if (pLoop)
			pSound.setLooping(id, pLoop);
	}

	//
	// STOP SOUND
	//
	public void stopSound(Sound pSound, SoundsState pSoundsState) {
		try {
			pSound.stop();
		} catch (Exception e) {
		}
	}

	
	//
	// PLAY MUSIC
	//
	public void playMusic(Music pMusic) {
		playMusic(pMusic, SoundsState.ON);
	}
	
	//MENU
	private Music mMenuMusic;
	public void playMenuMusic() {
		try {
			// On Android a new Music replaces the old one, which is disposed, on every call;
			// elsewhere the first instance is reused.
			if (Tools.isAndroid() || mMenuMusic == null) {
				if (mMenuMusic != null)
					mMenuMusic.dispose();
				mMenuMusic = Gdx.audio.newMusic(Gdx.files.internal("mfx/menu_theme.mp3"));
			}
			// The menu music starts only when the stored state is exactly ON.
			playMusic(mMenuMusic);
		} catch (Exception e) {
		}
	}
	public void playMenuMusicIn() {
		// Resumes the cached track without reloading it. If the menu music was never created, the
		// null check in playMusic makes this do nothing.
		playMusic(mMenuMusic);
	}
	
	public void playMusic (Music pMusic, SoundsState pSoundsState) {
		// A track that is already playing is left alone, so a repeated call does not restart it.
		if (pSoundsState == getState())
			if (pMusic != null && pMusic.isPlaying() == false) {
				pMusic.setLooping(true);
				pMusic.play();
			}
	}

	public void playMusicNonLoopable (Music pMusic, SoundsState pSoundsState) {
		if (pSoundsState == getState())
			if (pMusic != null && pMusic.isPlaying() == false) {
				LogUtil.i("Playing non loopable...");
				pMusic.setLooping(false);
				pMusic.play();
			}
	}

	//
	// STOP MUSIC
	//
	public void stopMusic(Music pMusic) {
		if (pMusic != null)
			if (pMusic.isPlaying())
				pMusic.stop();
	}
	public void pauseMenuMusic() {
		pauseMusic(mMenuMusic);
	}
	public void stopMenuMusic() {
		stopMusic(mMenuMusic);
	}
	public void pauseMusic (Music pMusic) {
		if (pMusic != null)
			if (pMusic.isPlaying())
				if (Tools.isHtml5())
					pMusic.stop();
				else 
					pMusic.pause();
	}
	
	//
	//	GAMEPLAY MUSIC
	//
	private Music mGameplayMusic;
	
	private int mIndex;
	private Array<Integer> mPlaylist;
	public void initGameplayMusic() {
		// The playlist holds indices 0 to 4 in random order, and the position is reset to the
		// first shuffled entry.
		mPlaylist = new Array<Integer>();
		mPlaylist.add(0);
		mPlaylist.add(1);
		mPlaylist.add(2);
		mPlaylist.add(3);
		mPlaylist.add(4);
		mPlaylist.shuffle();
		mIndex = 0;
		LogUtil.i("Playlist is: "+mPlaylist);
	}
	public void playGameplayMusic() {
		try {
			// The old track is stopped and disposed before a new Music replaces it.
			if (mGameplayMusic != null) {
				stopGameplayMusic();
				mGameplayMusic.dispose();
			}
			
			// For example, with playlist [3,0,4,1,2] and index 0, this loads
			// "mfx/gameplay_theme_3.mp3". If the playlist was never initialised, the resulting
			// exception is caught and nothing plays.
			String name = "mfx/gameplay_theme_"+String.valueOf(mPlaylist.get(mIndex))+".mp3";
			LogUtil.i("Playing: "+name);
		
			mGameplayMusic = Gdx.audio.newMusic(Gdx.files.internal(name));
			mGameplayMusic.setOnCompletionListener(new Music.OnCompletionListener() {
				
				@Override
				public void onCompletion(Music music) {
					LogUtil.i("GOT TO END OF MUSIC");
					mIndex++;
					// The index wraps after the last track: index 4 becomes 5, which equals the
					// size, so it returns to 0. The recursive call then disposes the finished
					// track and loads the next one.
					if (mIndex == mPlaylist.size)
						mIndex = 0;
					LogUtil.i("Index is: "+mIndex);
					playGameplayMusic();
				}
			});
			// Looping must stay off, because a looping track never completes and the playlist
			// would not advance.
			playMusicNonLoopable(mGameplayMusic, SoundsState.ON);
		} catch (Exception e) {
		}
	}
	public void playGameplayMusicIn() {
		// Resumes the current track without moving on in the playlist.
		playMusicNonLoopable(mGameplayMusic, SoundsState.ON);
	}
	public void pauseGameplayMusic() {
		pauseMusic(mGameplayMusic);
	}
	public void stopGameplayMusic() {
		stopMusic(mGameplayMusic);
	}
	
}
