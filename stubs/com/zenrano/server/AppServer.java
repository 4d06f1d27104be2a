/*
 * Stand-in for the app's server, which can't be had here. On this machine only, it answers the
 * app's API from its own small data, stubs/server/titres.tsv: "titrage" (the song on air on a
 * stream, JSON), "pochette" (the address of a song's cover) and "achat" (a song's buy link), 404
 * when it has none; and it serves the files of stubs/server/www (the news feed, an article, the
 * covers). The song on air on each stream moves on to the next one every `period` ms, or at once
 * with skip().
 */
package com.zenrano.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppServer implements HttpHandler {

	private static final String DATA = "stubs/server/";
	// columns of titres.tsv
	private static final int FLUX = 0, ARTISTE = 1, TITRE = 2, POCHETTE = 3, AVEC_TITRE = 4, ACHAT = 5;

	private final List<String[]> titres = new ArrayList<String[]>();
	private final HttpServer http;
	private final long debut = System.currentTimeMillis();
	private final long period;
	private int skips;

	public AppServer(int port, long period) throws IOException {
		this.period = period;
		for (String line : Files.readAllLines(new File(DATA + "titres.tsv").toPath(), StandardCharsets.UTF_8))
			if (!line.startsWith("#") && !line.isEmpty())
				titres.add(line.split("\t"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** Every stream moves on to its next song. */
	public synchronized void skip() {
		skips++;
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized String[] surAntenne(String fluxId) {
		List<String[]> flux = new ArrayList<String[]>();
		for (String[] titre : titres)
			if (Integer.parseInt(titre[FLUX]) == (int) Double.parseDouble(fluxId))
				flux.add(titre);
		if (flux.isEmpty())
			return null;
		return flux.get((int) ((skips + (System.currentTimeMillis() - debut) / period) % flux.size()));
	}

	private String[] chercher(Map<String, String> params) {
		for (String[] titre : titres)
			if (titre[ARTISTE].equals(params.get("artiste")) && titre[TITRE].equals(params.get("titre")))
				return titre;
		return null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String texte = null;
		byte[] fichier = null;
		try {
			if (path.equals("/titrage")) {
				String[] titre = surAntenne(params.get("flux_id"));
				if (titre != null) {
					JSONObject json = new JSONObject().put("artiste", titre[ARTISTE]).put("titre", titre[TITRE]);
					if (titre[AVEC_TITRE].equals("oui"))
						json.put("pochette", base + "/covers/" + titre[POCHETTE]);
					texte = json.toString();
				}
			} else if (path.equals("/pochette") || path.equals("/achat")) {
				String[] titre = chercher(params);
				String valeur = titre == null ? "-" : path.equals("/achat") ? titre[ACHAT] : titre[POCHETTE];
				if (!valeur.equals("-"))
					texte = path.equals("/achat") ? valeur : base + "/covers/" + valeur;
			} else if (!path.contains("..") && new File(DATA + "www" + path).isFile()) {
				fichier = Files.readAllBytes(new File(DATA + "www" + path).toPath());
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (texte != null)
			fichier = texte.getBytes(StandardCharsets.UTF_8);
		if (fichier == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
					: path.endsWith(".xml") ? "application/rss+xml" : path.endsWith(".html") ? "text/html; charset=utf-8"
					: "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, fichier.length);
			exchange.getResponseBody().write(fichier);
		}
		exchange.close();
	}

	private static Map<String, String> params(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null)
			for (String param : query.split("&")) {
				int egal = param.indexOf('=');
				if (egal > 0)
					params.put(param.substring(0, egal), URLDecoder.decode(param.substring(egal + 1), "UTF-8"));
			}
		return params;
	}
}
