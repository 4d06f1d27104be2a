/*
 * Checks how the player screens follow the server's current song: the title and artist texts, the
 * playback notification, the cover with its blurred background, and the buy button. The song on
 * air changes only through server.skip() or pickStream, and the screens catch up on their own. For
 * that reason every check after a change polls with waitFor rather than asserting at once.
 * Pictures are told apart by the colour of one sampled pixel, not by comparing whole bitmaps.
 */
package com.zenrano.imusique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 3, 4 and 5: the song on air from the app's server, its cover and its buy link, on both screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NowPlayingTest extends AppTestBase {

	private Notification notification() {
		// Notification id 1 is the one the player screens post once play is pressed.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/** The colour of a picture at a spot away from its word. */
	private static int colour(Drawable drawable) {
		// Handles only BitmapDrawable; any other drawable makes the cast throw. The sample is
		// halfway across and a twelfth of the way down; for a 600 by 600 bitmap it is pixel (300,
		// 50).
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 12);
	}

	@Test
	public void theme1ShowsTheTitleAndFollowsTheServerWithinAPoll() {
		Lecture screen = launch("1");
		// The first song reaches the screen after launch, so the test polls for it.
		waitFor(() -> "Matin clair".equals(screen.titre.getText().toString()));
		assertEquals("Les Ondes", screen.artiste.getText().toString());
		click(screen.btn_play);
		// The notification text is Song.toString(), "artist - title", and its title is the app's
		// name.
		assertEquals("Les Ondes - Matin clair", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getString(R.string.NomApplication), notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// tapping the notification opens the player screen
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(Lecture_.class.getName(), tap.getComponent().getClassName());
		// CLEAR_TOP together with SINGLE_TOP brings back the existing player screen instead of
		// stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());
		start(tap);

		// After skip, both the screen and the notification move to the next song without any
		// action.
		server.skip();
		waitFor(() -> "Nuit blanche".equals(screen.titre.getText().toString()));
		assertEquals("Minuit - Nuit blanche", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void theme2ShowsTheTitleInItsNotificationOpeningTheScreen() {
		LectureTheme2 screen = launch("2");
		// In theme 2 the title is awaited after play, since the notification it must appear in is
		// posted by play.
		click(screen.btn_play);
		waitFor(() -> "Matin clair".equals(screen.titre.getText().toString()));
		assertEquals("Les Ondes", screen.artiste.getText().toString());
		assertEquals("Les Ondes - Matin clair", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(LectureTheme2_.class.getName(), tap.getComponent().getClassName());
		start(tap);
	}

	@Test
	public void theme2ShowsTheSongsCoverWithItsBlurredBackground() {
		LectureTheme2 screen = launch("2");
		// the cover comes with the title (Song.pochette): ondes.png
		waitFor(() -> colour(screen.pochetteview.getDrawable()) == Color.rgb(0xD8, 0x1B, 0x60));
		// The blurred background keeps the cover's tint: red stays above 0xB0 while blue falls
		// under 0xA0 and green under 0x60.
		waitFor(() -> Color.red(colour(screen.background_image.getBackground())) > 0xB0);
		int fond = colour(screen.background_image.getBackground());
		assertTrue(Color.blue(fond) < 0xA0 && Color.green(fond) < 0x60);

		// on a screen wider than tall, the blurred background fills it too
		RuntimeEnvironment.setQualifiers("+land");
		LectureTheme2 wide = launch("2");
		waitFor(() -> wide.background_image.getBackground() instanceof BitmapDrawable && Color.red(colour(wide.background_image.getBackground())) > 0xB0);
		// In landscape the blurred bitmap is as wide as the display, so it covers the full width.
		assertEquals(wide.getResources().getDisplayMetrics().widthPixels, ((BitmapDrawable) wide.background_image.getBackground()).getBitmap().getWidth());
	}

	@Test
	public void theme2WithoutBlurKeepsTheBackgroundColourAndImage() {
		// With showBlurredCover at "NO", the background views keep the configured colour #263238
		// and the very drawable stored as "fond", which assertSame checks.
		setRadio("showBlurredCover", "NO");
		LectureTheme2 screen = launch("2");
		waitFor(() -> colour(screen.pochetteview.getDrawable()) == Color.rgb(0xD8, 0x1B, 0x60));
		assertEquals(Color.parseColor("#263238"), ((ColorDrawable) screen.background_color.getBackground()).getColor());
		assertSame(config.images.get("fond"), screen.background_image.getBackground());
	}

	@Test
	public void theme1ShowsTheCoverTheServerFindsForTheSong() {
		// the second song of stream 1 comes without its cover: the API's getPochette gives minuit.png
		server.skip();
		// The skip happens before launch, so the screen's first poll already gets the second song.
		Lecture screen = launch("1");
		waitFor(() -> "Nuit blanche".equals(screen.titre.getText().toString()));
		// This sampled colour comes from the cover the server found, not from the default cover.
		waitFor(() -> colour(screen.pochetteview.getDrawable()) == Color.rgb(0x39, 0x49, 0xAB));
		// the next song's cover address answers a text page: the default cover
		pickStream(screen, 1);
		waitFor(() -> "Contre-courant".equals(screen.titre.getText().toString()));
		// The default cover is the configuration's "pochette" image, compared at the same sampled
		// pixel.
		waitFor(() -> colour(screen.pochetteview.getDrawable()) == colour(config.images.get("pochette")));
	}

	@Test
	public void buyButtonOpensTheSongsLinkWithTheStoreIdAndIsOffWithoutLink() {
		LectureTheme2 screen = launch("2");
		// The buy button becomes enabled only once the song's link is known, so the test waits for
		// it.
		waitFor(() -> screen.btn_achat.isEnabled());
		click(screen.btn_achat);
		Intent buy = nextStarted();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		// The song's link is opened with the store id added as the at parameter.
		assertEquals("https://music.example/album/matin-clair?i=101&at=maradio42", buy.getDataString());

		server.skip();
		Lecture theme1 = launch("1");
		waitFor(() -> "Nuit blanche".equals(theme1.titre.getText().toString()));
		waitFor(() -> !theme1.btn_achat.isEnabled());
		// The second song has no link, so the disabled button starts nothing and nextStarted gives
		// null.
		click(theme1.btn_achat);
		assertNull(nextStarted());
	}

	@Test
	public void aStreamWithoutTitleBlanksTheTextsRestoresTheDefaultCoverAndDisablesShareAndBuy() {
		LectureTheme2 screen = launch("2");
		waitFor(() -> screen.btn_achat.isEnabled() && colour(screen.pochetteview.getDrawable()) == Color.rgb(0xD8, 0x1B, 0x60));
		// Stream 2 has no title, so the texts blank out and the default cover comes back.
		pickStream(screen, 2);
		waitFor(() -> screen.titre.getText().length() == 0 && screen.artiste.getText().length() == 0);
		waitFor(() -> colour(screen.pochetteview.getDrawable()) == colour(config.images.get("pochette")));
		// Share and buy are both disabled while there is no song.
		assertFalse(screen.btn_partager.isEnabled());
		assertFalse(screen.btn_achat.isEnabled());
	}
}
