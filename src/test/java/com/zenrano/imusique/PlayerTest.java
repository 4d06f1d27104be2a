/*
 * Tests the playback controls shared by both player screens, and the watchers behind them that act
 * on Player.player. It covers loading, stopping and errors, auto play, volume, phone calls,
 * network loss, leaving the app, and the stats session. Player.player is a single static instance,
 * so tests read its state() directly, and countObservers shows what a destroyed screen leaves
 * attached. Time moves forward with idle, so delays such as the one second auto play and the 5 s
 * network checks pass without real waiting. ShadowMediaPlayer info or exceptions registered before
 * play decide how the DIRECT stream loads.
 */
package com.zenrano.imusique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.IOException;
import java.security.Permission;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 2, 7, 11, 12, 13 and 15: the player screens' own controls and watchers. */
public class PlayerTest extends AppTestBase {

	@Test
	public void playShowsTheLoaderThenTheStopImageAndStopStops() {
		// The DIRECT stream takes 500 ms to prepare, so the player stays CHARGEMENT until
		// idle(500) has run.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DIRECT), new ShadowMediaPlayer.MediaInfo(60000, 500));
		LectureTheme2 screen = launch("2");
		click(screen.btn_play);
		assertEquals(PlayerState.CHARGEMENT, Player.player.state());
		assertEquals(View.VISIBLE, screen.loader.getVisibility());
		idle(500);
		assertEquals(PlayerState.EN_LECTURE, Player.player.state());
		assertEquals(View.INVISIBLE, screen.loader.getVisibility());
		// Once playing, the button shows the configured "stop1_theme2" drawable itself; assertSame
		// checks identity, not look.
		assertSame(config.images.get("stop1_theme2"), screen.btn_play.getBackground());
		click(screen.btn_play);
		assertEquals(PlayerState.EN_ARRET, Player.player.state());
		assertSame(config.images.get("play1_theme2"), screen.btn_play.getBackground());
	}

	@Test
	public void theme1VideButtonCancelsALoad() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DIRECT), new ShadowMediaPlayer.MediaInfo(60000, 500));
		Lecture screen = launch("1");
		click(screen.btn_play);
		// btn_vide shows only while the stream loads; tapping it stops the load and hides it
		// again.
		assertEquals(View.VISIBLE, screen.btn_vide.getVisibility());
		click(screen.btn_vide);
		assertEquals(PlayerState.EN_ARRET, Player.player.state());
		assertEquals(View.INVISIBLE, screen.btn_vide.getVisibility());
		// Idling past the 500 ms preparation shows that the cancelled load does not start playing
		// late.
		idle(1000);
		assertEquals(PlayerState.EN_ARRET, Player.player.state());
	}

	@Test
	public void aStreamThatCannotBeReadGivesTheErrorToast() {
		// Setting DIRECT as the data source throws, so play fails at once into EN_ERREUR and shows
		// the unable_play toast.
		ShadowMediaPlayer.addException(DataSource.toDataSource(DIRECT), new IOException("injoignable"));
		Lecture screen = launch("1");
		click(screen.btn_play);
		assertEquals(PlayerState.EN_ERREUR, Player.player.state());
		assertEquals(app.getString(R.string.unable_play), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoPlayStartsAfterOneSecond() {
		setRadio("autoPlay", "YES");
		launch("2");
		// At 900 ms play has not started yet; the next 100 ms reaches one second and playback
		// begins.
		idle(900);
		assertEquals(PlayerState.EN_ARRET, Player.player.state());
		idle(100);
		assertEquals(PlayerState.EN_LECTURE, Player.player.state());
	}

	@Test
	public void volumeBarStartsAtTheMusicVolumeAndSetsIt() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The volume is set before the screens exist, so each bar starts from it, and the third
		// check shows that creating them leaves it at 5.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		Lecture theme1 = launch("1");
		LectureTheme2 screen = launch("2");
		assertEquals(5, theme1.volume.getProgress());
		assertEquals(5, screen.volume.getProgress());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Moving the bar writes the music stream volume at once, one step per progress unit.
		screen.volume.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aDestroyedScreenLeavesThePlayerTheCallsAndTheNetworkAlone() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Both themes go through the same checks. The splash screen is built first only to produce
		// the intent the screen under test is started with.
		for (Class<? extends BaseActivity> screen : Arrays.<Class<? extends BaseActivity>>asList(Lecture_.class, LectureTheme2_.class)) {
			Robolectric.buildActivity(SplashScreenActivity_.class).setup();
			// A full teardown up to destroy must leave no observer on Player.player.
			Robolectric.buildActivity(screen, nextStarted()).setup().pause().stop().destroy();
			assertEquals(0, Player.player.countObservers());
			Player.player.play();
			idle(0);
			// With no screen alive, a ringing call no longer stops playback.
			shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
			assertEquals(PlayerState.EN_LECTURE, Player.player.state());
			shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
			Player.player.enErreur();
			// The network watchdog is gone too: 5 s later an error is still an error.
			idle(5000);
			assertEquals(PlayerState.EN_ERREUR, Player.player.state());
		}
	}

	@Test
	public void aCallStopsPlaybackAndHangingUpResumesItButStartsNoStoppedPlayer() {
		Lecture screen = launch("1");
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A call that starts and ends while stopped must not start playback.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle(0);
		assertEquals(PlayerState.EN_ARRET, Player.player.state());

		click(screen.btn_play);
		// An answered call stops playback at once. Going back to IDLE resumes it only after the
		// posted work runs, which is why idle(0) comes before the check.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(PlayerState.EN_ARRET, Player.player.state());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle(0);
		assertEquals(PlayerState.EN_LECTURE, Player.player.state());
	}

	@Test
	public void losingTheNetworkGivesTheErrorStateAndTheWatchdogPlaysAgain() {
		LectureTheme2 screen = launch("2");
		click(screen.btn_play);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Clearing the active network drives the player to EN_ERREUR within 5 s; restoring the
		// saved NetworkInfo lets the next 5 s check play again.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		idle(5000);
		assertEquals(PlayerState.EN_ERREUR, Player.player.state());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		idle(5000);
		assertEquals(PlayerState.EN_LECTURE, Player.player.state());
	}

	@Test
	public void backAsksThenLeavesCancellingTheNotificationAndReleasingThePlayer() {
		LectureTheme2 screen = launch("2");
		click(screen.btn_play);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(1));
		screen.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.leave_app), shadowOf(dialog).getMessage().toString());
		// Confirming leaves through System.exit(0), which would end the test JVM. A
		// SecurityManager that refuses only exits turns that call into a SecurityException
		// carrying the status. The previous manager is put back in finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other check passes, so the test's own calls, including restoring the old
			// manager, are not refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(0);
			// Reaching fail means System.exit was never called.
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Before exiting, the screen finished, removed notification 1 and stopped the player.
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(notifications).getNotification(1));
		assertEquals(PlayerState.EN_ARRET, Player.player.state());
	}

	@Test
	public void statsSessionOpensAndClosesWithThePlayerScreenWhenFlurryIsConfigured() {
		// The splash screen is built only for the intent it starts.
		Robolectric.buildActivity(SplashScreenActivity_.class).setup();
		ActivityController<LectureTheme2_> screen = Robolectric.buildActivity(LectureTheme2_.class, nextStarted()).setup();
		// The session opens when the screen is set up, logged under "FlurryAgent" with the
		// configured key and the activity's simple name. It closes on stop.
		assertEquals("session ouverte : CLE-STATS-MA-RADIO (LectureTheme2_)", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
		screen.stop();
		assertEquals("session fermée (LectureTheme2_)", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);

		// The log is reset first so only the second launch counts; with statsOption at "NO" it
		// logs no session at all.
		ShadowLog.reset();
		set("statsOption", "NO");
		launch("1");
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
	}
}
