/*
 * Holds the libGDX game object that platform code fills with service implementations and a request
 * handler before startup, then hands control to a screen stack. On create it binds the screen
 * manager to itself and pushes the splash screen. On dispose it tears down screens, clears loaded
 * assets and marks the app as no longer in the foreground.
 */
package com.lordalin.adivinapp;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.lordalin.adivinapp.interfaces.IActivityRequestHandler;
import com.lordalin.adivinapp.interfaces.IBluetooth;
import com.lordalin.adivinapp.interfaces.IFacebook;
import com.lordalin.adivinapp.interfaces.IGooglePlayServices;
import com.lordalin.adivinapp.interfaces.IJsonParser;
import com.lordalin.adivinapp.interfaces.ILanguagesManager;
import com.lordalin.adivinapp.interfaces.IPlatformUtils;
import com.lordalin.adivinapp.screens.SplashScreen;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Cache;
import com.lordalin.adivinapp.utils.LogUtil;
import com.lordalin.adivinapp.utils.ScreenManager;

public class AdivinappGame extends Game {
	
	public int adHeight;
	
	public IJsonParser jsonParser;

    private IActivityRequestHandler myRequestHandler;
    
    //interfaces
    public IFacebook facebookInterface;
    public IBluetooth bluetoothInterface;
    public ILanguagesManager languagesManager;
    public IPlatformUtils platformUtils;
    public IGooglePlayServices googlePlay;

    /**
     * Stores the launcher-side handler that screens reach through getHandler(); the no-argument
     * constructor leaves it null.
     */
    public AdivinappGame(IActivityRequestHandler handler){
        this.myRequestHandler = handler;
    }

    public IActivityRequestHandler getHandler(){
        return myRequestHandler;
    }

    public AdivinappGame() {
    }

    @Override
    public void create(){
    	Gdx.input.setCatchBackKey(true);
    	// The manager is initialized before the push so it is already bound to this game when the
    	// splash screen is added.
    	ScreenManager.getInstance().initialize(this);
    	ScreenManager.getInstance().pushScreen(new SplashScreen());
    }

    @Override
    public void dispose(){
         LogUtil.i("Objects disposed!!");
        ScreenManager.getInstance().dispose();
        AssetsHandler.getInstance().clear();
        Cache.ON_FOREGROUND = false;

    }
}
