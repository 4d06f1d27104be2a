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

	private List<Map<String, String>> actus = new ArrayList<Map<String, String>>();

	@Override
	protected void init() {
		initHeaderOnglet();
		addRefreshButton();
		findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				charger();
			}
		});
		liste_actus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> actu = actus.get(position);
				ActusDetailsActivity_.intent(ActusActivity.this).titre(actu.get("title")).date(actu.get("pubDate"))
						.description(actu.get("description")).content(actu.get("encoded")).link(actu.get("link"))
						.headerColor(headerColor).headerTextColor(headerTextColor).partage(partage).rssContenu(rssContenu).start();
			}
		});
		charger();
	}

	/**
	 * Downloads the feed; each item is the text of its child elements, by local name (the parser
	 * reads namespaces: content:encoded is "encoded").
	 */
	@Background
	protected void charger() {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		try {
			InputStream in = new URL(urlRss).openStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			Map<String, String> item = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				if (parser.getName().equals("item"))
					items.add(item = new HashMap<String, String>());
				else if (item != null)
					item.put(parser.getName(), parser.nextText());
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		afficher(items);
	}

	@UiThread
	protected void afficher(List<Map<String, String>> items) {
		actus = items;
		liste_actus.setAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
				new String[] {"title", "pubDate"}, new int[] {android.R.id.text1, android.R.id.text2}));
	}

	@Override
	protected void shareOnFacebook() {
	}
}
