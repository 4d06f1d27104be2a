/*
 * Adds a coloured, titled header to secondary screens on top of BaseActivity. Under theme 2
 * initHeader swaps the back button for a drawer-menu button, the add methods inflate action
 * buttons into header_container, and the back button finishes the activity.
 */
package com.zenrano.imusique;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class BaseOtherActivity extends BaseActivity {

	@ViewById
	protected LinearLayout header_bg;
	@ViewById
	protected TextView titre_header;
	@ViewById
	protected ImageButton btn_retour;
	@ViewById
	protected ImageButton btn_slidingmenu;
	@ViewById
	protected FrameLayout header_container;

	/**
	 * forceBtnRetour keeps the back button even under theme 2; otherwise theme 2 replaces it with
	 * the menu button.
	 */
	protected void initHeader(String headerColor, String headerTextColor, String titre, boolean forceBtnRetour) {
		header_bg.setBackgroundColor(Color.parseColor(headerColor));
		titre_header.setTextColor(Color.parseColor(headerTextColor));
		titre_header.setText(titre);
		if (themeGeneral.equals("2") && !forceBtnRetour)
			addMenuButton();
	}

	/**
	 * The header of a tab's page, in the tab's colours and with its title, from the extras the menu
	 * gives; the tab is marked as current in the menu.
	 */
	protected void initHeaderOnglet() {
		currentItem = getIntent().getIntExtra("idonglet", 0);
		initHeader(getIntent().getStringExtra("headerColor"), getIntent().getStringExtra("headerTextColor"),
				getIntent().getStringExtra("titre"), false);
	}

	protected void addRefreshButton() {

		// Inflating with header_container as parent but not attached gives the button that
		// container's layout params before addView. Each call adds one more button.
		this.header_container.addView(LayoutInflater.from(this.getBaseContext()).inflate(R.layout.button_refresh, this.header_container, false));
	}

	protected void addMenuButton() {

		btn_retour.setVisibility(View.INVISIBLE);
		btn_slidingmenu.setVisibility(View.VISIBLE);
		btn_slidingmenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls BaseActivity's showMenu directly, so a subclass override of showMenu is
				// not used here.
				BaseOtherActivity.super.showMenu();

			}
		});
	}

	protected void addShareButton() {

		this.header_container.addView(LayoutInflater.from(this.getBaseContext()).inflate(R.layout.button_share, this.header_container, false));
	}

	protected void addComposeButton() {

		this.header_container.addView(LayoutInflater.from(this.getBaseContext()).inflate(R.layout.button_compose, this.header_container, false));
	}
	protected void addListeReveilButton() {

		this.header_container.addView(LayoutInflater.from(this.getBaseContext()).inflate(R.layout.button_liste, this.header_container, false));
	}
	protected void addAjoutReveilButton() {

		this.header_container.addView(LayoutInflater.from(this.getBaseContext()).inflate(R.layout.button_plus, this.header_container, false));
	}

	@Click
	protected void btn_retour() {
		finish();
	}
}
