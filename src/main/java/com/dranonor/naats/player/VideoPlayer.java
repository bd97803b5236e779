/*
 * Shows a YouTube video, taken from the "url" intent extra, in a YouTubePlayerView and arranges
 * the screen around it. onCreate binds the views, reads the extra and starts the view's
 * asynchronous initialization. onInitializationSuccess stores the player and hands it the video
 * unless its state was restored. Fullscreen reports and configuration changes both end in
 * updateLayout, which sizes the player and the other views from the fullscreen flag and the
 * orientation. The fullscreen button and orientation checkbox are enabled only while youTubePlayer
 * is non-null, and finish and onRestart clear that field.
 */
package com.dranonor.naats.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.dranonor.naats.R;

public class VideoPlayer extends YouTubePlayerActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, YouTubePlayer.OnFullscreenListener {

	private static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

	/**
	 * Versions older than Gingerbread use fixed portrait; newer ones use sensor portrait, which
	 * lets the sensor choose between upright and upside-down portrait.
	 */
	private static final int PORTRAIT_ORIENTATION = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

	private LinearLayout rootLayout;
	private YouTubePlayerView playerView;

	/**
	 * Last value given to onFullscreen; it starts false.
	 */
	private boolean fullscreen;

	private YouTubePlayer youTubePlayer;
	private Button fullscreenButton;
	private View otherViews;

	String videoUrl = "";

	/**
	 * Fullscreen gives the player the whole parent and hides the other views. Otherwise, landscape
	 * lays the two side by side in a horizontal row, with the player at width 0 and weight 1 so it
	 * takes the spare width. Portrait stacks them vertically, with the player at full width and
	 * wrapped height.
	 */
	private void updateLayout() {
		LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) playerView.getLayoutParams();
		if (fullscreen) {

			playerParams.width = LayoutParams.MATCH_PARENT;
			playerParams.height = LayoutParams.MATCH_PARENT;

			otherViews.setVisibility(View.GONE);
		}

		else {
			otherViews.setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams otherViewsParams = otherViews.getLayoutParams();

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				otherViewsParams.width = 0;
				playerParams.width = 0;
				playerParams.height = LayoutParams.WRAP_CONTENT;
				otherViewsParams.height = LayoutParams.MATCH_PARENT;
				playerParams.weight = 1;
				rootLayout.setOrientation(LinearLayout.HORIZONTAL);
			}

			else {
				otherViewsParams.width = LayoutParams.MATCH_PARENT;
				playerParams.width = LayoutParams.MATCH_PARENT;
				playerParams.height = LayoutParams.WRAP_CONTENT;
				playerParams.weight = 0;
				otherViewsParams.height = 0;
				rootLayout.setOrientation(LinearLayout.VERTICAL);
			}

			// Only the non-fullscreen path refreshes the controls' enabled state.
			updateFullscreenButton();
		}
	}

	private void updateFullscreenButton() {
		fullscreenButton.setEnabled(youTubePlayer != null);
		findViewById(R.id.landscape_fullscreen_checkbox).setEnabled(youTubePlayer != null);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		youTubePlayer = player;

		updateFullscreenButton();

		player.b(8);

		player.a(this);

		// A restored player is not given the video again, so it keeps the state it came back with.
		if (!wasRestored) {
			player.a(videoUrl,0);

		}
		player.a(!fullscreen);
	}

	@Override
	public void onFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
		updateLayout();
	}

	@Override
	protected YouTubePlayer.Provider getPlayerProvider() {
		return playerView;
	}

	@Override
	public void finish() {
		// The field is cleared so that code running after finish sees no player.
		if (youTubePlayer != null) {
			youTubePlayer.a();
			youTubePlayer = null;
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (youTubePlayer != null) {
			youTubePlayer.a();
		}
	}

	/**
	 * Needs an initialized player; youTubePlayer is null before onInitializationSuccess, so the box
	 * is disabled until then.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Reads the flag bits with b(), sets or clears the bit of value 4 and writes the result
		// back. For example, 8 becomes 12 when checked and 12 becomes 8 when unchecked.
		int flags = youTubePlayer.b();
		if (isChecked) {
			setRequestedOrientation(PORTRAIT_ORIENTATION);
			flags |= 4;

		}

		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			flags &= ~4;

		}

		youTubePlayer.a(flags);

	}

	@Override
	public void onClick(View view) {
		youTubePlayer.a(!fullscreen);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videonaat);

		// The views and videoUrl must be in place before initialize, whose success callback reads
		// videoUrl, and before updateLayout, which uses the views.
		rootLayout = (LinearLayout) findViewById(R.id.layout);
		playerView = (YouTubePlayerView) findViewById(R.id.player);
		fullscreenButton = (Button) findViewById(R.id.fullscreen_button);
		otherViews = findViewById(R.id.other_views);
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		// Without any extras, getExtras returns null and this line throws.
		videoUrl = extras.getString("url");
		fullscreenButton.setOnClickListener(this);
		((CompoundButton) findViewById(R.id.landscape_fullscreen_checkbox)).setOnCheckedChangeListener(this);
		playerView.initialize(DEVELOPER_KEY, this);

		updateLayout();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only a player that is already held gets replaced here.
		if (youTubePlayer != null) {
			youTubePlayer.a();
			// A released player can't be used again, so a new one is asked for.
			youTubePlayer = null;
			updateFullscreenButton();
			playerView.initialize(DEVELOPER_KEY, this);
		}

	}

}
