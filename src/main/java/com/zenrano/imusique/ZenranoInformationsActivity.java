/*
 * Shows the information page, whose header uses the menu background colour, the inherited
 * menuColor and the informations title.
 */
package com.zenrano.imusique;

import org.androidannotations.annotations.EActivity;

/** The info page: a few words on the app's maker. */
@EActivity(R.layout.activity_informations)
public class ZenranoInformationsActivity extends BaseOtherActivity {

	@Override
	protected void init() {
		initHeader((String) Configuration.getInstance(this).properties.get("menuBackgroundColor"), menuColor,
				getString(R.string.informations), true);
	}

	@Override
	protected void shareOnFacebook() {
	}
}
