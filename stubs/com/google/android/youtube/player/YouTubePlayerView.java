package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the YouTube player library's view (the YouTube app's player service is not
 * rebuilt): layouts inflate it, and initialize reports success on the main thread with a player
 * that keeps its state but plays nothing.
 */
public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(String key, final YouTubePlayer.OnInitializedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
			}
		});
	}

	static class Player implements YouTubePlayer {
		int flags;
		String videoId;
		boolean released;
		OnFullscreenListener listener;

		public void b(int flag) {
			flags |= flag;
		}

		public void a(OnFullscreenListener listener) {
			this.listener = listener;
		}

		public void a(String videoId, int millis) {
			this.videoId = videoId;
		}

		public void a(boolean fullscreen) {
			if (listener != null)
				listener.onFullscreen(fullscreen);
		}

		public int b() {
			return flags;
		}

		public void a(int flags) {
			this.flags = flags;
		}

		public void a() {
			released = true;
		}
	}
}
