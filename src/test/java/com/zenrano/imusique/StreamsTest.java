package com.zenrano.imusique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 6: the stream drawer lists the streams, marks the current one, and plays the one picked. */
public class StreamsTest extends AppTestBase {

	private static int background(View row) {
		return ((ColorDrawable) row.findViewById(R.id.content_flux_cell).getBackground()).getColor();
	}

	@Test
	public void theme2DrawerMarksTheCurrentStreamAndPlaysThePickedOne() {
		// the first stream can't be read: playback after the pick is the picked stream's
		ShadowMediaPlayer.addException(DataSource.toDataSource(DIRECT), new IOException("injoignable"));
		LectureTheme2 screen = launch("2");
		click(screen.btn_flux);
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
		assertEquals(2, app.getSharedPreferences("flux_info", Context.MODE_PRIVATE).getInt("id_flux", 0));
		assertEquals(Color.argb(20, 0, 0, 0), background(streams.getView(1, null, screen.flux_liste)));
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
}
