/*
 * The states Player passes to its observers; a new Player starts in EN_ARRET.
 */
package com.zenrano.imusique;

/** The player's states, as its observers are told them. */
public enum PlayerState {
	EN_LECTURE, EN_ARRET, EN_ERREUR, CHARGEMENT
}
