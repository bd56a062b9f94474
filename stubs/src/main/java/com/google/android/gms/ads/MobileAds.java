/*
 * Stand-in for the ads SDK's entry point, which this build can't have. It initialises nothing and
 * calls no network.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String appId) {
	}
}
