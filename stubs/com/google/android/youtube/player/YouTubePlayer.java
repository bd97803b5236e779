package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player library's player (not rebuilt), with the members the app calls:
 * b(flag) adds a fullscreen control flag, a(listener) sets the fullscreen listener,
 * a(videoId, millis) loads a video, a(fullscreen) asks for fullscreen or not, b() and a(flags)
 * read and set the flags, a() releases the player.
 */
public interface YouTubePlayer {
	void b(int flag);

	void a(OnFullscreenListener listener);

	void a(String videoId, int millis);

	void a(boolean fullscreen);

	int b();

	void a(int flags);

	void a();

	interface Provider {
		void initialize(String key, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean fullscreen);
	}
}
