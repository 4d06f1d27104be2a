/*
 * Tests the alarm page and alarm firing through the real screens under Robolectric. One test
 * drives the page's form and list and checks both the stored JSON and the rows. The others write
 * alarms straight into the "reveils" preferences in the same format, launch a player screen and
 * watch Player.player's state. clockAt shifts the default time zone so that the present moment
 * sits a chosen number of milliseconds past a minute.
 */
package com.zenrano.imusique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

/** Job 10: alarms made on the alarm page start playback on the player screens. */
public class AlarmTest extends AppTestBase {

	/**
	 * This is the alarm tab's position in the configuration's menu list, as openTab opens it.
	 */
	private static final int REVEIL = 6;

	private SharedPreferences reveils() {
		return app.getSharedPreferences("reveils", Context.MODE_PRIVATE);
	}

	/** Shifts the clock's time zone so that local time is now this many ms past a minute; returns it. */
	private static Calendar clockAt(int millis) {
		// The offset makes local time's position within the minute equal millis. With 5000, local
		// time now reads hh:mm:05. floorMod keeps the offset between 0 and 59999 ms. stopAll
		// restores the original zone.
		TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(millis - System.currentTimeMillis(), 60000L), "test"));
		return Calendar.getInstance();
	}

	/** Saves an alarm in the page's form: on or off, ringing on one day, at the minute of `at`. */
	private void saveAlarm(int index, boolean actif, int day, Calendar at) throws Exception {
		JSONObject reveil = new JSONObject().put("0", actif ? "1" : "0");
		for (int jour = Calendar.SUNDAY; jour <= Calendar.SATURDAY; jour++)
			reveil.put(String.valueOf(jour), jour == day ? "1" : "0");
		reveil.put("9", String.format(Locale.FRENCH, "%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
		// count is set to index + 1, so alarms must be saved in index order for all of them to be
		// seen.
		reveils().edit().putString("reveil" + index, reveil.toString()).putInt("count", index + 1).commit();
	}

	private String row(RadioReveilActivity page) {
		return ((TextView) page.liste_reveils.getAdapter().getView(0, null, page.liste_reveils)).getText().toString();
	}

	@Test
	public void alarmPageAddsAnAlarmAtTheChosenTimeAndDaysAndATapSwitchesIt() throws Exception {
		// Theme "2" reaches the page through the drawer menu.
		RadioReveilActivity page = (RadioReveilActivity) openTab("2", REVEIL);
		click(page.findViewById(R.id.btn_plus));
		assertEquals(View.VISIBLE, page.form_reveil.getVisibility());
		// The time and Monday's box are set as a user would. Monday's box sits at child index
		// Calendar.MONDAY.
		page.heure_reveil.setCurrentHour(7);
		page.heure_reveil.setCurrentMinute(30);
		((CheckBox) page.jours_reveil.getChildAt(Calendar.MONDAY)).setChecked(true);
		click(page.findViewById(R.id.btn_enregistrer));

		assertEquals(View.VISIBLE, page.liste_reveils.getVisibility());
		assertEquals(1, reveils().getInt("count", 0));
		JSONObject reveil = new JSONObject(reveils().getString("reveil0", ""));
		assertEquals("1", reveil.getString("0"));
		assertEquals("07:30", reveil.getString("9"));
		assertEquals("1", reveil.getString(String.valueOf(Calendar.MONDAY)));
		assertEquals("0", reveil.getString(String.valueOf(Calendar.SUNDAY)));
		// The row shows the time, the French day name and the active label.
		assertEquals("07:30 lundi - activé", row(page));

		// A tap on row 0 flips alarm 0's on flag and redraws the list.
		page.liste_reveils.performItemClick(null, 0, 0);
		assertEquals("0", new JSONObject(reveils().getString("reveil0", "")).getString("0"));
		assertEquals("07:30 lundi - désactivé", row(page));

		click(page.findViewById(R.id.btn_plus));
		// Opening the form again clears the day boxes.
		assertFalse(((CheckBox) page.jours_reveil.getChildAt(Calendar.MONDAY)).isChecked());
		click(page.findViewById(R.id.btn_liste));
		assertEquals(View.GONE, page.form_reveil.getVisibility());
	}

	@Test
	public void anActiveAlarmForTodayStartsPlaybackWhenATickFallsWithin15s() throws Exception {
		// The alarm is set to the current minute, now 5 s old.
		Calendar now = clockAt(5000);
		saveAlarm(0, true, now.get(Calendar.DAY_OF_WEEK), now);
		launch("2");
		waitFor(() -> Player.player.state() == PlayerState.EN_LECTURE);
	}

	@Test
	public void noPlaybackForAnAlarmOfAnotherDayOrSwitchedOff() throws Exception {
		Calendar now = clockAt(5000);
		// % 7 + 1 gives the next weekday, wrapping Saturday (7) to Sunday (1), so alarm 0 is for
		// tomorrow. Alarm 1 is for today but switched off.
		saveAlarm(0, true, now.get(Calendar.DAY_OF_WEEK) % 7 + 1, now);
		saveAlarm(1, false, now.get(Calendar.DAY_OF_WEEK), now);
		launch("1");
		// Both themes are launched, so neither player screen may start playback.
		launch("2");
		// About half a second of looper time and real time lets any tick happen; the player must
		// still be stopped afterwards.
		for (int i = 0; i < 50; i++) {
			idle(10);
			Thread.sleep(10);
		}
		assertEquals(PlayerState.EN_ARRET, Player.player.state());
	}

	@Test
	public void theme1FiresAnAlarmWhoseTimeIsFifteenSecondsPast() throws Exception {
		launch("1");
		// the screen is warm: the next one ticks within a few ms, 15 s after the alarm's minute
		Calendar now = clockAt(15010);
		// Set 15.01 s past the minute, the alarm's minute began just over 15 s ago, which theme 1
		// must still accept.
		saveAlarm(0, true, now.get(Calendar.DAY_OF_WEEK), now);
		launch("1");
		waitFor(() -> Player.player.state() == PlayerState.EN_LECTURE);
	}
}
