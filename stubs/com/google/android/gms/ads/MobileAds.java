/*
 * Stand-in for Google Mobile Ads' MobileAds, which no registry here serves: it keeps the global
 * request configuration and serves no ads.
 */
package com.google.android.gms.ads;

public class MobileAds {

	private static RequestConfiguration requestConfiguration;

	private MobileAds() {
	}

	public static void setRequestConfiguration(RequestConfiguration configuration) {
		requestConfiguration = configuration;
	}
}
