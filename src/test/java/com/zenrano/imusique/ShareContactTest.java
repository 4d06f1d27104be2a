/*
 * Tests the share dialog's three targets, the contact buttons and the info button by following the
 * dialogs and intents they produce. share taps a button and picks one entry. shareAllThree runs
 * all three targets in order, so the Twitter step first finds no client and then, after
 * installTwitter, one. The Facebook choice is checked through the dialog it leaves, whose message
 * lists the shared fields as "key : value" lines.
 */
package com.zenrano.imusique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 8, 9 and 14: sharing, contact, and the info page. */
public class ShareContactTest extends AppTestBase {

	/**
	 * The expected text for the first song; it serves as the tweet text and must appear in the
	 * mail body.
	 */
	private static final String ECOUTE = "J'écoute Les Ondes - Matin clair sur Ma Radio";

	/** Opens the share dialog with the button, and picks Facebook, Twitter or Email. */
	private void share(View button, int item) {
		click(button);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Facebook", "Twitter", "Email"), Arrays.asList(shadowOf(choice).getItems()));
		shadowOf(choice).clickOnItem(item);
		// idle(0) lets any work posted by the choice run before the caller checks.
		idle(0);
	}

	private void installTwitter() {
		ResolveInfo client = new ResolveInfo();
		client.activityInfo = new ActivityInfo();
		client.activityInfo.packageName = "com.twitter.android";
		client.activityInfo.name = "com.twitter.android.Composer";
		// Registers an activity for text/plain in that package, so the Twitter choice finds a
		// client.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), client);
	}

	/** Facebook, Twitter (none installed, then one) and e-mail, from a share button; checks what they show or start. */
	private void shareAllThree(View button, String description, String subject, String mailText, String... fields) {
		share(button, 0);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.contains("description : " + description));
		for (String field : fields)
			assertTrue(message, message.contains(field));

		share(button, 1);
		// With no client installed, the Twitter choice starts nothing.
		assertNull(nextStarted());
		installTwitter();
		share(button, 1);
		Intent tweet = nextStarted();
		// The tweet goes straight to that package, with the description as its text.
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals(description, tweet.getStringExtra(Intent.EXTRA_TEXT));

		share(button, 2);
		Intent chooser = nextStarted();
		// Email goes through a chooser that wraps the mail; only its subject and part of its body
		// are checked.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(mailText));
	}

	@Test
	public void theme2SharesTheCurrentTitle() {
		LectureTheme2 screen = launch("2");
		waitFor(() -> screen.btn_partager.isEnabled());
		// Theme 2 also shares the site link and the cover address; theme 1 is checked only for
		// name and caption.
		shareAllThree(screen.btn_partager, ECOUTE, "Ma Radio sur Android : Les Ondes - Matin clair", ECOUTE,
				"name : Ma Radio", "caption : Les Ondes - Matin clair", "link : http://127.0.0.1:8089/",
				"picture : http://127.0.0.1:8089/covers/ondes.png");
	}

	@Test
	public void theme1SharesTheCurrentTitle() {
		Lecture screen = launch("1");
		waitFor(() -> screen.btn_partager.isEnabled());
		shareAllThree(screen.btn_partager, ECOUTE, "Ma Radio sur Android : Les Ondes - Matin clair", ECOUTE,
				"name : Ma Radio", "caption : Les Ondes - Matin clair");
	}

	@Test
	public void articlePageSharesTheArticle() {
		// The page is started through the generated intent builder with content, so what is shared
		// is the article's title and link.
		ActusDetailsActivity page = (ActusDetailsActivity) start(ActusDetailsActivity_.intent(app).titre("Concert de Rivage")
				.link("http://127.0.0.1:8089/article.html").content("<p>Samedi</p>").headerColor("#C62828")
				.headerTextColor("#FFFFFF").get());
		String message = "Je lis « Concert de Rivage » sur Ma Radio";
		shareAllThree(page.findViewById(R.id.btn_share), message, "Ma Radio sur Android : Concert de Rivage",
				"http://127.0.0.1:8089/article.html", "caption : Concert de Rivage", "link : http://127.0.0.1:8089/article.html");
	}

	@Test
	public void theme1ContactButtonsDialTextAndMailTheConfiguredAddresses() {
		Lecture screen = launch("1");
		// Each contact button uses the configured number or address; the phone button uses
		// ACTION_DIAL and the SMS button uses SENDTO with an smsto: address.
		click(screen.btn_appeler);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0102030405", dial.getDataString());
		click(screen.btn_envoyer_sms);
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:0611223344", sms.getDataString());
		click(screen.btn_envoyer_email_mini);
		// The mail intent is carried in EXTRA_INTENT of the intent that is started.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("antenne@maradio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void theme2ContactDialogListsOnlyTheEnabledChoices() {
		LectureTheme2 screen = launch("2");
		click(screen.btn_contact);
		// With all choices enabled, item 1 is SMS.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("smsto:0611223344", nextStarted().getDataString());
		// With smsOption at "NO", SMS leaves the list, so item 1 becomes Email. The same dialog is
		// clicked twice without being reopened.
		setRadio("smsOption", "NO");
		screen = launch("2");
		click(screen.btn_contact);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Téléphone", "Email"), Arrays.asList(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(0);
		assertEquals("tel:0102030405", nextStarted().getDataString());
		shadowOf(dialog).clickOnItem(1);
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("antenne@maradio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void infoButtonOpensTheInfoPageAndTheme1PostsItsNotice() {
		Lecture screen = launch("1");
		// In theme 1 the info button both starts the info page and posts notification 0, whose tap
		// starts SplashScreenActivity_.
		click(screen.btn_zenrano_infos);
		Intent info = nextStarted();
		assertEquals(ZenranoInformationsActivity_.class.getName(), info.getComponent().getClassName());
		Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Ma Radio", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(SplashScreenActivity_.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		ZenranoInformationsActivity page = (ZenranoInformationsActivity) start(info);
		assertEquals(app.getString(R.string.informations), page.titre_header.getText().toString());

		set("marqueBlancheOption", "YES");
		// With marqueBlancheOption at "YES" the info button is INVISIBLE, so it keeps its place in
		// the layout.
		assertEquals(View.INVISIBLE, ((Lecture) launch("1")).btn_zenrano_infos.getVisibility());
	}
}
