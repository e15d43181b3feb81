// Stand-in for the Google Mobile Ads SDK (not served by any registry here): the adapter whose
// class names the network extras of a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
	private AdMobAdapter() {
	}
}
