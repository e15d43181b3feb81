// Stand-in for the Google Mobile Ads SDK (not served by any registry here): a rewarded video that
// always loads and, shown, plays through (opened, started, rewarded, closed) on the main thread.
// Between pause() and resume() (the activity's own), a video shown waits for resume() to play.
// Only a test's own call to closeEarly can make it close before the reward.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener listener;
	private boolean loaded;
	private boolean paused;
	private Runnable held;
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
		Runnable play = new Runnable() {
			@Override
			public void run() {
				listener.onRewardedVideoAdOpened();
				listener.onRewardedVideoStarted();
				if (!closeEarly)
					listener.onRewarded(new RewardItem() {
					});
				listener.onRewardedVideoAdClosed();
			}
		};
		if (paused)
			held = play;
		else
			handler.post(play);
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		if (held != null)
			handler.post(held);
		held = null;
	}

	public void destroy() {
		listener = null;
	}
}
