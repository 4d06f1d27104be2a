/*
 * Shows the dedications page. Its header compose button lets the user pick a mail app for a new
 * message to emailDedicaces, with the dedicace string as subject.
 */
package com.zenrano.imusique;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/** The "dedicaces" tab: its compose button writes a dedication by e-mail to the tab's address. */
@EActivity(R.layout.activity_dedicaces)
public class DedicacesActivity extends BaseOtherActivity {

	@Extra
	protected String emailDedicaces;

	@Override
	protected void init() {
		initHeaderOnglet();
		addComposeButton();
		findViewById(R.id.btn_compose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto: address limits the chooser to apps that handle
				// e-mail.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailDedicaces));
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.dedicace));
				startActivity(Intent.createChooser(intent, getString(R.string.send_mail)));
			}
		});
	}

	@Override
	protected void shareOnFacebook() {
	}
}
