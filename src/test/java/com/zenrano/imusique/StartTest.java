/*
 * Robolectric checks of the first screen: one test builds the splash screen, reads the intent it
 * started through nextStarted and then starts that intent by hand; the other turns off two options
 * with setRadio, opens theme 1 with launch and reads the screen's fields.
 */
package com.zenrano.imusique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the launcher opens the first tab on the player screen of the configured theme. */
public class StartTest extends AppTestBase {

	/**
	 * With no setup, theme 2 is expected; starting the intent by hand checks both its extras and
	 * the screen they build.
	 */
	@Test
	public void theme2OpensLectureTheme2WithTheTabAsExtras() {
		Robolectric.buildActivity(SplashScreenActivity_.class).setup();
		Intent intent = nextStarted();
		assertEquals(LectureTheme2_.class.getName(), intent.getComponent().getClassName());
		assertEquals("Direct", intent.getStringExtra("titre"));
		assertEquals("YES", intent.getStringExtra("achatOption"));
		assertFalse(intent.hasExtra("flux"));
		// The default of -1 makes a missing extra fail instead of passing as tab 0.
		assertEquals(0, intent.getIntExtra("idonglet", -1));

		LectureTheme2 screen = (LectureTheme2) start(intent);
		assertEquals(Color.parseColor("#FFC107"), ((TextView) screen.findViewById(R.id.artiste)).getCurrentTextColor());
		assertEquals("Ma Radio Direct", ((TextView) screen.findViewById(R.id.nomflux)).getText().toString());
		// contact, buy and share, all three options YES
		assertEquals(3, screen.btn_actions.getChildCount());
		assertNotNull(screen.pochetteview.getDrawable());
	}

	@Test
	public void theme1OpensLectureShowingOnlyTheButtonsWhoseOptionIsYes() {
		// With both options set to NO, only the call and info buttons stay visible, and the hidden
		// ones must be INVISIBLE, not GONE.
		setRadio("smsOption", "NO");
		setRadio("achatOption", "NO");
		Lecture screen = launch("1");
		// Compared with equals, not instanceof, so the screen must be exactly Lecture_.
		assertEquals(Lecture_.class, screen.getClass());
		assertEquals(Color.parseColor("#263238"), ((ColorDrawable) screen.background_color.getBackground()).getColor());
		assertEquals(View.VISIBLE, screen.btn_appeler.getVisibility());
		assertEquals(View.INVISIBLE, screen.btn_envoyer_sms.getVisibility());
		assertEquals(View.INVISIBLE, screen.btn_achat.getVisibility());
		assertEquals(View.VISIBLE, screen.btn_zenrano_infos.getVisibility());
		// the logo of the tab, and the name of the first stream (which has no logo)
		assertTrue(screen.logo.getDrawable() != null);
		assertEquals("Ma Radio Direct", screen.nomflux.getText().toString());
		// three streams: the contact bar with the stream button
		assertEquals(View.VISIBLE, screen.layout_contact_flux.getVisibility());
	}
}
