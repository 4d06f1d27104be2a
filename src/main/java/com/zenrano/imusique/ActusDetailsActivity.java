/*
 * Shows one news article and lets the user share it. The intent extras fill the fields before init
 * runs. init sets up the header and share button and reads the station name from Configuration to
 * build shareMessage. It then either renders the inline content as HTML or, when content is empty,
 * loads link in the web view behind a cancelable progress dialog. The share button opens a
 * three-choice dialog that sends to Facebook, Twitter or email, and each of these reuses
 * shareMessage, titre and link as set in init.
 */
package com.zenrano.imusique;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_actus_details)
public class ActusDetailsActivity extends BaseOtherActivity {

	@Extra
	protected String rssContenu;

	@Extra
	protected String description;

	@Extra
	protected String headerColor;

	@Extra
	protected String partage;

	@Extra
	protected String headerTextColor;

	@Extra
	protected String link;

	@Extra
	protected String date;

	@Extra
	protected String titre;

	@ViewById(R.id.description)
	protected WebView webview;

	private ProgressDialog dialog;

	@Extra
	protected String content;

	private String shareMessage;

	private String nomradio;

	@Override
	protected void init() {

		super.initHeader(headerColor, headerTextColor, titre, true);
		super.addShareButton();

		ImageButton shareBtn = (ImageButton) findViewById(R.id.btn_share);
		shareBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				partage();
			}
		});

		Configuration config = Configuration.getInstance(ActusDetailsActivity.this);
		nomradio = (String) config.properties.get("NomRadio");
		// Uses the share_article format with titre first and the station name second; if either is
		// null, String.format writes "null" in its place.
		shareMessage = String.format(getString(R.string.share_article), titre, nomradio);

		// A transparent web view lets the layout background show behind the article.
		webview.setBackgroundColor(Color.TRANSPARENT);

		// The inline branch is taken only for a non-null, non-empty content. For example, content
		// "" falls through and loads link instead.
		if (content != null && content.length() > 0) {
			// afficher l'article, qui est en contenu
			webview.loadDataWithBaseURL(null, getHtmlPresentationForItem(), "text/html", "UTF-8", null);

		} else {

			// The dialog is dismissed by the client below, in onPageFinished or in
			// onReceivedError, whichever fires first. Being cancelable also lets the user close it
			// by hand.
			dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
			dialog.setCancelable(true);
			dialog.show();

			// These settings apply only to the remote-page path. The inline HTML is rendered with
			// default settings.
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setBuiltInZoomControls(true);

			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					dialog.cancel();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					dialog.cancel();
				}
			});
			webview.loadUrl(link);

		}

	}

	/**
	 * Builds the page from up to four paragraphs. The title falls back to the news string when
	 * titre is null, and the date and description paragraphs are left as "" when their fields are
	 * null or empty. The local variables shadow the date and description fields, which is why the
	 * fields are read through this.
	 */
	private String getHtmlPresentationForItem() {
		String titre_html = "<p style=\"font-size : 1.6em; font-weight: bold; color:rgb(0,36,88);\">"
				+ ((titre != null ? titre : getString(R.string.news)) + "</p>");

		String date = "";
		if (this.date != null && this.date.length() > 0) {
			date = "<p style='color:rgb(51,51,51); font-size : 0.8em; font-family:helvetica;'>Publié le : "
					+ this.date + "</p>";
		}

		String description = "";
		if (this.description != null && this.description.length() > 0) {
			description = "<p style='color:rgb(51,51,51); font-size : 1em; font-weight: bold; font-family:helvetica;'>"
					+ this.description + "</p>";
		}

		// content goes in as markup, so any tags it holds render. Within this class it is
		// non-empty here, because only the inline branch of init calls this method.
		String content_html = "<p>" + content + "</p>";

		return "<html><body "
				+ "p style='color:rgb(51,51,51); font-size : 0.9em; font-family:helvetica;' face=\"Helvetica\" size=\"2\"><div style=\"width:95%; padding: 0 15px 0 5px; \">"
				+ titre_html + " " + date + " " + description + " " + content_html + "</div></body></html>";
	}

	/**
	 * The body is empty, so any result delivered to this activity is dropped here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Returns an intent aimed at the first installed client, or null when none matches. The outer
	 * loop runs over the prefixes, so the order of the array decides the pick, not the order that
	 * the package manager returns. A package matches when its name starts with a prefix.
	 */
	private Intent findTwitterClient() {
		final String[] twitterApps = {
				"com.twitter.android",
				"com.twidroid",
				"com.handmark.tweetcaster",
				"com.thedeck.android" };
		Intent tweetIntent = new Intent();
		tweetIntent.setType("text/plain");
		final PackageManager packageManager = getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// first installed client in the order of preference above
		for (int i = 0; i < twitterApps.length; i++) {
			for (ResolveInfo resolveInfo : list) {
				String p = resolveInfo.activityInfo.packageName;
				if (p != null && p.startsWith(twitterApps[i])) {
					tweetIntent.setPackage(p);
					return tweetIntent;
				}
			}
		}
		return null;

	}

	/**
	 * The item indexes map to the switch cases: 0 Facebook, 1 Twitter, 2 Email. Reordering the
	 * items array requires reordering the cases.
	 */
	private void partage() {
		final CharSequence[] items = { "Facebook", "Twitter", "Email" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.share_with));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					shareOnFacebook();
					break;
				case 1:
					shareOnTwitter();
					break;
				case 2:
					shareOnMail();
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The subject is on_android_app formatted with the station name, then the title. The body is
	 * HTML turned into styled text by Html.fromHtml and ends with link as a clickable anchor. A
	 * chooser lets the user pick the mail app.
	 */
	private void shareOnMail() {

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.on_android_app), nomradio, titre));
		emailIntent.putExtra(
				Intent.EXTRA_TEXT,
				Html.fromHtml("<p>"+getString(R.string.hello)+",</p>"+"<p>" + shareMessage + "</p><p>"+getString(R.string.interseting_article)+" - <a href=\"" + link + "\">" + link + "</a></p>"));
		startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
	}

	private void shareOnTwitter() {
		Intent sharingIntent = findTwitterClient();
		// When no matching client is installed, choosing Twitter does nothing.
		if (sharingIntent != null) {
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
			startActivity(sharingIntent);
		}
	}

	@Override
	protected void shareOnFacebook() {

		Configuration config = Configuration.getInstance(this);
		String nomRadio = (String) config.properties.get("NomRadio");

		Bundle params = new Bundle();
		params.putString("name", nomRadio);
		
		
		
		if (titre != null && titre.length() > 0) {
			params.putString("caption", titre);
		}
		
		params.putString("description", shareMessage);
		
		if (link != null && URLUtil.isValidUrl(link)) {
			params.putString("link", link);
		}


		super.shareBundleOnFacebook(params);
	}
}
