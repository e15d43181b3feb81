/*
 * Logs under one tag through Gdx.app while it is set. When Gdx.app is null, messages go to
 * standard output and errors print their stack trace.
 */
package com.lordalin.adivinapp.utils;

import com.badlogic.gdx.Gdx;

/**
 * Game log: goes to the libGDX application log once it exists, else to the console.
 */
public final class LogUtil {
	private static final String TAG = "Adivinapp";

	private LogUtil() {
	}

	public static void i(Object... messages) {
		String text = join(messages);
		if (Gdx.app != null)
			Gdx.app.log(TAG, text);
		else
			System.out.println(TAG + ": " + text);
	}

	public static void d(Object... messages) {
		String text = join(messages);
		// Gdx.app.debug prints only when the application's log level allows debug output.
		if (Gdx.app != null)
			Gdx.app.debug(TAG, text);
		else
			System.out.println(TAG + ": " + text);
	}

	public static void e(Throwable t) {
		if (Gdx.app != null)
			Gdx.app.error(TAG, String.valueOf(t), t);
		else
			t.printStackTrace();
	}

	/**
	 * Joins the messages with single spaces through String.valueOf, so ("level", 3, null) gives
	 * "level 3 null".
	 */
	private static String join(Object... messages) {
		StringBuilder sb = new StringBuilder();
		for (Object m : messages) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(m);
		}
		return sb.toString();
	}
}
