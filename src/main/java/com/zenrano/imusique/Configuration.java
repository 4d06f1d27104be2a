/*
 * Loads the app's configuration once per process into a static instance. getInstance parses
 * assets/configuration.json with Gson into a map and decodes every file under assets/images into a
 * drawable. Both maps are the shared, live objects: other classes and the tests read and write
 * them directly.
 */
package com.zenrano.imusique;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The radio's configuration, shipped in assets: the properties of configuration.json (numbers come
 * back as Double) and the images of assets/images, by file name without its extension.
 */
public class Configuration {

	private static Configuration instance;

	/**
	 * Gson turns JSON objects into maps and arrays into lists here, which is why "onglets" is cast
	 * to a list of maps.
	 */
	public final Map<String, Object> properties;
	public final Map<String, Drawable> images = new HashMap<String, Drawable>();

	private Configuration(Context context) throws IOException {
		AssetManager assets = context.getAssets();
		Reader reader = new InputStreamReader(assets.open("configuration.json"), "UTF-8");
		properties = new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() {
		}.getType());
		reader.close();
		// An image's key is its name up to the last dot, so "logo.png" becomes "logo". Every file
		// needs a dot, or substring throws. When two files differ only by extension, the later one
		// replaces the earlier.
		for (String name : assets.list("images")) {
			InputStream image = assets.open("images/" + name);
			images.put(name.substring(0, name.lastIndexOf('.')),
					new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(image)));
			image.close();
		}
	}

	public static synchronized Configuration getInstance(Context context) {
		if (instance == null) {
			try {
				// The instance is built from the application context, whichever activity asks
				// first.
				instance = new Configuration(context.getApplicationContext());
			} catch (IOException e) {
				// Unreadable assets are fatal, because nothing can run without the configuration.
				throw new IllegalStateException("configuration illisible", e);
			}
		}
		return instance;
	}

	/** The first tab of "onglets", the one the app opens on. */
	@SuppressWarnings("unchecked")
	public MenuItem getFirstOnglet() {
		// This wraps the tab's own map, not a copy, so writes through getConfig change properties.
		return new MenuItem(((List<Map<String, Object>>) properties.get("onglets")).get(0));
	}

	/** The app's server address, a setting of the configuration ("urlApi"). */
	static String urlApi() {
		// This reads the static instance directly, so it throws NullPointerException if
		// getInstance has not run yet.
		return (String) instance.properties.get("urlApi");
	}
}
