/*
 * Exercises the naat list and NaatsPlayer under Robolectric. ShadowMediaPlayer gives every source
 * a fixed length and preparation delay. Each test taps a row, starts the player from the intent
 * the tap produced, and moves time forward by idling the paused main looper. It then reads the
 * labels, button icons and toasts.
 */
package com.dranonor.naats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranonor.naats.model.Artist;
import com.dranonor.naats.player.NaatsPlayer;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.i;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NaatsTest {
	/**
	 * Must match the order of the shipped naat_titles array.
	 */
	static final List<String> TITLES = Arrays.asList("Tala al Badru Alayna", "Mustafa Jaan-e-Rehmat",
			"Balaghal Ula Bi Kamalihi");
	NaatsPlayer player;

	@Before
	public void media() {
		// Every naat lasts 60 s and is prepared 2 s after prepareAsync.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 2000));
	}

	/** Taps the row of the list and starts the player it asks for. */
	static NaatsPlayer open(NaatsListviewActivity list, int row) {
		// The row view is passed as null because onListItemClick uses only the position, which it
		// puts in the "position" extra.
		list.getListView().performItemClick(null, row, row);
		// Reads the intent the tap asked for without starting anything; buildActivity then
		// creates, starts and resumes the player from it.
		Intent started = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(NaatsPlayer.class, started).setup().get();
	}

	static void idle(long millis) {
		// Advancing the main looper's clock is what moves the shadow player's preparation and
		// playback forward.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	int icon(int id) {
		return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	void click(int id) {
		player.findViewById(id).performClick();
	}

	/** Plays out the current naat and waits for the next one to be prepared. */
	void complete() {
		// 60000 matches the length from media(), and the extra 2000 covers the next naat's
		// preparation.
		idle(60000);
		idle(2000);
	}

	@Test
	public void listShowsShippedTitlesAndOpensTappedRow() throws Exception {
		NaatsListviewActivity list = AppStart.launch();
		assertEquals(3, list.getListView().getCount());
		for (int i = 0; i < 3; i++)
			assertEquals(TITLES.get(i), list.getListView().getItemAtPosition(i));
		list.getListView().performItemClick(null, 2, 2);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(NaatsPlayer.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("position", -1));
	}

	@Test
	public void playShowsBufferingThenTitleTimesAndProgress() throws Exception {
		player = open(AppStart.launch(), 1);
		// 1200 ms is still inside the 2000 ms preparation; the next 800 ms completes it.
		idle(1200);
		assertTrue(text(R.id.songTitle).startsWith("Buffering."));
		assertEquals(View.INVISIBLE, player.findViewById(R.id.songTotalDurationLabel).getVisibility());
		idle(800);
		assertEquals(TITLES.get(1), text(R.id.songTitle));
		assertEquals(R.drawable.btn_pause, icon(R.id.btnPlay));
		// At 30000 of 60000 ms, getProgressPercent gives 30000 × 100 / 60000 = 50.
		idle(30000);
		assertEquals("1:00", text(R.id.songTotalDurationLabel));
		assertEquals("0:30", text(R.id.songCurrentDurationLabel));
		assertEquals(50, ((SeekBar) player.findViewById(R.id.songProgressBar)).getProgress());
	}

	@Test
	public void transportPausesSeeksAndWraps() throws Exception {
		player = open(AppStart.launch(), 0);
		idle(2000);
		click(R.id.btnPlay);
		assertEquals(R.drawable.btn_play, icon(R.id.btnPlay));
		// Time spent paused does not count, so after resuming, 1500 ms shows as 0:01, with seconds
		// truncated.
		idle(3000);
		click(R.id.btnPlay);
		assertEquals(R.drawable.btn_pause, icon(R.id.btnPlay));
		idle(1500);
		assertEquals("0:01", text(R.id.songCurrentDurationLabel));
		click(R.id.btnBackward);
		idle(100);
		assertEquals("0:00", text(R.id.songCurrentDurationLabel));
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.songProgressBar);
		// setProgress alone does not seek, so the stop-tracking callback is invoked by hand;
		// progressToMillis(90, 60000) gives 54000, shown as "0:54".
		seekBar.setProgress(90);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		idle(100);
		assertEquals("0:54", text(R.id.songCurrentDurationLabel));
		click(R.id.btnForward);
		idle(100);
		// 59000 ms shows as 0:59.
		assertEquals("0:59", text(R.id.songCurrentDurationLabel));
		// Clamped to the end, which completes the naat and plays the next one.
		click(R.id.btnForward);
		idle(2000);
		assertEquals(TITLES.get(1), text(R.id.songTitle));
		click(R.id.btnPrevious);
		idle(2000);
		// Previous from row 0 wraps to the last row, 2.
		click(R.id.btnPrevious);
		idle(2000);
		assertEquals(TITLES.get(2), text(R.id.songTitle));
		// Next from the last row wraps to row 0.
		click(R.id.btnNext);
		idle(2000);
		assertEquals(TITLES.get(0), text(R.id.songTitle));
	}

	@Test
	public void repeatAndShuffleExcludeEachOtherAndPickTheNextNaat() throws Exception {
		player = open(AppStart.launch(), 2);
		idle(2000);
		// Completing row 2 with neither mode on moves to row 0.
		complete();
		assertEquals(TITLES.get(0), text(R.id.songTitle));
		click(R.id.btnRepeat);
		assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_repeat_focused, icon(R.id.btnRepeat));
		complete();
		assertEquals(TITLES.get(0), text(R.id.songTitle));
		click(R.id.btnShuffle);
		assertEquals("Shuffle is ON", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_shuffle_focused, icon(R.id.btnShuffle));
		// Turning shuffle on switches repeat off.
		assertEquals(R.drawable.btn_repeat, icon(R.id.btnRepeat));
		complete();
		// A shuffled pick can be any row, so only membership is checked.
		assertTrue(TITLES.contains(text(R.id.songTitle)));
		click(R.id.btnShuffle);
		assertEquals("Shuffle is OFF", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_shuffle, icon(R.id.btnShuffle));
	}

	@Test
	public void playlistButtonReturnsToTheList() throws Exception {
		player = open(AppStart.launch(), 0);
		click(R.id.btnPlaylist);
		// The player finishes, which leaves the list beneath it.
		assertTrue(player.isFinishing());
	}

	@Test
	public void playerLoadsTheBannerAd() throws Exception {
		player = open(AppStart.launch(), 0);
		assertTrue(player.findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void mediaUtilsFormatsTimesAndConvertsPercentages() {
		MediaUtils utils = new MediaUtils();
		// 65999 % 60000 / 1000 is 5, so the label shows 1:05 and not 1:06.
		assertEquals("1:05", utils.formatTime(65999));
		assertEquals("0:00", utils.formatTime(0));
		assertEquals("1:02:03", utils.formatTime(3723000));
		// 199900 / 4000 is 49.975, which rounds down to 49.
		assertEquals(49, utils.getProgressPercent(1999, 4000));
		assertEquals(0, utils.getProgressPercent(1000, 0));
		assertEquals(30500, utils.progressToMillis(50, 61000));
		// 30000000 × 100 overflows an int, so this only holds because progressToMillis multiplies
		// in long.
		assertEquals(30000000, utils.progressToMillis(100, 30000000));
	}

	@Test
	public void artistIsMarkedForTheDatabaseMapper() throws Exception {
		// getAnnotation finds i only because its retention is RUNTIME; Artist also needs a public
		// no-argument constructor, which leaves artist_id at 0.
		assertNotNull(Artist.class.getAnnotation(i.class));
		assertEquals(0, Artist.class.getConstructor().newInstance().getArtist_id());
	}
}
