/*
 * Drives the stream drawer of both player screens: a button opens it, rows are read from its
 * adapter and pickStream chooses one. Robolectric's ShadowMediaPlayer plays the streams, with an
 * injected IOException making the first stream unreadable. Song titles are awaited from the shared
 * server, which the last test swaps for a silent socket on the same port.
 */
package com.zenrano.imusique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenrano.server.AppServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 6: the stream drawer lists the streams, marks the current one, and plays the one picked. */
public class StreamsTest extends AppTestBase {

	/**
	 * The current stream's row is black at alpha 20 and the others are transparent; a background
	 * that is not a ColorDrawable fails the cast.
	 */
	private static int background(View row) {
		return ((ColorDrawable) row.findViewById(R.id.content_flux_cell).getBackground()).getColor();
	}

	@Test
	public void theme2DrawerMarksTheCurrentStreamAndPlaysThePickedOne() {
		// the first stream can't be read: playback after the pick is the picked stream's
		ShadowMediaPlayer.addException(DataSource.toDataSource(DIRECT), new IOException("injoignable"));
		LectureTheme2 screen = launch("2");
		click(screen.btn_flux);
		// Run after each click or pick so the drawer is read only once its slide has been driven.
		animate(screen.drawer_layout);
		assertTrue(screen.drawer_layout.isDrawerOpen(screen.right_view));
		ListAdapter streams = screen.flux_liste.getAdapter();
		assertEquals(3, streams.getCount());
		View first = streams.getView(0, null, screen.flux_liste);
		assertEquals("Ma Radio Direct", ((TextView) first.findViewById(R.id.titreflux)).getText().toString());
		assertEquals(Color.argb(20, 0, 0, 0), background(first));
		assertEquals(Color.TRANSPARENT, background(streams.getView(1, null, screen.flux_liste)));

		pickStream(screen, 1);
		animate(screen.drawer_layout);
		assertFalse(screen.drawer_layout.isDrawerOpen(screen.right_view));
		assertEquals(PlayerState.EN_LECTURE, Player.player.state());
		assertEquals("Ma Radio Jazz", screen.nomflux.getText().toString());
		// The row at index 1 is stored as 2, so the preference does not hold the list position;
		// the default of 0 makes a missing key fail.
		assertEquals(2, app.getSharedPreferences("flux_info", Context.MODE_PRIVATE).getInt("id_flux", 0));
		assertEquals(Color.argb(20, 0, 0, 0), background(streams.getView(1, null, screen.flux_liste)));
		// The title comes after the pick, so it is polled rather than asserted at once.
		waitFor(() -> "Marée haute".equals(screen.titre.getText().toString()));
	}

	@Test
	public void theme1MiniButtonOpensTheDrawerAndThePickPlaysAndRetitles() {
		ShadowMediaPlayer.addException(DataSource.toDataSource(DIRECT), new IOException("injoignable"));
		Lecture screen = launch("1");
		click(screen.btn_flux_mini);
		animate(screen.drawer_layout);
		assertTrue(screen.drawer_layout.isDrawerOpen(screen.right_view));
		pickStream(screen, 1);
		assertEquals(PlayerState.EN_LECTURE, Player.player.state());
		assertEquals("Ma Radio Jazz", screen.nomflux.getText().toString());
		waitFor(() -> "Marée haute".equals(screen.titre.getText().toString()));
		assertEquals("Rivage", screen.artiste.getText().toString());
		// started again, it plays the first stream and marks it
		Lecture again = launch("1");
		assertEquals(Color.argb(20, 0, 0, 0), background(again.flux_liste.getAdapter().getView(0, null, again.flux_liste)));
	}

	@Test
	public void inLogoModeAStreamWithoutLogoGetsAnEmptyLogoOnBothScreens() {
		@SuppressWarnings("unchecked")
		Map<String, Object> first = ((List<Map<String, Object>>) radio().get("flux")).get(0);
		// This changes the shared radio config, and the finally block removes the key so later
		// tests see the config unchanged even when an assertion fails.
		first.put("logoappfield", "logo");
		try {
			for (String theme : new String[] {"1", "2"}) {
				BaseActivity screen = launch(theme);
				View row = screen.flux_liste.getAdapter().getView(1, null, screen.flux_liste);
				assertNull(((ImageView) row.findViewById(R.id.logoflux)).getDrawable());
				pickStream(screen, 1);
				assertNull(((ImageView) screen.findViewById(R.id.logo)).getDrawable());
			}
		} finally {
			first.remove("logoappfield");
		}
	}

	/**
	 * Each of three taps, a play and two picks, must return within 1500 ms while the title
	 * requests they send go unanswered.
	 */
	@Test
	public void thePicksAndPlaysTitleLookupLeavesTheScreenFreeWhileTheServerIsSlow() throws Exception {
		Lecture theme1 = launch("1");
		LectureTheme2 theme2 = launch("2");
		// The socket takes the API's own port, which is where the app sends its requests.
		int port = URI.create(Configuration.urlApi()).getPort();
		server.stop();
		// a server that leaves each request unanswered until it closes, 3 s later
		try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
			// The daemon timer frees the port after 3000 ms, past the 1500 ms limit, so a tap that
			// waited for the server would fail.
			new Timer(true).schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						silent.close();
					} catch (IOException e) {
					}
				}
			}, 3000);
			for (Runnable tap : new Runnable[] {() -> click(theme2.btn_play), () -> pickStream(theme2, 1), () -> pickStream(theme1, 2)}) {
				long start = System.currentTimeMillis();
				tap.run();
				assertTrue(System.currentTimeMillis() - start < 1500);
			}
		}
		// Replaces the stopped server; a period of 3600000 ms keeps the song on air unchanged for
		// an hour.
		server = new AppServer(port, 3600000);
	}
}
