/*
 * Plays one stream at a time through the single shared instance. play drops any previous
 * MediaPlayer and prepares the stream set by setFlux asynchronously. onPrepared then starts it,
 * and onError drops it. Every state change that observers see goes through changeState; release
 * alone changes the state without notifying.
 */
package com.zenrano.imusique;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.Observable;

/**
 * The app's one audio player, shared by the screens, over android.media.MediaPlayer. Each change
 * of state is sent to the observers as a PlayerState.
 */
public class Player extends Observable implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	public static final Player player = new Player();

	private PlayerState state = PlayerState.EN_ARRET;
	private MediaPlayer mediaPlayer;
	/**
	 * This must be set before play. With a null flux, flux.url throws inside play's try and the
	 * player ends in EN_ERREUR.
	 */
	private Flux flux;

	public PlayerState state() {
		return state;
	}

	public void setFlux(Flux flux) {
		this.flux = flux;
	}

	/** Loads the current stream (CHARGEMENT), then plays it (EN_LECTURE) or fails (EN_ERREUR). */
	public void play() {
		// Releasing first means repeated play calls never leave two MediaPlayers alive.
		release();
		changeState(PlayerState.CHARGEMENT);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(flux.url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A synchronous failure of setDataSource or prepareAsync ends the same way as a later
			// onError.
			enErreur();
		}
	}

	public void stop() {
		release();
		changeState(PlayerState.EN_ARRET);
	}

	/** Frees the media player without telling the observers. */
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// The state is reset silently, so observers still hold the last state they were told. stop
		// and enErreur call this and then notify.
		state = PlayerState.EN_ARRET;
	}

	public void enErreur() {
		release();
		changeState(PlayerState.EN_ERREUR);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		changeState(PlayerState.EN_LECTURE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		enErreur();
		// Returning true marks the error as handled, so MediaPlayer does not also call an
		// OnCompletionListener.
		return true;
	}

	private void changeState(PlayerState newState) {
		state = newState;
		// setChanged is needed on every change, because without it Observable's notifyObservers
		// sends nothing.
		setChanged();
		notifyObservers(newState);
	}
}
