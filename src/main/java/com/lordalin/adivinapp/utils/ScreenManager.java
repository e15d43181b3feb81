package com.lordalin.adivinapp.utils;

import com.badlogic.gdx.Screen;
import com.lordalin.adivinapp.AdivinappGame;
import com.lordalin.adivinapp.interfaces.IActivityRequestHandler;
import com.lordalin.adivinapp.interfaces.IBluetooth;
import com.lordalin.adivinapp.interfaces.IFacebook;
import com.lordalin.adivinapp.interfaces.IGooglePlayServices;
import com.lordalin.adivinapp.interfaces.IJsonParser;
import com.lordalin.adivinapp.interfaces.ILanguagesManager;
import com.lordalin.adivinapp.interfaces.IPlatformUtils;
import com.lordalin.adivinapp.screens.LobbyScreen;
import com.lordalin.adivinapp.screens.SplashScreen;

import java.util.Stack;

/**
 * Screen Manager
 * Controls the screen stack.
 * 
 */
public class ScreenManager {
	
	private static ScreenManager instance;
	/**
	 * The bottom of the stack is the first screen, and the top is the one shown.
	 */
	private Stack<Screen> mScreens = new Stack<Screen>();
	private AdivinappGame mGame;
	public boolean resumeFromInterAd;
	
	/**
	 * Gets ScreenManager singelton instance. 
	 * 	@return		ScreenManager Instance	.
	 */	
	public static ScreenManager getInstance(){
		if(instance == null){
			instance = new ScreenManager();
		}
		return instance;
	}
	
	/**
	 *  Initialize method for ScreenManager.
	 *  @param pGame 	AdivinappGame instance.
	 */
	public void initialize(AdivinappGame pGame){
		mGame = pGame;
	}	
	
	/**
	 * Push Screen.
	 * This pushes a screen into the Stack.
	 * 	@param pScreen		Screen to push.	 
	 */
	public void pushScreen(Screen pScreen){
		// Before initialize, pushing and changing screens do nothing.
		if(mGame != null){
			mScreens.push(pScreen);
		    mGame.setScreen(pScreen);
		    getPlatformUtils().trackPageView(pScreen.getClass().getSimpleName());
		}
	}	
		
	/**
	 * Replaces the bottom screen of the stack with a new LobbyScreen.
	 */
	public void updateFirstScreen() {
		// The stack must not be empty, since firstElement throws NoSuchElementException.
		Screen firstScreen = mScreens.firstElement();
		if(firstScreen != null){
			mScreens.remove(firstScreen);
			firstScreen.dispose();
			// The new LobbyScreen is only inserted, not set on the game. It is shown once the
			// screens above it are popped.
			mScreens.add(0, new LobbyScreen());
		}
	}
	
	/**
	 * Change Screen.
	 * This changes the screen and removes the last Screen.
	 * 	@param pScreen		Screen to change to.	 
	 */
	public void changeScreen(Screen pScreen){
		if(mGame != null){
			// The new screen is set on the game before the old one is disposed.
			Screen prevScreen = null;
			if (!mScreens.empty()){
				prevScreen = mScreens.pop();							
			}
			mScreens.push(pScreen);
		    mGame.setScreen(pScreen);
		    if (prevScreen != null){
			    prevScreen.dispose();
		    }
		    getPlatformUtils().trackPageView(pScreen.getClass().getSimpleName());
		}
	}	
	
	/**
	 * Peek Screen.
	 *	Gets the last screen on the stack.
	 *	@return Screen Last screen on the stack.
	 */
	public Screen peekScreen() {		
		LogUtil.i("Screens: "+mScreens);
		// peek throws EmptyStackException when the stack is empty.
		return mScreens.peek();
	}
	
	/**
	 * Pop Screen.
	 * See pushScreen method.
	 * This pops a screen from the Stack and sets the next one to be displayed.	 
	 */
	public void popScreen(){
		// The previous screen is disposed only after the next one has been set.
		Screen prevScreen = null;
		if (!mScreens.empty()){
			prevScreen = mScreens.pop();							
		}
		if (!mScreens.empty()){
			mGame.setScreen(mScreens.peek());
			getPlatformUtils().trackPageView(mScreens.peek().getClass().getSimpleName());
		}
	    if (prevScreen != null){
		    prevScreen.dispose();
	    }
	}
	
	/**
	 * Clear Screens.
	 * Disposes all the Screens in the stack and clears it.
	 */
	public void clearScreens(){
		// Disposes every screen without setting another one on the game.
		for (Screen screen : mScreens) {
			screen.dispose();
		}
		mScreens.clear();
	}	
	
	/**
	 * Get Screens.
	 * Returns the screens Stack.
	 *	@return Stack<Screen> The stack of Screens.
	 */
	public Stack<Screen> getScreens(){
		return mScreens;
	}
	
	/**
	 * Contains splash screen.
	 * Searches through the stack to find a SplashScreen.
	 *	@return boolean True if it contains a SplashScreen.
	 */
	public boolean containsSplashScreen() {
		boolean contains = false;
		for (Screen screen : mScreens) {
			if (screen instanceof SplashScreen){
				contains = true;
			}
		}
		return contains;
	}	
	
	/**
	 * Dispose Screens.
	 * Pops and disposes all the Screens in the stack and clears the instance.
	 */
	public void dispose(){
		while (!mScreens.empty()) {
			Screen screen = mScreens.pop();
			screen.dispose();
		}
		// The next getInstance builds an empty manager, which needs initialize again.
		instance = null;
	}
	
	/**
	 * Gets AdivinaApp Game.
	 * 	@return AdivinappGame The game instance.
	 */
	public AdivinappGame getGame(){
		return mGame;
	}
	
	/**
	 * Gets Platform Utils by injected platform.
	 * 	@return IPlatformUtils interface for injecting platform utils for current platform implementation.
	 */
	public static IPlatformUtils getPlatformUtils(){
		// This getter and getJsonParser return null before initialize. The other getters throw
		// NullPointerException instead, except getLanguagesManager, which catches it and returns
		// null.
		return (ScreenManager.getInstance().mGame == null) ? null : 
			ScreenManager.getInstance().mGame.platformUtils;
	}
	
	/**
	 * Gets Languages Manager by injected platform.
	 * 	@return ILanguagesManager interface for injecting languages manager utils for current platform implementation.
	 */
	public static ILanguagesManager getLanguagesManager(){
		ILanguagesManager manager = null;
		try {
			manager = ScreenManager.getInstance().mGame.languagesManager;
		} catch (Exception e) {}
		
		return manager;
	}
	
	/**
	 * Gets JSON Parser by injected platform.
	 * 	@return IJsonParser interface for injecting JSON parser for current platform implementation.
	 */
	public static IJsonParser getJsonParser(){
		return (ScreenManager.getInstance().mGame == null) ? null : 
			ScreenManager.getInstance().mGame.jsonParser;
	}
	
	/**
	 * Gets Facebook support by injected platform.
	 * 	@return IFacebook interface for injecting Facebook support for current platform implementation.
	 */
	public static IFacebook getFacebook(){
		return ScreenManager.getInstance().mGame.facebookInterface;
	}
	
	/**
	 * Gets Google Play Services support by injected platform.
	 * 	@return IGooglePlayServices interface for injecting Google Play Services support 
	 * 	for current platform implementation.
	 */
	public static IGooglePlayServices getGooglePlayServices(){
		return ScreenManager.getInstance().mGame.googlePlay;
	}
			
	/**
	 * Gets Activity Handler by injected platform.
	 * 	@return IActivityRequestHandler interface for the activity handler.
	 */
	public static IActivityRequestHandler getHandler(){		
		return ScreenManager.getInstance().mGame.getHandler();
	}
	
	/**
	 * Show Interstitial Ads.
	 * Calls method on IActivityRequestHandler through Activity handler to
	 * open Interstitial Ads.
	 * 	@return boolean		Result returned by the handler.
	 */
	public boolean showInterAds(){	
		// The flag is set before the ad opens and is not reset from the handler result.
		resumeFromInterAd = true;
		return ScreenManager.getInstance().mGame.getHandler().showInterAds();
	}
	
	/**
	 * Show Reward Video Ads.
	 * Calls method on IActivityRequestHandler through Activity handler to
	 * open Reward Video Ads.
	 * 	@param onError		First Runnable passed on to the handler.
	 * 	@param onDismiss Second Runnable passed on to the handler.
	 * 	@return boolean Result returned by the handler.
	 */
	public boolean showRewardVideo(Runnable onError, Runnable onDismiss){		
		return ScreenManager.getInstance().mGame.getHandler().showRewardVideo(onError, onDismiss);
	}

	/**
	 * Load Ads.
	 * Calls method on IActivityRequestHandler through Activity handler to
	 * load Ads.
	 */
	public void loadAds(){		
		ScreenManager.getInstance().mGame.getHandler().loadAds();
	}

	/**
	 * Gets injected Bluetooth support by injected platform.
	 * 	@return IBluetooth interface for injecting Bluetooth support for current platform implementation.
	 */
	public static IBluetooth getBluetooth() {
		return ScreenManager.getInstance().mGame.bluetoothInterface;
	}
	
	/**
	 * Gets number of screens in stack.
	 * 	@return Number of screens in stack.
	 */
	public int countScreens(){
		return mScreens.size();
	}
	
	/**
	 * Clear instance.
	 */
	public static void clearInstance() {
		instance = null;
	}
}
