/*
 * Tests the download button of NaatsPlayer against a local HTTP server that sends the first half
 * of a fixed 3072-byte naat and then holds the rest back until the test releases it. Because the
 * download stops halfway, the test can check the progress label and the cancel icon while the
 * transfer is still running. The test swaps the first list entry's url and title, opens the
 * player, clicks download, and polls the main looper until the expected label or toast appears.
 * The server counts its requests, so the test can show that a refused title never reaches it.
 */
package com.dranonor.naats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dranonor.naats.player.NaatsPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job 5 against a naats host that this test serves on a free port: it sends half of a 3 kB naat,
 * then waits for the test to let the rest go.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Filled from a seeded Random, so every run serves the same bytes, and the saved file can be
	 * compared byte for byte.
	 */
	final byte naat[] = new byte[3072];
	final CountDownLatch rest = new CountDownLatch(1);
	/**
	 * Stays at 1 in the second test: the closed port and the "../x" title both fail before any
	 * request reaches this server.
	 */
	final AtomicInteger requests = new AtomicInteger();
	HttpServer server;
	NaatsPlayer player;

	@Before
	public void serve() throws Exception {
		// Every source lasts 60 s and has no preparation delay, so the player is ready after a
		// single idle.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		new java.util.Random(5).nextBytes(naat);
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress(0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, naat.length);
			OutputStream out = exchange.getResponseBody();
			out.write(naat, 0, 1536);
			out.flush();
			try {
				// If the latch is never released, the handler still writes the rest after 10 s;
				// exceptions, such as a client gone after a cancel, are swallowed so the exchange
				// still closes.
				rest.await(10, TimeUnit.SECONDS);
				out.write(naat, 1536, 1536);
			} catch (Exception e) {
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		// Releases a handler that may still be blocked in await before the server stops.
		rest.countDown();
		server.stop(0);
	}

	/** Opens the first naat from the list, with its url and title as given. */
	void open(String url, String title) throws Exception {
		NaatsListviewActivity list = AppStart.launch();
		// Set after launch because onCreate clears and refills naatsList, and before opening the
		// player, which reads this same list.
		NaatsListviewActivity.naatsList.get(0).put("url", url);
		NaatsListviewActivity.naatsList.get(0).put("title", title);
		player = NaatsTest.open(list, 0);
		NaatsTest.idle(0);
	}

	String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/naat1.mp3";
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	static void until(java.util.function.BooleanSupplier condition) throws Exception {
		// 1000 rounds of 10 ms bound the wait at about 10 s; the sleep gives the download thread
		// time to run, and idle runs the UI updates it posted.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			NaatsTest.idle(0);
		}
		assertTrue(condition.getAsBoolean());
	}

	String count() {
		return ((TextView) player.findViewById(R.id.download_count)).getText().toString();
	}

	int icon() {
		return shadowOf(((ImageButton) player.findViewById(R.id.btnDownload)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void downloadSavesTheNaatWithProgress() throws Exception {
		open(url(), "Tala");
		player.findViewById(R.id.btnDownload).performClick();
		// 1536 of 3072 bytes, shown as in formatFileSize.
		until(() -> count().equals("1.5 kB / 3 kB"));
		assertEquals(R.drawable.cancel, icon());
		rest.countDown();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File download complete"));
		assertEquals(R.drawable.download, icon());
		File saved = new File(Environment.getExternalStorageDirectory(), "Naats").listFiles()[0];
		assertTrue(saved.getName().matches("Tala--\\d+\\.mp3"));
		assertArrayEquals(naat, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void downloadCancelsFailsRefusesAndHides() throws Exception {
		open(url(), "Tala");
		View button = player.findViewById(R.id.btnDownload);
		// Each test starts at most one transfer against this server.
		button.performClick();
		until(() -> count().length() > 0);
		// A second click while the download runs cancels it, and the icon changes back at once.
		button.performClick();
		assertEquals(R.drawable.download, icon());
		rest.countDown();
		// Gives the download thread time to see the cancel before its posted work runs.
		Thread.sleep(200);
		NaatsTest.idle(0);
		assertEquals("", count());
		// The library reports the cancel to the callback once, as an error, and nothing after.
		assertEquals(1, ShadowToast.shownToastCount());
		ShadowToast.reset();

		// Binding and closing a socket yields a port with no listener, so the connection is
		// refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		open("http://localhost:" + closed.getLocalPort() + "/naat1.mp3", "Tala");
		player.findViewById(R.id.btnDownload).performClick();
		until(() -> "Error downloading file".equals(ShadowToast.getTextOfLatestToast()));

		ShadowToast.reset();
		// The expected error is checked without waiting, so this title must be refused before any
		// network work starts.
		open(url(), "../x");
		player.findViewById(R.id.btnDownload).performClick();
		assertEquals("Error downloading file", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.download, icon());
		assertEquals(1, requests.get());

		// A local path hides the download button.
		open("/sdcard/naat1.mp3", "Tala");
		assertEquals(View.GONE, player.findViewById(R.id.btnDownload).getVisibility());

		assertEquals("0", NaatsPlayer.formatFileSize(0));
		assertEquals("1.5 kB", NaatsPlayer.formatFileSize(1536));
		// 1048576 is 1024 × 1024, so sizes count in steps of 1024.
		assertEquals("1 MB", NaatsPlayer.formatFileSize(1048576));
	}
}
