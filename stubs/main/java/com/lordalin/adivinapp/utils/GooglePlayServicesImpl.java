// Stand-in for the Google Play games sign-in service, which is not rebuilt here: it is never
// available and signs nobody in.
package com.lordalin.adivinapp.utils;

import android.content.Intent;

import com.lordalin.adivinapp.AndroidLauncher;
import com.lordalin.adivinapp.interfaces.IGooglePlayServices;

public class GooglePlayServicesImpl implements IGooglePlayServices {

	public GooglePlayServicesImpl(AndroidLauncher activity) {
	}

	@Override
	public void start() {
		LogUtil.i("Google Play services are not available");
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	public void processCallback(int resultCode, Intent data) {
		LogUtil.i("Google Play services result ignored: " + resultCode);
	}
}
