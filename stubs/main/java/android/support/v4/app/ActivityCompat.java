// Stand-in for the Android support library's ActivityCompat (not served by any registry here):
// hands permission checks and requests to the framework.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public final class ActivityCompat {
	private ActivityCompat() {
	}

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// No fallback below API 23, which the support library has.
		activity.requestPermissions(permissions, requestCode);
	}
}
