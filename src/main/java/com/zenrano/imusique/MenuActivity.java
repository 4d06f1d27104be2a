/*
 * Lists the configuration's tabs through MenuItemAdapter, under a header in the menu colours and
 * titled with the menu string.
 */
package com.zenrano.imusique;

import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/** The menu of the themes other than "2": the tabs, each opening its page as the drawer menu does. */
@EActivity(R.layout.activity_menu)
public class MenuActivity extends BaseOtherActivity {

	@ViewById
	protected ListView liste_onglets;

	@SuppressWarnings("unchecked")
	@Override
	protected void init() {
		// This is the tab the caller was showing, or 0 when the intent has none, kept in the
		// inherited currentItem.
		currentItem = getIntent().getIntExtra("idonglet", 0);
		Map<String, Object> properties = Configuration.getInstance(this).properties;
		initHeader((String) properties.get("menuBackgroundColor"), menuColor, getString(R.string.menu), true);
		// The adapter gets the "onglets" list itself, so the rows follow the configuration's
		// order.
		liste_onglets.setAdapter(new MenuItemAdapter(this, R.layout.menu_item, (List<Map<String, Object>>) properties.get("onglets")));
	}

	@Override
	protected void shareOnFacebook() {
	}
}
