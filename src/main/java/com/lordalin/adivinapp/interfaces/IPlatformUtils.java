/*
 * Declares every platform-specific service the shared game code calls. It spans device and network
 * queries, key state, input dialogs, hashing and encryption, in-app billing and product
 * consumption, remote image and data downloads, image picking, sharing, analytics tracking and
 * logging. Asynchronous results such as purchases, downloaded pixmaps and dialog answers come back
 * through Callback parameters. Only getRemoteData returns its bytes directly.
 */
package com.lordalin.adivinapp.interfaces;

import com.badlogic.gdx.graphics.Pixmap;
import com.lordalin.adivinapp.enums.Market;
import com.lordalin.adivinapp.model.Card;
import com.lordalin.adivinapp.utils.Callback;

public interface IPlatformUtils {
	
	boolean hasWifiConnection();

	String getModel();
	
	String getPhoneId();
	
	String getCarrierName();
	
	boolean isCarrierPersonal();
	
	boolean isServiceRunning();
	
	void showFullAds();

	void updateDebugButton();
	
	boolean isTablet();
	
	boolean isSamsungDevice();

	boolean hasInternetConnection();
	
	boolean isKeyBackPressed();

	/**
	 * Shows a text input dialog with hint and initial value; okCallback and cancelCallback receive
	 * the outcome depending on the button pressed.
	 */
	void showInputModal(String hint, String value, String ok, String cancel, Callback<Object> okCallback, Callback<Object> cancelCallback);

	boolean isKeyEnterPressed();

	String encodeToSHA1(String message);
	
	void setKeyEnterPressed(boolean pressed);
	
	void exitGame();
	
	void init();

	boolean isBillingSupported();

	void setInAppCallback(Callback<Object> callback);

	/**
	 * Both purchase calls declare a bare Exception, so callers must catch or rethrow whatever the
	 * billing layer raises.
	 */
	void requestPurchase(String inapp) throws Exception;
	
	void restorePurchase(String inapp) throws Exception;

	boolean isBigPhoneScreen();
	
	boolean isKeyboardHidden();
	
	void verifyStoragePermissions();

	void share(Card card);
	
	/**
	 * Two pixmap loaders share one signature; which differences separate single from regular
	 * loading is up to the implementation.
	 */
	void getSingleRemotePixmap(String url, Callback<Pixmap> callback);

	void getRemotePixmap(String url, Callback<Pixmap> callback);

	byte[] getRemoteData(String url);

	void pickImage(Callback<Object> callback);

	int getVersionCode();

	void trackEvent(String category, String action, String label);

	void trackPageView(String name);

	void consumeProducts();

	void consumeProduct(Market m);

	boolean isFroyo();

	int getSDKVersion();

	void log(String message);

	String parseDoubleAsString(double d);

    String encrypt(String token);

    String decrypt(String token);

    int getAndroidSDKNumber();

	boolean isFacebookAppInstalled();

	void shareImage(String filePath, String message);

}
