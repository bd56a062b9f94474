/*
 * Stand-in for the ads SDK's ad size, which this build can't have.
 */
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();
}
