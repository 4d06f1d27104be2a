/*
 * Switches one page between the list of saved alarms and the form for a new one. afficherListe and
 * afficherFormulaire each hide the other view and replace the header button with their own. The
 * alarms live only in SharedPreferences. afficherListe rebuilds the rows from the stored JSON
 * every time, btn_enregistrer appends under the next index, and basculer flips the on flag at the
 * tapped row's index. Row positions equal stored indexes because rows are built in index order.
 */
package com.zenrano.imusique;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "reveil" tab: the alarms (time, days, on or off); the plus button opens the form of a new one,
 * the list button goes back, a tap on an alarm switches it on or off. They are kept in prefs
 * "reveils" as the player screens read them: "count", and "reveil0", "reveil1", ... each a JSON
 * object with "0" = "1" when on, "1" to "7" = "1" on the days it rings (Calendar.DAY_OF_WEEK),
 * "9" = "HH:mm".
 */
@EActivity(R.layout.activity_reveil)
public class RadioReveilActivity extends BaseOtherActivity {

	@ViewById
	protected ListView liste_reveils;
	@ViewById
	protected ScrollView form_reveil;
	@ViewById
	protected LinearLayout jours_reveil;
	@ViewById
	protected TimePicker heure_reveil;

	private final List<CheckBox> jours = new ArrayList<CheckBox>();
	/**
	 * getWeekdays returns eight names with index 0 empty, so Calendar.SUNDAY (1) to SATURDAY (7)
	 * index it directly. The French locale gives, for example, "lundi" for MONDAY (2).
	 */
	private final String[] nomsJours = new DateFormatSymbols(Locale.FRENCH).getWeekdays();
	private SharedPreferences prefs;

	@Override
	protected void init() {
		initHeaderOnglet();
		prefs = getSharedPreferences("reveils", MODE_PRIVATE);
		heure_reveil.setIs24HourView(true);
		// Each box is added at child index jour, so getChildAt(Calendar.MONDAY) is Monday's box.
		// The layout must already hold a child before the boxes, or addView at index 1 throws.
		// jours holds the boxes from index 0.
		for (int jour = Calendar.SUNDAY; jour <= Calendar.SATURDAY; jour++) {
			CheckBox box = new CheckBox(this);
			box.setText(nomsJours[jour]);
			jours.add(box);
			jours_reveil.addView(box, jour);
		}
		liste_reveils.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				basculer(position);
			}
		});
		afficherListe();
	}

	private void afficherListe() {
		List<String> lignes = new ArrayList<String>();
		// count is the number of saved alarms, with keys reveil0 to reveil(count-1). A missing key
		// gives "", which decrire shows as an empty row.
		for (int i = 0; i < prefs.getInt("count", 0); i++)
			lignes.add(decrire(prefs.getString("reveil" + i, "")));
		liste_reveils.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lignes));
		form_reveil.setVisibility(View.GONE);
		liste_reveils.setVisibility(View.VISIBLE);
		// The header is emptied first so the form's list button is gone before the plus button is
		// added and given its listener.
		header_container.removeAllViews();
		addAjoutReveilButton();
		findViewById(R.id.btn_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				afficherFormulaire();
			}
		});
	}

	private void afficherFormulaire() {
		// Only the day boxes are reset; the time picker keeps the last time chosen.
		for (CheckBox jour : jours)
			jour.setChecked(false);
		liste_reveils.setVisibility(View.GONE);
		form_reveil.setVisibility(View.VISIBLE);
		header_container.removeAllViews();
		addListeReveilButton();
		findViewById(R.id.btn_liste).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				afficherListe();
			}
		});
	}

	private String decrire(String reveil) {
		try {
			JSONObject json = new JSONObject(reveil);
			// For example, {"0":"1","2":"1","9":"07:30"} with the other days "0" gives "07:30
			// lundi - " plus the active label. A missing key throws, and the raw stored text is
			// shown instead.
			StringBuilder ligne = new StringBuilder(json.getString("9"));
			for (int jour = Calendar.SUNDAY; jour <= Calendar.SATURDAY; jour++)
				if ("1".equals(json.getString(String.valueOf(jour))))
					ligne.append(' ').append(nomsJours[jour]);
			return ligne.append(" - ").append(getString("1".equals(json.getString("0")) ? R.string.reveil_actif : R.string.reveil_inactif)).toString();
		} catch (JSONException e) {
			return reveil;
		}
	}

	/** Saves the form's alarm, switched on, after the others. */
	@Click
	protected void btn_enregistrer() {
		try {
			// A new alarm always starts switched on.
			JSONObject reveil = new JSONObject().put("0", "1");
			for (int jour = Calendar.SUNDAY; jour <= Calendar.SATURDAY; jour++)
				reveil.put(String.valueOf(jour), jours.get(jour - 1).isChecked() ? "1" : "0");
			// Locale.FRENCH fixes the digits, so 7 h 30 gives "07:30".
			reveil.put("9", String.format(Locale.FRENCH, "%02d:%02d", heure_reveil.getCurrentHour(), heure_reveil.getCurrentMinute()));
			int count = prefs.getInt("count", 0);
			// The entry and the new count go in one commit. Saving the same form twice makes two
			// alarms, because nothing checks for duplicates.
			prefs.edit().putString("reveil" + count, reveil.toString()).putInt("count", count + 1).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		afficherListe();
	}

	private void basculer(int position) {
		try {
			// A missing or unreadable entry is logged, and the list is redrawn unchanged.
			JSONObject reveil = new JSONObject(prefs.getString("reveil" + position, ""));
			// Only "1" counts as on, so any other value flips to "1".
			reveil.put("0", "1".equals(reveil.getString("0")) ? "0" : "1");
			prefs.edit().putString("reveil" + position, reveil.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		afficherListe();
	}

	@Override
	protected void shareOnFacebook() {
	}
}
