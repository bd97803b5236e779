/*
 * Gives YouTube player activities shared handling of initialization failure. A user-recoverable
 * error shows the library's error dialog with request code 1; any other error shows a toast built
 * from R.string.error_player and the result. When a result for request code 1 comes back, the
 * provider from getPlayerProvider is initialized again with this activity as listener, whatever
 * the result code.
 */
package com.dranonor.naats.player;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.dranonor.naats.R;

public abstract class YouTubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		if (result.isUserRecoverableError()) {
			result.getErrorDialog(this, 1).show();

		} else {
			String errorMessage = String.format(getString(R.string.error_player), result.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}

	}

	protected abstract YouTubePlayer.Provider getPlayerProvider();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			
			getPlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
		}
	}

}
