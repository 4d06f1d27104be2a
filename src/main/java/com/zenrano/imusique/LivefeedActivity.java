/*
 * Shows urlLivefeed in a WebView with JavaScript on, and the header refresh button reloads
 * whatever page is showing.
 */
package com.zenrano.imusique;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** The "livefeed" tab: the radio's live page; the refresh button reloads it. */
@EActivity(R.layout.activity_web)
public class LivefeedActivity extends BaseOtherActivity {

	@Extra
	protected String urlLivefeed;
	@ViewById
	protected WebView webview;

	@Override
	protected void init() {
		initHeaderOnglet();
		addRefreshButton();
		findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webview.reload();
			}
		});
		webview.getSettings().setJavaScriptEnabled(true);
		// The plain WebViewClient keeps followed links inside this WebView rather than passing
		// them to an outside browser, so reload refreshes the page now shown.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(urlLivefeed);
	}

	@Override
	protected void shareOnFacebook() {
	}
}
