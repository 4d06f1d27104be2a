/*
 * Opens the player screen and finishes at once, so back does not return here. The screen is
 * LectureTheme2_ when themeGeneral is "2" and Lecture_ otherwise. It receives each parameter of
 * the first tab as a string extra, plus idonglet 0.
 */
package com.zenrano.imusique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Map;

import org.androidannotations.annotations.EActivity;

/**
 * The launcher: loads the configuration and opens its first tab (the radio) on the player screen of
 * the configured theme, with the tab's parameters as extras, as the menu does.
 */
@EActivity
public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configuration config = Configuration.getInstance(this);
		Intent intent = new Intent(this, "2".equals(config.properties.get("themeGeneral")) ? LectureTheme2_.class : Lecture_.class);
		for (Map.Entry<String, Object> entry : config.getFirstOnglet().getConfig().entrySet()) {
			if (!entry.getKey().equals("flux"))
				intent.putExtra(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
		}
		intent.putExtra("idonglet", 0);
		startActivity(intent);
		finish();
	}

	/** AndroidAnnotations' HasViews.findViewById(int) returns View; Activity's is generic since SDK 26. */
	@SuppressWarnings("unchecked")
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
}
