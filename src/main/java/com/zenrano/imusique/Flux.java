/*
 * Holds a stream's address, the only thing Player reads from it.
 */
package com.zenrano.imusique;

/** A stream the player can play, by its address. */
public class Flux {

	public final String url;

	public Flux(String url) {
		this.url = url;
	}
}
