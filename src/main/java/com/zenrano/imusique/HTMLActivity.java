/*
 * Shows the html extra in a WebView, under the tab's header.
 */
package com.zenrano.imusique;

import android.webkit.WebView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** The "html" tab: the tab's own HTML. */
@EActivity(R.layout.activity_web)
public class HTMLActivity extends BaseOtherActivity {

	@Extra
	protected String html;
	@ViewById
	protected WebView webview;

	@Override
	protected void init() {
		initHeaderOnglet();
		// With no base URL the content loads as about:blank, so relative links and images in the
		// HTML have nothing to resolve against.
		webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	@Override
	protected void shareOnFacebook() {
	}
}
