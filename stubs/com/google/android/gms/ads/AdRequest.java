package com.google.android.gms.ads;

/**
 * Stand-in for the ad library's request (the ad service is not rebuilt): it carries nothing.
 */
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
