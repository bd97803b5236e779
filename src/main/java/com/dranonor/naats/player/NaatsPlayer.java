/*
 * Plays the entries of a shared playlist, each a map with "title" and "url", through one
 * MediaPlayer and keeps the screen in step with it. playSong resets the player, sets the source
 * and prepares it asynchronously. A buffering runnable animates the title until the prepared
 * callback starts playback and launches a progress runnable that reposts itself every 100 ms while
 * audio plays. Buttons, seek-bar drags and the completion callback change currentIndex or the
 * position and feed back into playSong or startProgressUpdates. A remote entry can also be saved
 * to external storage with Ion, and onDestroy removes both runnables, cancels any download and
 * releases the player.
 */
package com.dranonor.naats.player;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dranonor.naats.NaatsListviewActivity;
import com.dranonor.naats.R;
import com.dranonor.naats.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Future;

public class NaatsPlayer extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
	private ImageButton playButton;
	private ImageButton forwardButton;
	private ImageButton backwardButton;
	private ImageButton nextButton;
	private ImageButton previousButton;
	private ImageButton playlistButton;
	private ImageButton repeatButton;
	private ImageButton shuffleButton;
	private ImageButton downloadButton;
	private SeekBar songProgressBar;
	private TextView songTitleView;

	private TextView currentDurationLabel;
	private TextView totalDurationLabel;
	private MediaPlayer mediaPlayer;
	private MediaUtils progressCalculator;
	/**
	 * Position in bufferingMessages of the next text to show; bufferingUpdater wraps it back to 0.
	 */
	private int bufferingStep = 0;
	private Handler progressHandler = new Handler();
	private Handler titleHandler = new Handler();
	/**
	 * Seek steps of the forward and backward buttons in milliseconds; 5000 is five seconds each.
	 */
	private int forwardMillis = 5000;
	private int backwardMillis = 5000;
	/**
	 * Click handlers call playSong with the new index before assigning it here. This works because
	 * the prepared callback and the buffering runnable read currentIndex later, on the main
	 * thread, after the handler has returned.
	 */
	private int currentIndex = 0;
	private boolean shuffleEnabled = false;
	private boolean repeatEnabled = false;
	/**
	 * Replaced in onCreate by NaatsListviewActivity.naatsList; that assignment shares the list
	 * object rather than copying it.
	 */
	private ArrayList<HashMap<String, String>> playlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Cycled one entry per second while the player isn't yet playing.
	 */
	String bufferingMessages[] = { "Buffering.", "Buffering..", "Buffering...", "Buffering....", "Buffering.....",
			"Buffering......", "Buffering......" };
	/**
	 * currentUrl is set by playSong before preparation, and currentTitle only once preparation
	 * succeeds; the download handler uses both.
	 */
	private String currentTitle, currentUrl;
	TextView downloadCountView;
	ProgressBar downloadProgress;
	/**
	 * Picks the unit from the base-1024 logarithm and keeps at most one decimal. For 1536 bytes,
	 * log10(1536)/log10(1024) is about 1.06, which truncates to 1, giving 1536/1024 = "1.5 kB". A
	 * size of 500 gives group 0 and "500 B", and zero or negative sizes return "0" with no unit.
	 */
	public static String formatFileSize(long size) {
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
	Future<File> downloadTask;

	/**
	 * Compares canonical paths, which resolve ".." and links. The separator appended to the base
	 * keeps a sibling such as ".../Naats2/x" from matching ".../Naats". If either path can't be
	 * resolved, the answer is false.
	 */
	private static boolean isInsideDirectory(File directory, File file) {
		try {
			String base = directory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reposts itself only while the player is playing, so the chain ends on pause, completion or
	 * an exception and must be restarted through startProgressUpdates.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			try {
				if (mediaPlayer.isPlaying()) {
					long totalDuration = mediaPlayer.getDuration();
					long currentDuration = mediaPlayer.getCurrentPosition();
					totalDurationLabel.setText("" + progressCalculator.formatTime(totalDuration));
					currentDurationLabel.setText("" + progressCalculator.formatTime(currentDuration));
					int progress = progressCalculator.getProgressPercent(currentDuration, totalDuration);
					songProgressBar.setProgress(progress);
					progressHandler.postDelayed(this, 100);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * While the player isn't playing, shows the next buffering text and runs again after a second;
	 * once playback has started, it puts the entry's title back and stops reposting.
	 */
	private Runnable bufferingUpdater = new Runnable() {
		public void run() {
			try {
				if (mediaPlayer.isPlaying()) {
					String songTitle = playlist.get(currentIndex).get("title");
					songTitleView.setText(songTitle);
				} else {

					// Wrapping before the read keeps bufferingStep within 0..length-1; with seven
					// messages, step 7 becomes 0.
					if (bufferingStep == bufferingMessages.length) {
						bufferingStep = 0;
					}
					songTitleView.setText(bufferingMessages[bufferingStep]);
					bufferingStep++;
					titleHandler.postDelayed(this, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The first update runs 100 ms later, and each run schedules the next only while audio plays.
	 */
	public void startProgressUpdates() {

		progressHandler.postDelayed(progressUpdater, 100);

	}

	/**
	 * index must be a valid playlist position. reset returns the player to its idle state, which
	 * setDataSource needs even while a song is playing.
	 */
	public void playSong(int index) {
		try {
			mediaPlayer.reset();
			songTitleView.setText("Buffering");

			// The buffering animation is scheduled before the source is set, so it keeps running
			// while preparation is pending.
			titleHandler.postDelayed(bufferingUpdater, 100);
			currentUrl = playlist.get(index).get("url");

			mediaPlayer.setDataSource(currentUrl);

			// A url without "http" is taken as a local file, which has nothing to download, so the
			// button is hidden.
			if (!currentUrl.contains("http"))
				downloadButton.setVisibility(View.GONE);
			else
				downloadButton.setVisibility(View.VISIBLE);
			// prepareAsync returns at once; playback starts only when the listener below is
			// called.
			mediaPlayer.prepareAsync();

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					currentTitle = playlist.get(currentIndex).get("title");
					songTitleView.setText(currentTitle);
					currentDurationLabel.setVisibility(View.VISIBLE);
					totalDurationLabel.setVisibility(View.VISIBLE);
					mp.start();
					playButton.setImageResource(R.drawable.btn_pause);
					// The bar is reset and given a max of 100 before progress updates resume.
					songProgressBar.setProgress(0);
					songProgressBar.setMax(100);
					startProgressUpdates();
				}
			});
		} catch (IllegalArgumentException e) {

			// A source that can't be set stops the buffering text and shows the error instead.
			e.printStackTrace();
			titleHandler.removeCallbacks(bufferingUpdater);
			songTitleView.setText("Error playing file");
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
			titleHandler.removeCallbacks(bufferingUpdater);
			songTitleView.setText("Error playing file");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		playButton = (ImageButton) findViewById(R.id.btnPlay);
		forwardButton = (ImageButton) findViewById(R.id.btnForward);
		backwardButton = (ImageButton) findViewById(R.id.btnBackward);
		nextButton = (ImageButton) findViewById(R.id.btnNext);
		previousButton = (ImageButton) findViewById(R.id.btnPrevious);
		playlistButton = (ImageButton) findViewById(R.id.btnPlaylist);
		repeatButton = (ImageButton) findViewById(R.id.btnRepeat);
		shuffleButton = (ImageButton) findViewById(R.id.btnShuffle);
		downloadButton = (ImageButton) findViewById(R.id.btnDownload);
		downloadCountView = (TextView) findViewById(R.id.download_count);
		downloadProgress = (ProgressBar) findViewById(R.id.progress);
		songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
		songTitleView = (TextView) findViewById(R.id.songTitle);
		currentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		totalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
		mediaPlayer = new MediaPlayer();
		progressCalculator = new MediaUtils();
		songProgressBar.setOnSeekBarChangeListener(this);
		mediaPlayer.setOnCompletionListener(this);
		playlist = NaatsListviewActivity.naatsList;
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		// Without any extras, getExtras returns null and the catch keeps index 0; extras without
		// "position" also give 0.
		try {
			currentIndex = extras.getInt("position");
		} catch (Exception e) {

		}
		playSong(currentIndex);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (mediaPlayer.isPlaying()) {
					if (mediaPlayer != null) {
						mediaPlayer.pause();
						// Changing button image to play button
						playButton.setImageResource(R.drawable.btn_play);
					}
				} else {
					// Resume song
					if (mediaPlayer != null) {
						mediaPlayer.start();
						// Changing button image to pause button
						playButton.setImageResource(R.drawable.btn_pause);
						// The updater chain ended while paused.
						startProgressUpdates();
					}
				}

			}
		});
		forwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// get current song position
				int currentPosition = mediaPlayer.getCurrentPosition();
				// check if seekForward time is lesser than song duration
				if (currentPosition + forwardMillis <= (mediaPlayer.getDuration())) {
					// forward song
					mediaPlayer.seekTo(currentPosition + forwardMillis);
				} else {
					// forward to end position
					mediaPlayer.seekTo(mediaPlayer.getDuration());
				}
			}
		});
		backwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// get current song position
				int currentPosition = mediaPlayer.getCurrentPosition();
				// check if seekBackward time is greater than 0 sec
				if (currentPosition - backwardMillis >= 0) {
					// backward song
					mediaPlayer.seekTo(currentPosition - backwardMillis);
				} else {
					// backward to starting position
					mediaPlayer.seekTo(0);
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// Wraps from the last entry to the first; with five entries, index 4 goes to 0.
				if (currentIndex < (playlist.size() - 1)) {
					playSong(currentIndex + 1);
					currentIndex = currentIndex + 1;
				} else {
					// play first song
					playSong(0);
					currentIndex = 0;
				}

			}
		});
		previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// check if previous song is there or not
				if (currentIndex > 0) {
					playSong(currentIndex - 1);
					currentIndex = currentIndex - 1;
				} else {
					// play last song
					playSong(playlist.size() - 1);
					currentIndex = playlist.size() - 1;
				}
			}
		});

		repeatButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// check if repeat is already on
				if (repeatEnabled) {
					repeatEnabled = false;
					Toast.makeText(getApplicationContext(), "Repeat is OFF", Toast.LENGTH_SHORT).show();
					repeatButton.setImageResource(R.drawable.btn_repeat);
				} else {
					// make repeat to true
					repeatEnabled = true;
					Toast.makeText(getApplicationContext(), "Repeat is ON", Toast.LENGTH_SHORT).show();
					// make shuffle to false
					shuffleEnabled = false;
					repeatButton.setImageResource(R.drawable.btn_repeat_focused);
					shuffleButton.setImageResource(R.drawable.btn_shuffle);
				}
			}
		});

		shuffleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (shuffleEnabled) {
					shuffleEnabled = false;
					Toast.makeText(getApplicationContext(), "Shuffle is OFF", Toast.LENGTH_SHORT).show();
					shuffleButton.setImageResource(R.drawable.btn_shuffle);
				} else {
					// make shuffle to true
					shuffleEnabled = true;
					Toast.makeText(getApplicationContext(), "Shuffle is ON", Toast.LENGTH_SHORT).show();
					// make repeat to false
					repeatEnabled = false;
					shuffleButton.setImageResource(R.drawable.btn_shuffle_focused);
					repeatButton.setImageResource(R.drawable.btn_repeat);
				}
			}
		});

		playlistButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Ends this activity, which leads to onDestroy releasing the player.
				finish();
			}
		});

		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A non-null, uncancelled task means a download is running, so the press cancels
				// it. cancelDownload nulls the field, so the next press starts a new download.
				if (downloadTask != null && !downloadTask.isCancelled()) {
					cancelDownload();
				}
				else {
					downloadButton.setImageResource(R.drawable.cancel);
					// The result of mkdirs is not checked; an existing directory is fine.
					String path = Environment.getExternalStorageDirectory()+"/Naats";
					File directory = new File(path);
					directory.mkdirs();
					 // The millisecond suffix gives repeated downloads of the same title different
					 // names.
					 path +="/"+currentTitle+"--"+System.currentTimeMillis()+".mp3";
					 Log.e("path",path);
					 File target = new File(path);
					 // currentTitle is part of the path, so a title holding "../" could point
					 // outside the Naats directory; such a target is refused and the button reset.
					 if (!isInsideDirectory(directory, target)) {
						 downloadButton.setImageResource(R.drawable.download);
						 Toast.makeText(NaatsPlayer.this, "Error downloading file", Toast.LENGTH_LONG).show();
						 return;
					 }
					 // Ion streams currentUrl into target, moves downloadProgress and writes the
					 // counter as, for example, "1.5 MB / 4 MB".
					 downloadTask = Ion.with(NaatsPlayer.this).load(currentUrl).progressBar(downloadProgress)
							 .progressHandler(new ProgressCallback(){
								 
								@Override
								public void onProgress(long downloaded, long total) {
									downloadCountView.setText(formatFileSize(downloaded) + " / " + formatFileSize(total));									
								}								 
							 })
							 .write(target)
							 .setCallback(new FutureCallback<File>(){
								 
								@Override
								public void onCompleted(Exception exception, File file) {
									// Called on success and failure alike to reset the button,
									// counter and bar; cancelling a completed future has no
									// effect.
									cancelDownload();
	                                if (exception != null)
	                                    Toast.makeText(NaatsPlayer.this, "Error downloading file", Toast.LENGTH_LONG).show();
	                                else
	                                    Toast.makeText(NaatsPlayer.this, "File download complete, Click on Save icon on Main screen to Play offline", Toast.LENGTH_LONG).show();
								}
							 });
						 
				}
			}
		});
		AdView adView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("F66976AFC783F23F0335702A91B7B9BF")
				.build();
		adView.loadAd(adRequest);
	}

	/**
	 * Requires downloadTask to be non-null; setting it to null is what tells the download button
	 * that no download is running.
	 */
	void cancelDownload() {
        downloadTask.cancel(true);
        downloadTask = null;
        downloadButton.setImageResource(R.drawable.download);
        downloadCountView.setText(null);
        downloadProgress.setProgress(0);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing both runnables keeps queued updates from touching views after destroy; release
		// comes last because the player can't be used after it.
		progressHandler.removeCallbacks(progressUpdater);
		titleHandler.removeCallbacks(bufferingUpdater);
		if (downloadTask != null)
			downloadTask.cancel(true);
		mediaPlayer.release();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		progressHandler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Removing again before restarting keeps a single update chain running.
		progressHandler.removeCallbacks(progressUpdater);
		int totalDuration = mediaPlayer.getDuration();
		int currentPosition = progressCalculator.progressToMillis(seekBar.getProgress(), totalDuration);

		// forward or backward to certain seconds
		mediaPlayer.seekTo(currentPosition);

		// update timer progress again
		startProgressUpdates();

	}

	/**
	 * When the songs completes, begins next song.
	 * 
	 * */

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Repeat replays the same index. Shuffle draws any index in [0, size), which may be the
		// current one again. Otherwise the next entry plays, wrapping from the last entry to index
		// 0.
		if (repeatEnabled) {
			playSong(currentIndex);

		} else if (shuffleEnabled) {
			// shuffle is on - play a random song
			Random rand = new Random();
			currentIndex = rand.nextInt(playlist.size());
			playSong(currentIndex);

		} else {
			// no repeat or shuffle ON - play next song
			if (currentIndex < (playlist.size() - 1)) {
				playSong(currentIndex + 1);
				currentIndex = currentIndex + 1;
			} else {
				// play first song
				playSong(0);
				currentIndex = 0;
			}
		}
	}
}
