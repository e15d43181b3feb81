/*
 * Declares the Facebook features the game relies on. These are login flows (interactive, silent,
 * restored), session and permission handling, friend lists, game and app requests, and feed or
 * wall publishing. Asynchronous outcomes are delivered through the registered callbacks.
 */
package com.lordalin.adivinapp.interfaces;

import com.lordalin.adivinapp.utils.Callback;

import java.util.List;

public interface IFacebook {

	/**
	 * Boxed Integer status values; being 1 to 3 they fall in Java's Integer cache, so identical
	 * autoboxed values share one instance.
	 */
	Integer LOGGED_IN = 1;
	Integer LOGGED_OUT = 2;
	Integer ERROR = 3;

	void logout();
	
	void restore();

	void doLogin(String permissions);

	void login();
	
	void silentLogin();
	
	void openSession();

	void setCallback(Callback<Object> callback);

	boolean isSessionValid();

	void requestNewPermissions(List<String> permissions);

    void getCoverURL(String id, Callback<String> callback);
		
	void loadFriends(Callback<Object> callbackLoaded);
	
	void loadInvitableFriends(Callback<Object> callbackLoaded);
		
	void sendGameRequest(String lang);
	
	void publishFeedDialog(String name, String message);
	
	boolean isAvailable();
	
	void sendAppRequest(String message, String title);

	void sendAppRequest(String id);
	
	void publishOnWall();

	void setRequestCallback(Callback<Object> callback);

}
