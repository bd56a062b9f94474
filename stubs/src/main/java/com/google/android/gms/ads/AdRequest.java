/*
 * Stand-in for the ads SDK's ad request and its builder, which this build can't have. It keeps
 * nothing and calls no network; it has only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public Builder addTestDevice(String device) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
