/*
 * Declares the advertising services the game asks of its host: banner loading and toggling,
 * interstitials with a close callback, rewarded video with separate reward and failure actions,
 * and ad removal.
 */
package com.lordalin.adivinapp.interfaces;

import com.lordalin.adivinapp.utils.Callback;

public interface IActivityRequestHandler {
	
	void loadAds();
	
	void showAds(boolean show);
	
	void loadInterstitial();
	
	boolean showInterAds();
	
	void loadRewardedVideo();
	
	boolean showRewardVideo(Runnable onRewarded, Runnable onAdFail);

	void removeAds();
	
	void setCloseScreen(boolean closeScreen);

    void setupInterCloseCallback(Callback<Object> onInterCloseCallback);
}
