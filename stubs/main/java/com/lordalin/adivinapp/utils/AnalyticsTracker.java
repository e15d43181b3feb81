// Stand-in for the game's analytics service, which is not rebuilt here: page views and events are
// only written to the log.
package com.lordalin.adivinapp.utils;

import android.content.Context;

public class AnalyticsTracker {
	private static AnalyticsTracker instance;

	private AnalyticsTracker() {
	}

	public static synchronized AnalyticsTracker getInstance(Context context) {
		if (instance == null)
			instance = new AnalyticsTracker();
		return instance;
	}

	public void trackPageView(String page) {
		LogUtil.i("[analytics] page " + page);
	}

	public void trackEvent(String category, String action, String label) {
		LogUtil.i("[analytics] event " + category + " / " + action + " / " + label);
	}
}
