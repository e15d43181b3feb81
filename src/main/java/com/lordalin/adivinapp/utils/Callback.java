package com.lordalin.adivinapp.utils;

/**
 * Single-method listener through which asynchronous results are handed back.
 */
public interface Callback<T> {
	/**
	 * ImagePicker.executeCallback passes on whatever path it is given, null included.
	 */
	void onCallback(T pCallbackValue);
}
