package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the YouTube player library's failure reasons (not rebuilt): a missing service can
 * be recovered by the user, a network error cannot.
 */
public enum YouTubeInitializationResult {
	SERVICE_MISSING, NETWORK_ERROR;

	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage(name()).create();
	}
}
