/*
 * Drives navigation through the app's screens: the theme 2 drawer, the theme 1 MenuActivity, the
 * page each tab opens, and the news list with its article page. Each test starts from launch or
 * openTab with a theme string and acts through click or performItemClick. It then checks the
 * Intent taken with nextStarted, and builds that activity with start when the page itself must be
 * inspected. The tab indices are positions in the tab list, so the constants and the pages array
 * must follow its order.
 */
package com.zenrano.imusique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 16, 17 and 18: the menus, the tabs' pages, the news and the article page. */
public class MenuPagesTest extends AppTestBase {

	/**
	 * Positions of tabs in the menu list; position 0 is the "Direct" tab, which is why no constant
	 * names it.
	 */
	private static final int RSS = 1, SITE = 2, HTML = 3, DEDICACES = 4, LIVEFEED = 5, REVEIL = 6;

	/**
	 * Works only when the background is a ColorDrawable; any other drawable makes the cast throw,
	 * which fails the test.
	 */
	private static int background(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void theme2DrawerListsTheTabsTogglesAndOpensEachTabsPage() {
		LectureTheme2 screen = launch("2");
		click(screen.findViewById(R.id.btn_menu));
		// The drawer opens through an animation, so the animation is run to its end before
		// isDrawerOpen is asked.
		animate(screen.drawer_layout);
		assertTrue(screen.drawer_layout.isDrawerOpen(screen.left_view));
		ListAdapter tabs = screen.menu_liste.getAdapter();
		// Seven rows, one per tab, matching the seven pages checked below.
		assertEquals(7, tabs.getCount());
		View first = tabs.getView(0, null, screen.menu_liste);
		assertEquals("Direct", ((TextView) first.findViewById(R.id.titre)).getText().toString());
		// Row 0 is the current screen's tab and gets the black highlight with alpha 20, while row
		// 1 stays transparent.
		assertEquals(Color.argb(20, 0, 0, 0), background(first.findViewById(R.id.content_menu_cell)));
		assertEquals(Color.TRANSPARENT, background(tabs.getView(1, null, screen.menu_liste).findViewById(R.id.content_menu_cell)));
		// Only the presence of a colour filter on the row's icon is checked, not its colour.
		assertNotNull(((ImageView) first.findViewById(R.id.photo)).getDrawable().getColorFilter());
		// On an open drawer, the menu key closes it, as the second animate and the assertion show.
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		animate(screen.drawer_layout);
		assertFalse(screen.drawer_layout.isDrawerOpen(screen.left_view));

		Class<?>[] pages = {LectureTheme2_.class, ActusActivity_.class, SiteWebActivity_.class, HTMLActivity_.class,
				DedicacesActivity_.class, LivefeedActivity_.class, RadioReveilActivity_.class};
		// Each row starts its page with its own position as "idonglet" and without a "flux" extra.
		// Row 0 restarts LectureTheme2_ itself.
		for (int i = 0; i < pages.length; i++) {
			click(tabs.getView(i, null, screen.menu_liste));
			Intent page = nextStarted();
			assertEquals(pages[i].getName(), page.getComponent().getClassName());
			assertEquals(i, page.getIntExtra("idonglet", -1));
			assertFalse(page.hasExtra("flux"));
		}
	}

	@Test
	public void theme1MenuButtonOpensMenuActivityWhoseEntriesOpenTheirPages() {
		Activity reveil = openTab("1", REVEIL);
		assertEquals(RadioReveilActivity_.class, reveil.getClass());
		// the menu opened from a tab's page marks that tab
		reveil.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// MenuActivity is built from the recorded intent so that its list can be inspected.
		MenuActivity menu = (MenuActivity) start(nextStarted());
		assertEquals(Color.argb(20, 0, 0, 0), background(menu.liste_onglets.getAdapter().getView(REVEIL, null, menu.liste_onglets).findViewById(R.id.content_menu_cell)));
		// From the theme 1 player screen, the menu button opens MenuActivity too, and there row 0
		// leads to Lecture_, not LectureTheme2_.
		click(launch("1").findViewById(R.id.btn_menu));
		menu = (MenuActivity) start(nextStarted());
		click(menu.liste_onglets.getAdapter().getView(0, null, menu.liste_onglets));
		assertEquals(Lecture_.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void pagesHaveTheTabsHeaderWithTheMenuButtonInTheme2AndTheBackButtonOtherwise() {
		SiteWebActivity page = (SiteWebActivity) openTab("2", SITE);
		// In theme 2 the header is #1565C0 with white text. The back button is INVISIBLE, so it
		// keeps its space, and the menu button opens the page's own drawer.
		assertEquals(Color.parseColor("#1565C0"), background(page.header_bg));
		assertEquals("Site web", page.titre_header.getText().toString());
		assertEquals(Color.WHITE, page.titre_header.getCurrentTextColor());
		assertEquals(View.INVISIBLE, page.btn_retour.getVisibility());
		click(page.btn_slidingmenu);
		animate(page.drawer_layout);
		assertTrue(page.drawer_layout.isDrawerOpen(page.left_view));
		assertEquals("http://127.0.0.1:8089/article.html", shadowOf(page.webview).getLastLoadedUrl());

		// Theme 1 reverses this: the back button shows and the menu button is GONE, so it takes no
		// space.
		LivefeedActivity live = (LivefeedActivity) openTab("1", LIVEFEED);
		assertEquals(View.VISIBLE, live.btn_retour.getVisibility());
		assertEquals(View.GONE, live.btn_slidingmenu.getVisibility());
		click(live.findViewById(R.id.btn_refresh));
		// Refresh reloads the WebView exactly once instead of loading a new address.
		assertEquals(1, shadowOf(live.webview).getReloadInvocations());
		click(live.btn_retour);
		// Back finishes the page rather than starting another activity.
		assertTrue(live.isFinishing());
	}

	@Test
	public void htmlAndDedicationPagesShowTheirTabsContent() {
		HTMLActivity html = (HTMLActivity) openTab("2", HTML);
		// The HTML tab's content is handed to the WebView as data with a base URL, not loaded from
		// an address.
		assertTrue(shadowOf(html.webview).getLastLoadDataWithBaseURL().data.contains("La radio de votre ville"));
		DedicacesActivity dedicaces = (DedicacesActivity) openTab("2", DEDICACES);
		click(dedicaces.findViewById(R.id.btn_compose));
		// The compose button starts an intent that carries the mail in EXTRA_INTENT, addressed to
		// the configured dedication address.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:dedicaces@maradio.example", mail.getDataString());
	}

	@Test
	public void newsListsTheFeedAndAnItemOpensItsArticle() {
		ActusActivity news = (ActusActivity) openTab("1", RSS);
		// The feed arrives asynchronously, so the test polls until an adapter exists and holds
		// both items.
		waitFor(() -> news.liste_actus.getAdapter() != null && news.liste_actus.getAdapter().getCount() == 2);
		ListAdapter before = news.liste_actus.getAdapter();
		View row = before.getView(0, null, news.liste_actus);
		assertEquals("Un nouveau matin sur Ma Radio", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Mon, 14 Dec 2026 08:00:00 +0100", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		assertEquals("Concert de Rivage", ((TextView) before.getView(1, null, news.liste_actus).findViewById(android.R.id.text1)).getText().toString());
		click(news.findViewById(R.id.btn_refresh));
		// Refresh installs a new adapter instead of updating the old one, so a different instance
		// shows that the reload has landed.
		waitFor(() -> news.liste_actus.getAdapter() != before);
		assertEquals(2, news.liste_actus.getAdapter().getCount());

		// The same row view is reused for both clicks; the position passed, not the view, selects
		// the item.
		news.liste_actus.performItemClick(row, 0, 0);
		Intent article = nextStarted();
		assertEquals(ActusDetailsActivity_.class.getName(), article.getComponent().getClassName());
		// The header colour reaches the article page as the "headerColor" extra.
		assertEquals("#C62828", article.getStringExtra("headerColor"));
		ActusDetailsActivity page = (ActusDetailsActivity) start(article);
		assertEquals("Un nouveau matin sur Ma Radio", page.titre_header.getText().toString());
		String html = shadowOf(page.webview).getLastLoadDataWithBaseURL().data;
		// Item 0 has content, so its page builds HTML from the date line and that content, with
		// the markup kept, and loads it as data.
		assertTrue(html, html.contains("Publié le : Mon, 14 Dec 2026") && html.contains("La matinale change") && html.contains("<b>6 h</b>"));

		// an item without content: its link, with the progress dialog
		news.liste_actus.performItemClick(row, 1, 1);
		ActusDetailsActivity linked = (ActusDetailsActivity) start(nextStarted());
		assertEquals("http://127.0.0.1:8089/article.html", shadowOf(linked.webview).getLastLoadedUrl());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		// Each item click starts a fresh ActusDetailsActivity, so the linked page is a different
		// instance from the first.
		assertNotSame(page, linked);
	}
}
