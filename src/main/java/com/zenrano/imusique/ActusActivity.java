/*
 * Lists the items of an RSS feed and opens one in ActusDetailsActivity. init wires the refresh
 * button and the list taps, then calls charger. charger downloads and parses the feed on a
 * background thread and hands the items to afficher on the UI thread. afficher replaces actus and
 * the adapter together, so the list the tap handler reads by position always matches the rows
 * shown. Each item is a map from element name to text, read by the keys title, pubDate,
 * description, encoded and link.
 */
package com.zenrano.imusique;

import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.xmlpull.v1.XmlPullParser;

/**
 * The "rss" tab: the items of the tab's news feed (title, date); the refresh button reloads it and
 * an item opens its article page in the tab's colours.
 */
@EActivity(R.layout.activity_actus)
public class ActusActivity extends BaseOtherActivity {

	@Extra
	protected String urlRss;
	@Extra
	protected String headerColor;
	@Extra
	protected String headerTextColor;
	@Extra
	protected String partage;
	@Extra
	protected String rssContenu;
	@ViewById
	protected ListView liste_actus;

	/**
	 * Only afficher replaces this list, and always with the list the adapter is given, so a row's
	 * position indexes its map.
	 */
	private List<Map<String, String>> actus = new ArrayList<Map<String, String>>();

	@Override
	protected void init() {
		initHeaderOnglet();
		addRefreshButton();
		findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh runs the same background load again, and each load replaces the whole
				// list.
				charger();
			}
		});
		liste_actus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position matches actus because the adapter was built on this same list.
				Map<String, String> actu = actus.get(position);
				ActusDetailsActivity_.intent(ActusActivity.this).titre(actu.get("title")).date(actu.get("pubDate"))
						.description(actu.get("description")).content(actu.get("encoded")).link(actu.get("link"))
						.headerColor(headerColor).headerTextColor(headerTextColor).partage(partage).rssContenu(rssContenu).start();
			}
		});
		charger();
	}

	/**
	 * Downloads the feed; each item is the text of its direct child elements, by local name (the
	 * parser reads namespaces: content:encoded is "encoded"). An extension element (media:title)
	 * does not replace the item's own element of that name; one with children gives no text.
	 */
	@Background
	protected void charger() {
		// A fresh list is built each time, so a download that fails midway still shows the items
		// read before the error.
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		try {
			InputStream in = new URL(urlRss).openStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			Map<String, String> item = null;
			// This is the depth of the current item's direct children, the item's depth + 1.
			// Elements nested inside a child fail the depth test and are skipped.
			int profondeur = 0;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				// Any element named item starts a new map at any depth, and later children go into
				// it.
				if (parser.getName().equals("item")) {
					items.add(item = new HashMap<String, String>());
					profondeur = parser.getDepth() + 1;
				} else if (item != null && parser.getDepth() == profondeur
						&& (parser.getNamespace().isEmpty() || !item.containsKey(parser.getName()))) {
					// An element without a namespace is always stored, so <media:title> followed
					// by <title> ends with the title's text.
					String nom = parser.getName();
					// If the event after the start tag is not text (an empty element, or one that
					// opens with a child), the element gives no value. That event is then stepped
					// past by the loop's own next().
					if (parser.next() == XmlPullParser.TEXT)
						item.put(nom, parser.getText());
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is reached on success and failure alike, so the list always shows the latest
		// attempt's items, possibly none.
		afficher(items);
	}

	@UiThread
	protected void afficher(List<Map<String, String>> items) {
		actus = items;
		// Each row shows title over pubDate, and a missing key leaves that line blank.
		liste_actus.setAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
				new String[] {"title", "pubDate"}, new int[] {android.R.id.text1, android.R.id.text2}));
	}

	@Override
	protected void shareOnFacebook() {
	}
}
