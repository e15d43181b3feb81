// Stand-in for the Google Mobile Ads SDK (not served by any registry here): a rewarded video that
// always loads and, shown, plays through (opened, started, rewarded, closed) on the main thread.
// Only a test's own call to closeEarly can make it close before the reward.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener listener;
	private boolean loaded;
	private static boolean closeEarly;

	/** For tests only: whether the next videos close before they reward. */
	public static void closeEarly(boolean early) {
		closeEarly = early;
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null)
					listener.onRewardedVideoAdLoaded();
			}
		});
	}

	public void show() {
		if (!loaded || listener == null)
			return;
		loaded = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRewardedVideoAdOpened();
				listener.onRewardedVideoStarted();
				if (!closeEarly)
					listener.onRewarded(new RewardItem() {
					});
				listener.onRewardedVideoAdClosed();
			}
		});
	}

	public void pause() {
	}

	public void destroy() {
		listener = null;
	}
}
