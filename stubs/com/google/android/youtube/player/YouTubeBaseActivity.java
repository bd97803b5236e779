package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube player library's activity base (the player is a service of the YouTube
 * app, which is not rebuilt): a plain Activity.
 */
public class YouTubeBaseActivity extends Activity {
}
