/*
 * Calls the app's server with GET requests and turns the answers into values. getTitrage parses
 * the body as a JSON song, while getPochette and getItunesLink return the body text as it is.
 * Every request goes through get, which adds the bundle and app identifiers given at construction
 * to the action's own parameters. A network error, a status other than 200 or unparsable JSON all
 * end as null, not as an exception.
 */
package com.zenrano.imusique;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's server, over HTTP at the configuration's "urlApi": the song on air on a stream, its
 * cover and its buy link. Each call answers null when the server has none, or can't be reached.
 */
public class API {

	private final String bundleId;
	private final String appId;

	public API(String bundleId, String appId) {
		this.bundleId = bundleId;
		this.appId = appId;
	}

	/** The song on air on the stream of params' "flux_id". */
	public Song getTitrage(Map<String, String> params) {
		// A null body means the request failed or the status was not 200, so there is nothing to
		// parse.
		String reponse = get("titrage", params);
		if (reponse == null)
			return null;
		try {
			JSONObject json = new JSONObject(reponse);
			// optString gives "" for a missing artist or title, and Song.toString treats "" as
			// absent. Only the cover can be null here, because its default is given as null.
			return new Song(json.optString("artiste"), json.optString("titre"), json.optString("pochette", null));
		} catch (JSONException e) {
			return null;
		}
	}

	/** The address of the song's cover. */
	public String getPochette(Song song, String fluxId) {
		return get("pochette", songParams(song, fluxId));
	}

	/** The song's buy link, which has a query string already. */
	public String getItunesLink(Song song, String fluxId) {
		return get("achat", songParams(song, fluxId));
	}

	/**
	 * These are the parameters shared by the cover and buy-link requests. A null artist or title
	 * is sent as the text "null", because get passes each value through String.valueOf.
	 */
	private Map<String, String> songParams(Song song, String fluxId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("flux_id", fluxId);
		params.put("artiste", song.artiste);
		params.put("titre", song.titre);
		return params;
	}

	private String get(String action, Map<String, String> params) {
		try {
			// The action name is appended straight after urlApi. For example, action "pochette"
			// gives urlApi + "pochette?bundle=…&app=…&flux_id=…&artiste=…&titre=…". Values are
			// URL-encoded but keys are not, and the extra parameters come in HashMap order.
			StringBuilder url = new StringBuilder(Configuration.urlApi()).append(action)
					.append("?bundle=").append(URLEncoder.encode(bundleId, "UTF-8"))
					.append("&app=").append(URLEncoder.encode(appId, "UTF-8"));
			for (Map.Entry<String, String> param : params.entrySet())
				url.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			try {
				// Any status but 200 counts as no answer, and the body is read only for 200.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				return new String(Utils.getBytes(connection.getInputStream()), "UTF-8");
			} finally {
				// This runs on every path, including the early null return, so the connection is
				// always freed.
				connection.disconnect();
			}
		} catch (IOException e) {
			// A malformed address, a network failure and a read error all end here as null.
			return null;
		}
	}
}
