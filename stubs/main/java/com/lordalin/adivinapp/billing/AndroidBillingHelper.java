// Stand-in for the Google Play store billing client, which can't be had here. There is no store:
// every purchase request is answered unpaid (CANCEL) on the game's thread. Only a test's own call
// to answerWith can make it answer otherwise.
package com.lordalin.adivinapp.billing;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.lordalin.adivinapp.AndroidLauncher;
import com.lordalin.adivinapp.enums.InApp;
import com.lordalin.adivinapp.enums.Market;
import com.lordalin.adivinapp.model.InAppResponse;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.LogUtil;

public class AndroidBillingHelper {

	/** The store client: with no store there is never a purchase flow result to handle. */
	public static class Helper {
		public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
			return false;
		}
	}

	private static InApp answer = InApp.CANCEL;

	public Helper helper = new Helper();
	public Callback<Object> inAppCallback;

	public AndroidBillingHelper(AndroidLauncher activity) {
	}

	/** For tests only: the answer the store gives to the next purchases. */
	public static void answerWith(InApp inApp) {
		answer = inApp;
	}

	public void doInApp(String sku) {
		Market market = null;
		for (Market m : Market.values())
			if (m.sku.equals(sku))
				market = m;
		final InAppResponse response = new InAppResponse(market == null ? InApp.ERROR : answer, market);
		LogUtil.i("[store] " + sku + " -> " + response);
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (inAppCallback != null)
					inAppCallback.onCallback(response);
			}
		});
	}

	public void stop() {
		inAppCallback = null;
	}

	public void consumeProducts() {
		LogUtil.i("[store] nothing owned to consume");
	}

	public void consumeProduct(Market market) {
		LogUtil.i("[store] consumed " + market);
	}
}
