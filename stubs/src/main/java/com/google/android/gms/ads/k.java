/*
 * Stand-in for the ads SDK's entry point, which this build can't have. It initialises nothing and
 * calls no network.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class k {

	/** Initialises the SDK for the app id. */
	public static void a(Context context, String appId) {
	}
}
