/*
 * Stand-in for the ads SDK's ad size, which this build can't have.
 */
package com.google.android.gms.ads;

public class g {

	/** The banner size */
	public static final g g = new g();
}
