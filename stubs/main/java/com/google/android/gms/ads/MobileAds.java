// Stand-in for the Google Mobile Ads SDK (not served by any registry here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
	private static RewardedVideoAd rewardedVideoAd;

	private MobileAds() {
	}

	public static void initialize(Context context, String applicationId) {
	}

	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (rewardedVideoAd == null)
			rewardedVideoAd = new RewardedVideoAd();
		return rewardedVideoAd;
	}
}
