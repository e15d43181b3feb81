// Stand-in for the Facebook sign-in and social service, which is not rebuilt here: not available,
// no session, empty friend lists.
package com.lordalin.adivinapp.utils;

import android.os.Bundle;

import com.lordalin.adivinapp.AndroidLauncher;
import com.lordalin.adivinapp.interfaces.IFacebook;
import com.lordalin.adivinapp.model.User;

import java.util.ArrayList;
import java.util.List;

public class FacebookAndroidImpl implements IFacebook {
	private Callback<Object> callback;

	public FacebookAndroidImpl(AndroidLauncher activity, Bundle savedInstanceState) {
	}

	@Override
	public void logout() {
		if (callback != null)
			callback.onCallback(LOGGED_OUT);
	}

	@Override
	public void restore() {
	}

	@Override
	public void doLogin(String permissions) {
		login();
	}

	@Override
	public void login() {
		if (callback != null)
			callback.onCallback(ERROR);
	}

	@Override
	public void silentLogin() {
		login();
	}

	@Override
	public void openSession() {
		login();
	}

	@Override
	public void setCallback(Callback<Object> callback) {
		this.callback = callback;
	}

	@Override
	public boolean isSessionValid() {
		return false;
	}

	@Override
	public void requestNewPermissions(List<String> permissions) {
	}

	@Override
	public void getCoverURL(String id, Callback<String> callback) {
		callback.onCallback(null);
	}

	@Override
	public void loadFriends(Callback<Object> callbackLoaded) {
		callbackLoaded.onCallback(new ArrayList<User>());
	}

	@Override
	public void loadInvitableFriends(Callback<Object> callbackLoaded) {
		callbackLoaded.onCallback(new ArrayList<User>());
	}

	@Override
	public void sendGameRequest(String lang) {
	}

	@Override
	public void publishFeedDialog(String name, String message) {
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public void sendAppRequest(String message, String title) {
	}

	@Override
	public void sendAppRequest(String id) {
	}

	@Override
	public void publishOnWall() {
	}

	@Override
	public void setRequestCallback(Callback<Object> callback) {
	}
}
