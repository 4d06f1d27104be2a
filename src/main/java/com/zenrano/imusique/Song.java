/*
 * Holds what the server reports as on air. API.getTitrage fills the artist, title and cover, and
 * lien_achat is left for callers to set. hashCode uses toString, which agrees with equals: songs
 * equal by artist and title always give the same text.
 */
package com.zenrano.imusique;

import android.text.TextUtils;

/** A song on air: artist, title, cover address and buy link. Two songs are equal by artist and title. */
public class Song {

	public String artiste;
	public String titre;
	public String pochette;
	public String lien_achat;

	public Song() {
	}

	public Song(String artiste, String titre, String pochette) {
		this.artiste = artiste;
		this.titre = titre;
		this.pochette = pochette;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Song && TextUtils.equals(artiste, ((Song) o).artiste)
				&& TextUtils.equals(titre, ((Song) o).titre);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/** "artist - title", either one alone when the other is empty, "" when both are. */
	@Override
	public String toString() {
		if (TextUtils.isEmpty(artiste))
			return TextUtils.isEmpty(titre) ? "" : titre;
		// A null part and an empty part read the same here, so Song(null, "x") and Song("", "x")
		// both give "x".
		return TextUtils.isEmpty(titre) ? artiste : artiste + " - " + titre;
	}
}
