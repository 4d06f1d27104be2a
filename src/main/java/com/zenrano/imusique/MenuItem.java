/*
 * Wraps one tab's map of parameters. getConfig hands back that same map, so writes through it
 * change the configuration.
 */
package com.zenrano.imusique;

import java.util.Map;

/** A tab of the configuration ("onglets"), with its parameters. */
public class MenuItem {

	private final Map<String, Object> config;

	public MenuItem(Map<String, Object> config) {
		this.config = config;
	}

	public Map<String, Object> getConfig() {
		return config;
	}
}
