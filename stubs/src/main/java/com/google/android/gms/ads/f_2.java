/*
 * Stand-in for the ads SDK's ad request builder, which this build can't have. It keeps nothing
 * and calls no network; it has only the members the app calls.
 */
package com.google.android.gms.ads;

public class f_2 {

	/** Adds a test device. */
	public f_2 c(String device) {
		return this;
	}

	/** Builds the request. */
	public f_2 a() {
		return this;
	}
}
