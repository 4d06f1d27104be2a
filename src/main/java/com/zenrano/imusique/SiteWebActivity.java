/*
 * Loads the url extra in a WebView with JavaScript on, under the tab's header.
 */
package com.zenrano.imusique;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** The "site" tab: the tab's web address, browsed inside the page. */
@EActivity(R.layout.activity_web)
public class SiteWebActivity extends BaseOtherActivity {

	@Extra
	protected String url;
	@ViewById
	protected WebView webview;

	@Override
	protected void init() {
		initHeaderOnglet();
		webview.getSettings().setJavaScriptEnabled(true);
		// Without this client, followed links would open in an outside browser. The plain
		// WebViewClient keeps them inside this WebView.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}

	@Override
	protected void shareOnFacebook() {
	}
}
