/*
 * Covers the two video screens, both started with a "url" extra. VPlayer hands the url to a
 * VideoView with a media controller and starts playback once the view reports it is prepared.
 * VideoPlayer initializes a YouTubePlayerView, whose success callback is posted to the main
 * looper, so each test idles after setup before reading the private youTubePlayer field by
 * reflection. The YouTube tests then cover the fullscreen and orientation controls, recreation of
 * the player after the screen comes back, and both kinds of initialization failure.
 */
package com.dranonor.naats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.dranonor.naats.player.VPlayer;
import com.dranonor.naats.player.VideoPlayer;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * The YouTube screen passes this same string to the player as its video id.
	 */
	static final String URL = "http://localhost:8080/video.mp4";

	Intent withUrl(Class<?> player) {
		return new Intent(RuntimeEnvironment.getApplication(), player).putExtra("url", URL);
	}

	ActivityController<VideoPlayer> youTube() {
		ActivityController<VideoPlayer> controller = Robolectric.buildActivity(VideoPlayer.class, withUrl(VideoPlayer.class));
		controller.setup();
		// Runs the posted success callback, which is what sets youTubePlayer.
		NaatsTest.idle(0);
		return controller;
	}

	YouTubePlayer player(VideoPlayer activity) {
		return ReflectionHelpers.getField(activity, "youTubePlayer");
	}

	@Test
	public void videoViewPlaysTheUrlOncePrepared() {
		VPlayer activity = Robolectric.buildActivity(VPlayer.class, withUrl(VPlayer.class)).setup().get();
		VideoView view = (VideoView) activity.findViewById(R.id.surface_view);
		ShadowVideoView video = shadowOf(view);
		assertEquals(URL, video.getVideoPath());
		// A media controller must be attached to the view.
		assertNotNull(ReflectionHelpers.getField(view, "mMediaController"));
		assertFalse(view.isPlaying());
		// Simulates preparation; playback must not start before it.
		video.getOnPreparedListener().onPrepared(null);
		assertTrue(view.isPlaying());
	}

	@Test
	public void youTubePlayerLoadsTogglesFullscreenAndLaysOut() {
		ActivityController<VideoPlayer> controller = youTube();
		VideoPlayer activity = controller.get();
		YouTubePlayer player = player(activity);
		assertEquals(URL, ReflectionHelpers.getField(player, "videoId"));
		View otherViews = activity.findViewById(R.id.other_views);
		View button = activity.findViewById(R.id.fullscreen_button);
		assertTrue(button.isEnabled());
		assertEquals(View.GONE, otherViews.getVisibility());
		// The click changes fullscreen state, and other_views becomes visible.
		button.performClick();
		assertEquals(View.VISIBLE, otherViews.getVisibility());
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.layout);
		assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		// The same layout object changes orientation, so the activity handles the change itself
		// instead of being recreated.
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		assertEquals(LinearLayout.HORIZONTAL, layout.getOrientation());

		CheckBox landscape = (CheckBox) activity.findViewById(R.id.landscape_fullscreen_checkbox);
		landscape.setChecked(true);
		// Checking and unchecking the landscape option set different control flags on the player
		// and different requested orientations.
		assertEquals(12, player.b());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		landscape.setChecked(false);
		assertEquals(8, player.b());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
		// Coming back to the screen gets a player that still plays the video.
		controller.pause().stop().restart().start().resume();
		// The option stays disabled until the replacement player has initialized.
		assertFalse(landscape.isEnabled());
		NaatsTest.idle(0);
		// Read again because initializing the player after the restart stores a new player object
		// in the field.
		player = player(activity);
		assertFalse((Boolean) ReflectionHelpers.getField(player, "released"));
		assertEquals(URL, ReflectionHelpers.getField(player, "videoId"));
		activity.finish();
		// Finishing releases the current player.
		assertTrue((Boolean) ReflectionHelpers.getField(player, "released"));
	}

	@Test
	public void initializationFailureOffersRecoveryOrShowsTheError() {
		VideoPlayer activity = youTube().get();
		YouTubePlayer first = player(activity);
		YouTubePlayer.Provider provider = (YouTubePlayer.Provider) activity.findViewById(R.id.player);
		activity.onInitializationFailure(provider, YouTubeInitializationResult.SERVICE_MISSING);
		// SERVICE_MISSING is user-recoverable, so the result's error dialog is shown.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Request code 1 with result 0 makes the activity initialize again, so a different player
		// object replaces the first.
		ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, 0), ClassParameter.from(Intent.class, null));
		NaatsTest.idle(0);
		assertNotSame(first, player(activity));

		activity.onInitializationFailure(provider, YouTubeInitializationResult.NETWORK_ERROR);
		// NETWORK_ERROR is not recoverable, so error_player is formatted with the result's name
		// and shown as a toast.
		assertEquals(activity.getString(R.string.error_player, "NETWORK_ERROR"), ShadowToast.getTextOfLatestToast());
	}
}
