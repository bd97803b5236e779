/*
 * Plays the video at the "url" intent extra in a VideoView with a MediaController attached,
 * starting playback only once the view reports the source prepared.
 */
package com.dranonor.naats.player;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dranonor.naats.R;

public class VPlayer extends Activity {

	private VideoView videoView;
	private String videoUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		videoView = (VideoView) findViewById(R.id.surface_view);

		Intent i = getIntent();
		Bundle extras = i.getExtras();
		// Needs the launching intent to carry extras, since getExtras returns null otherwise; a
		// missing "url" leaves videoUrl null.
		videoUrl = extras.getString("url");

		videoView.setVideoPath(videoUrl);

		videoView.setMediaController(new MediaController(this));
		videoView.requestFocus();

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			// Play the video once it is prepared
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
			}
		});
	}
}
