// Stand-in for the Google Mobile Ads SDK (not served by any registry here): banner sizes.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
	/** Full width; 50 dp high (32 dp on short screens, 90 dp on tall ones). */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}

	int getHeightInPixels(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		float heightDp = context.getResources().getDisplayMetrics().heightPixels / density;
		int dp = heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90;
		return Math.round(dp * density);
	}
}
