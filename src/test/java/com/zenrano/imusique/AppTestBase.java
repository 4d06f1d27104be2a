/*
 * Prepares and clears what each test needs, and drives the app through Robolectric. Before each
 * test it loads the configuration, starts an AppServer on urlApi's port and registers three stream
 * addresses with ShadowMediaPlayer. After each test it stops the server and player and drops
 * observers. It also restores the values changed through set and setRadio, the time zone and the
 * active session. Screens are built by hand: launch and openTab take the intent of the last
 * activity started and build that activity from it.
 */
package com.zenrano.imusique;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.facebook.Session;
import com.zenrano.server.AppServer;

import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the tests share: the stand-in server, the streams known to the host's media player, the app's start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static final String DIRECT = "http://127.0.0.1:8089/flux/direct.mp3";
	static final String JAZZ = "http://127.0.0.1:8089/flux/jazz.mp3";

	protected Application app;
	protected Configuration config;
	protected AppServer server;
	/**
	 * These are the first values seen for properties changed with set, each stored once, so
	 * restoring gives the value from before the test. A key that was absent comes back as a null
	 * entry, not removed.
	 */
	private final Map<String, Object> saved = new HashMap<String, Object>();
	private final Map<String, Object> savedRadio = new HashMap<String, Object>();
	/**
	 * This is read when the test object is built, before any test moves the zone.
	 */
	private final TimeZone timeZone = TimeZone.getDefault();

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		config = Configuration.getInstance(app);
		// The server uses the port of the app's urlApi, so the app's API calls reach it.
		server = new AppServer(URI.create(Configuration.urlApi()).getPort(), 3600000);
		for (String url : new String[] {DIRECT, JAZZ, "http://127.0.0.1:8089/flux/nuit.mp3"})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stopAll() {
		server.stop();
		// Player.player is static and outlives each test, so it is released and its observers are
		// removed.
		Player.player.release();
		Player.player.deleteObservers();
		config.properties.putAll(saved);
		// The first tab's map is reached through properties, so it is restored after them.
		radio().putAll(savedRadio);
		TimeZone.setDefault(timeZone);
		Session.setActiveSession(null);
	}

	/** Sets a configuration property for this test only. */
	protected void set(String key, Object value) {
		if (!saved.containsKey(key))
			saved.put(key, config.properties.get(key));
		config.properties.put(key, value);
	}

	/** Sets a parameter of the radio tab for this test only. */
	protected void setRadio(String key, Object value) {
		if (!savedRadio.containsKey(key))
			savedRadio.put(key, radio().get(key));
		radio().put(key, value);
	}

	protected Map<String, Object> radio() {
		return config.getFirstOnglet().getConfig();
	}

	/** Starts the app from its launcher in the given theme; returns the player screen it opens. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T launch(String theme) {
		set("themeGeneral", theme);
		// setup runs the launcher's onCreate, which only records the player screen's intent. That
		// intent is then built into a real activity.
		Robolectric.buildActivity(SplashScreenActivity_.class).setup();
		return (T) start(nextStarted());
	}

	protected Activity start(Intent intent) {
		try {
			// This builds whichever class the intent names, for example Lecture_ or
			// LectureTheme2_.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected Intent nextStarted() {
		// This takes the oldest start not yet taken, so each call consumes one intent.
		return shadowOf(app).getNextStartedActivity();
	}

	protected void idle(long millis) {
		// Moves the main looper's clock forward, running the tasks that fall due in that time.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds (work of the app's own threads included), 15 s at most. */
	protected void waitFor(BooleanSupplier condition) {
		// The real sleep lets background threads progress, and idle runs what they post to the
		// main thread.
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			idle(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	protected void click(View view) {
		// This fails the test if the view has no click listener. idle(0) then runs the work the
		// click posted.
		assertTrue(view.performClick());
		idle(0);
	}

	/** Opens a tab's page from the menu of the theme: the drawer in theme 2, MenuActivity otherwise. */
	protected Activity openTab(String theme, int position) {
		BaseActivity screen = launch(theme);
		// This is the drawer's list, which serves theme 2 directly.
		ListView menu = screen.menu_liste;
		if (!theme.equals("2")) {
			click(screen.findViewById(R.id.btn_menu));
			// Other themes first open MenuActivity through btn_menu.
			menu = ((MenuActivity) start(nextStarted())).liste_onglets;
		}
		// The row view the adapter builds is clicked, so it must carry its own listener, as click
		// asserts.
		click(menu.getAdapter().getView(position, null, menu));
		return start(nextStarted());
	}

	/** Picks a stream in the stream drawer's list, as a tap on its row does. */
	protected void pickStream(BaseActivity screen, int position) {
		click(screen.flux_liste.getAdapter().getView(position, null, screen.flux_liste));
	}

	/** Lets the drawer's animation run, which the host does not draw. */
	protected void animate(DrawerLayout drawer) {
		for (int i = 0; i < 60; i++) {
			// Sixty frames of 16 ms, about a second; computeScroll advances the drawer's settling
			// on each frame.
			idle(16);
			drawer.computeScroll();
		}
	}
}
