/*
 * Runs the radio playback screen on Android. Colors, images and on/off options arrive as intent
 * extras and configuration entries, and init applies them to the injected views. The screen drives
 * the static Player.player through the play and stop buttons, and it observes that player so the
 * button, loader and status-bar notification follow each state change. Two daemon timers run
 * beside the screen: one polls the API for the current song every 12 s, then fetches its cover and
 * buy link; the other checks saved alarms every 30 s. A side drawer list switches streams and
 * stores the chosen id under "flux_info", which init and the list adapter both read. init reads
 * the injected views and extras, so it can only run once those are set.
 */
package com.zenrano.imusique;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_lecture)
public class Lecture extends BaseActivity implements Observer {

	/**
	 * Every color extra here is passed to Color.parseColor in init, so each must be a color string
	 * parseColor accepts, such as "#RRGGBB", or init throws.
	 */
	@Extra
	protected String backgroundColor;
	@ViewById
	protected LinearLayout background_color;
	@Extra
	protected String bottomColor;
	@ViewById
	protected FrameLayout bottom_color;
	/**
	 * Copied into the base class's currentItem when init starts.
	 */
	@Extra
	protected int idonglet;
	/**
	 * Put after "tel:" in sendCall, which only opens the dialer with this number filled in.
	 */
	@Extra
	protected String phoneNumber;
	@Extra
	protected String emailAddress;
	/**
	 * Put after "smsto:" in sendSMS.
	 */
	@Extra
	protected String smsNumber;
	/**
	 * Only "YES" starts playback, one second after init, and only if the player isn't already
	 * playing.
	 */
	@Extra
	protected String autoPlay;
	/**
	 * Suffix for the image keys "play", "stop" and "vide" in Configuration images. For example,
	 * "2" selects "play2", "stop2" and "vide2".
	 */
	@Extra
	protected String boutonPlay;
	/**
	 * "NO" hides the buy button. Any other value keeps it visible but disabled, and the title task
	 * only fetches a link when the value is exactly "YES". init calls equals on it, so it must not
	 * be null.
	 */
	@Extra
	protected String achatOption;
	@Extra
	protected String theme;
	/**
	 * For this option and the SMS, email and share options, "NO" hides the matching full-size and
	 * mini buttons. Any other value leaves them shown.
	 */
	@Extra
	protected String callOption;

	@Extra
	protected String smsOption;

	@Extra
	protected String emailOption;

	@Extra
	protected String partage;

	@Extra
	protected String marqueBlancheOption;

	/**
	 * Image key for the top logo. When it is null and the first stream has no logo of its own, the
	 * whole logo area is removed and only the stream name shows.
	 */
	@Extra
	protected String logoappfield;
	@Extra
	protected String backgroundappfield;
	/**
	 * A non-empty key sets the background image. Otherwise, or when it finds no image, the theme
	 * image is used.
	 */
	@Extra
	protected String backgroundiphone5appfield;

	@Extra
	protected String artistLabelColor;

	@Extra
	protected String titleLabelColor;

	/**
	 * "NO" hides the cover area. The title task only downloads covers when the value is exactly
	 * "YES".
	 */
	@Extra
	protected String pochette;
	/**
	 * "NO" removes the background of the title strip.
	 */
	@Extra
	protected String fondTitrage;

	/**
	 * Image key for the default cover. When it is null, the bundled default_cover drawable is used
	 * instead.
	 */
	@Extra
	protected String pochettedefaut;
	/**
	 * Added to the buy link as the "at" query parameter in btn_achat.
	 */
	@Extra
	protected String itunesId;
	
	/**
	 * Every notify and cancel of the now-playing notification uses this id, so a new one replaces
	 * the old one. btn_zenrano_infos posts its notification under id 0 instead.
	 */
	private final int NOTI_ID = 1;

	/**
	 * Tint applied with LIGHTEN to the progress layer of the volume bar.
	 */
	@Extra
	protected String sliderColor;
	/**
	 * Text color of the stream name shown when the stream has no logo.
	 */
	@Extra
	protected String nomColor;

	@ViewById
	protected LinearLayout background_image;

	@ViewById
	protected LinearLayout pochettecontainer;
	@ViewById
	protected ImageButton btn_play;

	@ViewById
	protected ImageButton btn_vide;

	@ViewById
	protected ImageButton btn_appeler;
	@ViewById
	protected ImageButton btn_appeler_mini;

	@ViewById
	protected ImageButton btn_envoyer_sms;
	@ViewById
	protected ImageButton btn_envoyer_sms_mini;

	@ViewById
	protected ImageButton btn_envoyer_email;
	@ViewById
	protected ImageButton btn_envoyer_email_mini;

	@ViewById
	protected ImageButton btn_zenrano_infos;
	@ViewById
	protected ImageButton btn_achat;

	@ViewById
	protected ImageButton btn_partager;

	@ViewById
	protected SeekBar volume;
	/**
	 * Set only when a call stopped playback, so the end of a call resumes playback only in that
	 * case.
	 */
	private boolean pauseInCall;
	/**
	 * Kept so onDestroy can unregister the same listener object.
	 */
	private PhoneStateListener phoneListener;
	/**
	 * Created in init on the main thread; it runs the network watchdog.
	 */
	private Handler handler;
	@ViewById
	protected ProgressBar loader;

	@ViewById
	protected ImageView logo;


	@ViewById
	protected RelativeLayout layout_titrage;

	@ViewById
	protected FrameLayout logo_layout;
	@ViewById
	protected TextView artiste;
	@ViewById
	protected TextView titre;
	@ViewById
	protected TextView nomflux;

	@ViewById
	protected LinearLayout layout_contact_flux;
	@ViewById
	protected LinearLayout layout_contact_noflux;

	@ViewById
	protected ImageView pochetteview;

	@ViewById
	protected ImageButton btn_flux_mini;
	
	/**
	 * The cover currently shown. The title thread and the UI-thread setPochetteDefaut both write
	 * it.
	 */
	private Drawable  pochetteCourante;
	/**
	 * Starts as an empty Song in init and is replaced by the title task. When its toString gives
	 * "", no notification is built.
	 */
	private Song titre_courant;
	/**
	 * Stays null unless the first stream has a typeTitrage other than "aucun", which is why it is
	 * checked for null before purge and cancel.
	 */
	private Timer timer;
	/**
	 * Runs timerTaskReveil every refresh_delay seconds from init until onDestroy.
	 */
	private Timer timer_reveil;
	
	/**
	 * Shared configuration properties. The keys read here are marqueBlancheOption, bundleId,
	 * idapplications, NomRadio, urlSiteRadio, statsOption, statsProvider and flurryApiKey.
	 */
	private Map<String, Object> configGenerale;
	private Notification notification;
	private Flux flux_courant;
	/**
	 * Held as a double because stream ids come from fluxs as Double. It is converted to int for
	 * the preferences and to a string for the API.
	 */
	private double flux_courant_id;
	/**
	 * URL of the stream selected at init, used by initPlayer to build flux_courant.
	 */
	private String urlFlux;
	
	@SystemService
	protected NotificationManager notificationManager;
	@SystemService
	protected TelephonyManager telephonyManager;
	@SystemService
	protected AudioManager audioManager;

	private AsyncFacebookRunner facebookRunner;
	private Facebook facebook;

	/**
	 * Built in init from the bundle id and the application id. Both timer tasks rely on it, so it
	 * has to exist before the title timer starts.
	 */
	private API apiRK;

	/**
	 * Tâche récurrente
	 */
	private final TimerTask timerTaskTitrage = new TimerTask() {
		// Runs on the Timer thread every 12 s, and also on a thread of its own when a stream is
		// picked in the list, one run at a time. It only touches views through @UiThread methods.
		// A null result resets the title to an empty Song, restores the default cover and disables
		// the share and buy buttons.
		@Override
		public synchronized void run() {
			// String.valueOf on the double id sends, for example, "12.0" for id 12.
			Map<String, String> mapflux = new HashMap<String, String>();
			mapflux.put("flux_id",
					String.valueOf(flux_courant_id));
			Song new_titrage = apiRK.getTitrage(mapflux);
			if (new_titrage == null) {
				titre_courant = new Song("", "","");
				changeTitreCourant();
				setPochetteDefaut();
				disableBtnPartage();
				disableBtnAchat();
			} else {
				// Only a song that differs by Song.equals updates the labels, cover and buy link.
				// Equal polls change nothing, which avoids downloading the same cover again every
				// 12 s.
				if (!titre_courant.equals(new_titrage)) {
					titre_courant = new_titrage;
					changeTitreCourant();
					if (pochette.equals("YES") && titre_courant != null) {

						// The song may already carry its cover URL. When it doesn't, the API is
						// asked for one for this stream.
						String pochetteurl = titre_courant.pochette;
						if (pochetteurl == null) {
							// On récupère la pochette
							pochetteurl = apiRK.getPochette(titre_courant,
									String.valueOf(flux_courant_id));
						}
						// The song's cover is downloaded and shown; without one, or when it can't be
						// had, the default cover is shown.
						try (InputStream image = new URL(pochetteurl).openStream()) {
							pochetteCourante = Drawable.createFromStream(image, pochetteurl);
							if (pochetteCourante != null)
								changePochetteCourante();
							else
								setPochetteDefaut();
						} catch (Exception e) {
							setPochetteDefaut();
						}
					}
					// The link is stored on the song so btn_achat can use it. The button is
					// enabled only when a link was found.
					if (achatOption.equals("YES") && titre_courant != null) {
						String lien_itunes = apiRK.getItunesLink(titre_courant,
								String.valueOf(flux_courant_id));
						titre_courant.lien_achat = lien_itunes;
						if (lien_itunes != null) {
							enableBtnAchat();
						} else {
							disableBtnAchat();
						}
					}
				}
			}
		}
	};

	/**
	 * Milliseconds between runs of the network watchdog.
	 */
	private final int time_to_wait = 5000;
	/**
	 * In seconds. It sets both the alarm check period and the width of the window that triggers an
	 * alarm.
	 */
	private final int refresh_delay = 30;
	
	
	/**
	 * Tâche réveil
	 */
	private final TimerTask timerTaskReveil = new TimerTask() {
		@Override
		public void run() {

			// Alarms are stored as JSON strings under "reveil0", "reveil1" and so on. The loop
			// walks them until the first missing key. "count" is only used to skip the walk when
			// it is zero.
			SharedPreferences prefs = getSharedPreferences("reveils",
					MODE_PRIVATE);
			int count = prefs.getInt("count", 0);
			if (count > 0) {
				String reveil = prefs.getString("reveil0", "");

				int i = 1;
				// The time is built as hours:minutes:seconds and parsed with the same pattern as
				// the alarm time. Both values therefore fall on the same reference day, and their
				// difference is in seconds of the day.
				Calendar c = Calendar.getInstance();
				int seconds = c.get(Calendar.SECOND);
				int mins = c.get(Calendar.MINUTE);
				int hours = c.get(Calendar.HOUR_OF_DAY);
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and that number is used as
				// the JSON key for the day's on/off flag.
				int dayofweek = c.get(Calendar.DAY_OF_WEEK);
				String currenthour = String.valueOf(hours) + ":"
						+ String.valueOf(mins) + ":" + String.valueOf(seconds);

				while (reveil != "") {

					// Récupérer les informations JSON de l'heure d'un réveil
					// etc...

					String jsondate = "";
					String jsonactif = "";
					String jsontoday = "";
					// If the entry can't be read, jsonactif can stay "", so the entry is skipped
					// rather than fired.
					try {
						JSONObject json = new JSONObject(reveil);

						// The stored "9" value is a time without seconds; ":00" is added so it
						// matches the "HH:mm:ss" pattern.
						jsondate = json.getString("9") + ":00";

						jsonactif = json.getString("0");
						jsontoday = json.getString(String
								.valueOf(dayofweek));

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Both the alarm's on flag and today's flag must be "1".
					if (jsonactif.equals("1") && jsontoday.equals("1")) {

						SimpleDateFormat dateformat = new SimpleDateFormat(
								"HH:mm:ss");
						// btn_play toggles playback, so the state check below stops a tick inside
						// the window from stopping a stream that is already playing. btn_play is
						// @UiThread, so from this timer thread it is posted to the main thread.
						try {
							Date current_date = dateformat.parse(currenthour);
							Date reveil_date = dateformat.parse(jsondate);

							// Positive when the tick comes after the alarm time and negative when
							// it comes before.
							long diffseconde = (current_date.getTime()
									- reveil_date.getTime()) / 1000;

							// refresh_delay is 30, so a tick fires the alarm when it lands from 15 s
							// before to 15 s after the alarm time, both included. Example: alarm
							// 07:30:00, tick at 07:29:50 gives diffseconde -10 and playback starts.
							// The window is 31 s wide, so ticks 30 s apart can't both miss it.
							if (diffseconde <= refresh_delay / 2
									&& diffseconde >= -refresh_delay / 2)
								if (Player.player.state() != PlayerState.EN_LECTURE)
									btn_play();

						} catch (ParseException e) {
							e.printStackTrace();
						}

					}

					// Moves to the next stored alarm, "reveil1" after "reveil0", and so on.
					reveil = prefs.getString("reveil" + String.valueOf(i), "");
					i = i + 1;

				}
			}
		}
	};

	protected void init() {
		// The base class uses currentItem as the selected tab index.
		currentItem = idonglet;
		pauseInCall = false;
		pochetteCourante = null;
		// An empty Song, so the first equals check in the title task has an object to compare
		// against.
		titre_courant = new Song();

		configGenerale = Configuration.getInstance(this).properties;
		background_color.setBackgroundColor(Color.parseColor(backgroundColor));

		bottom_color.setBackgroundColor(Color.parseColor(bottomColor));
		artiste.setTextColor(Color.parseColor(artistLabelColor));
		titre.setTextColor(Color.parseColor(titleLabelColor));
		btn_play.setBackgroundDrawable(Configuration.getInstance(this).images
				.get("play" + boutonPlay));
		btn_vide.setBackgroundDrawable(Configuration.getInstance(this).images
				.get("vide" + boutonPlay));

		// Only "NO" is tested, so any other value keeps the layout's own title background.
		if (fondTitrage.equals("NO")) {
			layout_titrage.setBackgroundDrawable(null);
		}
		if (pochette.equals("NO")) {
			pochettecontainer.setVisibility(View.INVISIBLE);
		} else {
			// Shows the default cover at once, before the title task finds a real one.
			pochetteCourante = (pochettedefaut != null) ? Configuration
					.getInstance(this).images.get(pochettedefaut) : getResources()
					.getDrawable(R.drawable.default_cover);
			changePochetteCourante();
		}

		if (backgroundiphone5appfield != null
				&& backgroundiphone5appfield.length() > 0) {
			background_image.setBackgroundDrawable(Configuration.getInstance(
					this).images.get(backgroundiphone5appfield));
		}
		// The theme image is applied only when no background is set at this point. That happens
		// when the layout gives none and the first key was empty or found no image.
		if (background_image.getBackground() == null) {
			background_image.setBackgroundDrawable(Configuration.getInstance(
					this).images.get(theme));
		}

		// Bouton Numéro de téléphone
		if (callOption.equals("NO")) {
			btn_appeler.setVisibility(View.INVISIBLE);
			btn_appeler_mini.setVisibility(View.INVISIBLE);
		}
		// Bouton Numéro SMS
		if (smsOption.equals("NO")) {
			btn_envoyer_sms.setVisibility(View.INVISIBLE);
			btn_envoyer_sms_mini.setVisibility(View.INVISIBLE);
		}
		// Bouton EMAIL
		if (emailOption.equals("NO")) {
			btn_envoyer_email.setVisibility(View.INVISIBLE);
			btn_envoyer_email_mini.setVisibility(View.INVISIBLE);
		}
		// Réseaux sociaux
		if (partage.equals("NO")) {
			btn_partager.setVisibility(View.INVISIBLE);
		}
		// Marque Blanche
		if (configGenerale.get("marqueBlancheOption").equals("YES")) {

			btn_zenrano_infos.setVisibility(View.INVISIBLE);
		}
		if (achatOption.equals("NO")) {
			btn_achat.setVisibility(View.INVISIBLE);
		} else {
			// The button starts disabled and dimmed to alpha 120 out of 255 until the title task
			// finds a link.
			btn_achat.setEnabled(false);
			btn_achat.getDrawable().setAlpha(120);
			btn_achat.refreshDrawableState();
		}

		// The casts require the volume bar's progress drawable to be a LayerDrawable with a
		// ClipDrawable layer whose id is R.id.progress; otherwise init throws.
		ClipDrawable progressClip = (ClipDrawable) ((LayerDrawable) volume
				.getProgressDrawable()).findDrawableByLayerId(R.id.progress);
		progressClip.setColorFilter(Color.parseColor(sliderColor), PorterDuff.Mode.LIGHTEN);

		// The seek bar uses the music stream's own volume range, so progress values map directly
		// to volume steps. The progress is set first: setMax reports it to the change callback,
		// which writes it to the music stream.
		volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

		// Black shows behind a cover that doesn't fill the view.
		pochetteview.setBackgroundColor(getResources()
				.getColor(R.color.noir));

		// The API client id is a fixed package prefix followed by the configured bundle id.
		apiRK = new API("com.zenrano."
				+ configGenerale.get("bundleId"),
				String.valueOf(configGenerale.get("idapplications")));
		// The first entry of fluxs is the starting stream, so the list must not be empty. Its id
		// is a Double; for example 3.0 is stored in the preferences as 3.
		urlFlux = fluxs.get(0).get("urlFlux").toString();
		flux_courant_id = (Double)fluxs.get(0).get("id");
		// Each init resets the stored current stream to the first one, so the drawer highlights
		// that stream.
		getSharedPreferences("flux_info", MODE_PRIVATE).edit()
				.putInt("id_flux", (int) flux_courant_id).commit();

		// initPlayer starts the title timer with no delay, so urlFlux and flux_courant_id have to
		// be set before this call.
		initPlayer();
		initTelephonyManager();
		// The state is checked now and again after one second, so a play started in between isn't
		// started a second time.
		if (autoPlay.equals("YES")) {

			if (Player.player.state() != PlayerState.EN_LECTURE) {
				// On attend 1s avant de commencer la lecture
				Handler handlerLecture = new Handler();
				handlerLecture.postDelayed(new Runnable() {

					public void run() {
						if (Player.player.state() != PlayerState.EN_LECTURE) {
							Player.player.play();
						}
					}
				}, 1000);
			}
		}// FIN AUTOPLAY

		if (logoappfield != null) {
			logo.setImageDrawable(Configuration.getInstance(this).images
					.get(logoappfield));
			logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		// With several streams, the contact bar variant that holds the stream menu button is
		// shown.
		if (fluxs.size() > 1) {
			layout_contact_noflux.setVisibility(View.INVISIBLE);
			layout_contact_flux.setVisibility(View.VISIBLE);
		}

		// fluxlogo is decided from the first stream only. It then controls whether drawer rows and
		// the header show logos or names for every stream.
		if (fluxs.get(0).get("logoappfield") == null) {
			fluxlogo = false;

			nomflux.setVisibility(View.VISIBLE);
			nomflux.setText(fluxs.get(0).get("nomFlux").toString());
			nomflux.setTextColor(Color.parseColor(nomColor));
			
			if (logoappfield == null) {
				logo.setVisibility(View.GONE);
				logo_layout.setVisibility(View.GONE);
				// Padding in pixels, so the stream name doesn't touch the edges once the logo area
				// is gone.
				nomflux.setPadding(15, 15, 15, 15);
			}

		}else {
			logo.setImageDrawable(Configuration.getInstance(this).images
					.get(fluxs.get(0).get("logoappfield")));
			logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			logo.setPadding(0, 10, 0, 0);
			
		}
		// With a single stream the drawer panel is removed, and the adapter is built only when
		// there are two or more streams.
		if (fluxs.size() < 2) {
			
			drawer_layout.removeView(right_view);
		}else {
			flux_liste.setAdapter(new FluxItemAdapter(this,R.layout.flux_item,fluxs));
			
		}
		

		// Réveil
		timer_reveil = new Timer(true);
		// The first run is immediate, then one run every 30 000 ms, on a daemon thread.
		timer_reveil.scheduleAtFixedRate(timerTaskReveil, 0,
				refresh_delay * 1000);

		handler = new Handler();
		// Network watchdog on the main thread, reposting itself every 5 s until the screen is
		// destroyed. Losing the network while playing puts the player in error and shows the stop
		// icon. Any error state triggers a new play attempt through btn_play().
		Runnable task = new Runnable() {
			public void run() {
				if (!isNetworkAvailable()
						&& Player.player.state() == PlayerState.EN_LECTURE) {
					Player.player.enErreur();
					btn_play.setBackgroundDrawable(Configuration.getInstance(
							Lecture.this).images.get("stop" + boutonPlay));
				} else if (Player.player.state() == PlayerState.EN_ERREUR) {
					btn_play();
				}
				handler.postDelayed(this, time_to_wait);
			}
		};
		handler.removeCallbacks(task);
		// The first check runs as soon as the main thread is free.
		handler.post(task);
	}

	/**
	 * update only reports changes, but Player.player is static and may already be playing or
	 * loading from earlier. The switch below therefore copies its current state onto the buttons
	 * once.
	 */
	private void initPlayer() {
		Player.player.addObserver(this);
		flux_courant = new Flux(urlFlux);
		Player.player.setFlux(flux_courant);
		// A missing typeTitrage or "aucun" means the stream has no title data, so no title timer
		// is created.
		if (fluxs.get(0).get("typeTitrage") != null && !fluxs.get(0).get("typeTitrage").equals("aucun")) {
			timer = new Timer(true);
			// The first poll is immediate, then one poll every 12 000 ms.
			timer.scheduleAtFixedRate(timerTaskTitrage, 0, 12000);
		}
		switch (Player.player.state()) {
			case EN_LECTURE:
				loader.setVisibility(View.INVISIBLE);
				btn_vide.setVisibility(View.INVISIBLE);
				btn_play.setVisibility(View.VISIBLE);
				btn_play.setBackgroundDrawable(Configuration.getInstance(this).images
						.get("stop" + boutonPlay));
			break;
			case EN_ARRET:
				loader.setVisibility(View.INVISIBLE);
				btn_vide.setVisibility(View.INVISIBLE);
				btn_play.setVisibility(View.VISIBLE);
				btn_play.setBackgroundDrawable(Configuration.getInstance(this).images
						.get("play" + boutonPlay));
				break;
			case EN_ERREUR:
				loader.setVisibility(View.INVISIBLE);
				btn_vide.setVisibility(View.INVISIBLE);
				btn_play.setVisibility(View.VISIBLE);
				btn_play.setBackgroundDrawable(Configuration.getInstance(this).images
						.get("play" + boutonPlay));
				break;
			case CHARGEMENT:
				btn_play.setVisibility(View.INVISIBLE);
				loader.setVisibility(View.VISIBLE);
				btn_vide.setVisibility(View.VISIBLE);
				break;
		}
	}

	/******************************** Volume ********************************/
	@SeekBarProgressChange(R.id.volume)
	protected void onProgressChangeOnSeekBar(SeekBar seekBar, int progress) {

		// Skips the write when the value already matches the stream volume, such as the value init
		// set from it. Flag 0 changes the volume without showing the system volume panel.
		if (progress != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
	}
	/*************************************************************************/

	/**************************** Téléphone entrant ***************************/
	private void initTelephonyManager() {
		// Ringing and an active call both stop playback. Idle restarts it only when pauseInCall
		// shows this listener was the one that stopped it.
		telephonyManager.listen(phoneListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
					case TelephonyManager.CALL_STATE_OFFHOOK :
					case TelephonyManager.CALL_STATE_RINGING :
						if (Player.player.state() == PlayerState.EN_LECTURE) {
							Player.player.stop();
							// Stopping for a call also removes the now-playing notification; idle
							// rebuilds it if a title is known.
							notificationManager.cancel(NOTI_ID);
							pauseInCall = true;
						}
					break;

					case TelephonyManager.CALL_STATE_IDLE :
						if (pauseInCall) {
							Player.player.play();
							pauseInCall = false;
							if (!titre_courant.toString().equals("")) {
								CharSequence contentTitle = getString(R.string.NomApplication);
								CharSequence contentText = titre_courant.toString();
								// The extras of the current intent are copied, and CLEAR_TOP with
								// SINGLE_TOP sends a tap back to the existing screen with the same
								// settings.
								Intent notificationIntent = new Intent(
										Lecture.this, Lecture_.class).putExtras(getIntent())
										.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								PendingIntent contentIntent = PendingIntent
										.getActivity(Lecture.this, 0,
												notificationIntent, 0);
								notification = new Notification(
										R.drawable.icon_notification, contentText,
										System.currentTimeMillis());
								setLatestEventInfo(notification,
										getApplicationContext(), contentTitle,
										contentText, contentIntent);

								// Cancelling before notifying replaces any older notification with
								// the same id.
								notificationManager.cancel(NOTI_ID);
								notificationManager.notify(NOTI_ID, notification);
							}
						}
					break;
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}
	/*************************************************************************/

	@Override
	public void update(Observable obs, Object obj) {
		// Player notifies with its new PlayerState, so any other argument would fail this cast.
		switch ((PlayerState) obj) {
			case EN_LECTURE :
				loader.setVisibility(View.INVISIBLE);
				btn_vide.setVisibility(View.INVISIBLE);
				btn_play.setVisibility(View.VISIBLE);
				btn_play.setBackgroundDrawable(Configuration.getInstance(this).images
						.get("stop" + boutonPlay));
	
				// The now-playing notification is posted only when a title is known; the title
				// task adds it later through changeTitreCourant.
				if (titre_courant != null && !titre_courant.toString().equals("")) {
					CharSequence contentTitle = getString(R.string.NomApplication);
					CharSequence contentText = titre_courant.toString();
					Intent notificationIntent = new Intent(Lecture.this,
							Lecture_.class).putExtras(getIntent())
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent contentIntent = PendingIntent.getActivity(
							Lecture.this, 0, notificationIntent, 0);
					notification = new Notification(R.drawable.icon_notification,
							contentText, System.currentTimeMillis());
					setLatestEventInfo(notification, getApplicationContext(),
							contentTitle, contentText, contentIntent);
					notificationManager.cancel(NOTI_ID);
					notificationManager.notify(NOTI_ID, notification);
				}
				break;
	
			case EN_ARRET :
				loader.setVisibility(View.INVISIBLE);
				btn_vide.setVisibility(View.INVISIBLE);
				btn_play.setVisibility(View.VISIBLE);
				btn_play.setBackgroundDrawable(Configuration.getInstance(this).images
						.get("play" + boutonPlay));
				notificationManager.cancel(NOTI_ID);
				break;
	
			case EN_ERREUR :
				loader.setVisibility(View.INVISIBLE);
				btn_vide.setVisibility(View.INVISIBLE);
				btn_play.setVisibility(View.VISIBLE);
				// A failed play shows a short message and goes back to the play icon. The watchdog
				// in init then calls btn_play again within 5 s.
				Toast.makeText(this, getString(R.string.unable_play),
						Toast.LENGTH_SHORT).show();
	
				notificationManager.cancel(NOTI_ID);
				btn_play.setBackgroundDrawable(Configuration.getInstance(this).images
						.get("play" + boutonPlay));
				break;
	
			// btn_vide stays visible under the loader during loading, and its click cancels the
			// attempt.
			case CHARGEMENT :
				btn_play.setVisibility(View.INVISIBLE);
				btn_vide.setVisibility(View.VISIBLE);
				loader.setVisibility(View.VISIBLE);
				break;
		}
	}

	@UiThread
	protected void disableBtnAchat() {

		btn_achat.setEnabled(false);
		btn_achat.getDrawable().setAlpha(120);
	}

	@UiThread
	protected void enableBtnAchat() {

		btn_achat.setEnabled(true);
		btn_achat.getDrawable().setAlpha(255);
	}

	@UiThread
	protected void disableBtnPartage() {
		btn_partager.setEnabled(false);
		btn_partager.getDrawable().setAlpha(120);
	}

	/**
	 * REUSE runs the body directly when the caller is already on the UI thread, as
	 * changeTitreCourant is.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void enableBtnPartage() {
		btn_partager.setEnabled(true);
		btn_partager.getDrawable().setAlpha(255);
	}


	@UiThread
	protected void changePochetteCourante() {
		// A null drawable leaves the previous cover in place.
		if (pochetteCourante != null)
			pochetteview.setImageDrawable(pochetteCourante);
	}

	@UiThread
	protected void setPochetteDefaut() {
		// Used when the title poll finds nothing or a cover can't be loaded.
		pochetteCourante = (pochettedefaut != null) ? Configuration
				.getInstance(this).images.get(pochettedefaut) : getResources()
				.getDrawable(R.drawable.default_cover);
		changePochetteCourante();
	}

	@UiThread
	protected void changeTitreCourant() {

		// An empty string passes the checks below and clears a label, while null or the text
		// "null" leaves the old text in place.
		if (titre_courant != null) {
			enableBtnPartage();

			if (titre_courant.artiste != null && !"null".equals(titre_courant.artiste))
				artiste.setText(titre_courant.artiste);
			
			if (titre_courant.titre != null && !"null".equals(titre_courant.titre))
				titre.setText(titre_courant.titre);

		} else {
			disableBtnPartage();
		}

		// Mise à jour de la notification de la barre d'état
		if (Player.player.state() == PlayerState.EN_LECTURE) {
			if (titre_courant != null && titre_courant.titre != null
					&& !"null".equals(titre_courant.titre)
					&& !"null".equals(titre_courant.artiste)) {
				CharSequence contentTitle = getString(R.string.NomApplication);
				CharSequence contentText = titre_courant.toString();
				Intent notificationIntent = new Intent(Lecture.this,
						Lecture_.class).putExtras(getIntent())
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(
						Lecture.this, 0, notificationIntent, 0);
				notification = new Notification(R.drawable.icon_notification,
						contentText, System.currentTimeMillis());
				setLatestEventInfo(notification, getApplicationContext(),
						contentTitle, contentText, contentIntent);
				notificationManager.cancel(NOTI_ID);
				notificationManager.notify(NOTI_ID, notification);
			}
		}

	}

	/************************************** CLICK **************************************/
	@Click
	@UiThread
	protected void btn_play() {
		// Every state other than playing, including loading and error, leads to play(). The alarm
		// task and the network watchdog call this method too.
		if (Player.player.state() == PlayerState.EN_LECTURE) {
			Player.player.stop();
			notificationManager.cancel(NOTI_ID);
		} else {
			Player.player.play();
		}
	}

	@Click
	@UiThread
	protected void btn_vide() {
		// Only a stream that is still loading is stopped here; otherwise the click does nothing.
		if (Player.player.state() == PlayerState.CHARGEMENT) {
			Player.player.stop();
		}
	}

	@Click
	protected void btn_zenrano_infos() {
		startActivity(new Intent(this, ZenranoInformationsActivity_.class));

		// Opens the information screen and posts a separate notification under id 0, with
		// vibration and the default sound. Tapping it opens the splash screen, and it closes
		// itself once tapped.
		NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(
				R.drawable.icon_notification, (CharSequence) configGenerale
						.get("NomRadio"), System.currentTimeMillis() + 100);

		notification.defaults |= Notification.DEFAULT_VIBRATE;

		Intent notificationIntent = new Intent(getApplicationContext(),
				SplashScreenActivity_.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);

		// Sound
		notification.sound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		setLatestEventInfo(notification, getApplicationContext(),
				(CharSequence) configGenerale.get("NomRadio"),
				"Ecoutez le dernier titre de Marlo", intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(0, notification);
	}

	/**
	 * The outer loop follows the order of twitterApps, so the first known client in that list
	 * wins, whatever order the query returns. Returns null when none is installed.
	 */
	public Intent findTwitterClient() {
		final String[] twitterApps = {"com.twitter.android", //Twitter
				"com.twidroid",                              //twidroid
				"com.handmark.tweetcaster",                  //Tweecaster
				"com.thedeck.android"};                      //TweetDeck
		Intent tweetIntent = new Intent();
		tweetIntent.setType("text/plain");
		final PackageManager packageManager = getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
		
		for (int i = 0; i < twitterApps.length; i++) {
			for (ResolveInfo resolveInfo : list) {
				String p = resolveInfo.activityInfo.packageName;
				if (p != null && p.startsWith(twitterApps[i])) {
					tweetIntent.setPackage(p);
					return tweetIntent;
				}
			}
		}
		return null;
	}

	@Click
	protected void btn_partager() {
		// Dialog item indices follow this array: 0 for Facebook, 1 for Twitter, 2 for email.
		final CharSequence[] items = {
			"Facebook", "Twitter", "Email"
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.share_with));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					case 0 : // Facebook
						shareOnFacebook();
						break;
					case 1 : // Twitter
						shareOnTwitter();
						break;
					case 2 : // Mail
						shareOnMail();
						break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void shareOnFacebook() {
		if (titre_courant != null) {
			String nomRadio = (String) configGenerale.get("NomRadio");
			String urlSiteRadio = (String) configGenerale.get("urlSiteRadio");
			Bundle params = new Bundle();
			params.putString("name", nomRadio);
			params.putString("caption", titre_courant.toString());
			params.putString("description", String.format(getString(R.string.listening), titre_courant.toString(), nomRadio));
			// The link is added only when urlSiteRadio is a valid URL, and the picture only when
			// the song carries a cover URL.
			if (urlSiteRadio != null && URLUtil.isValidUrl(urlSiteRadio)) {
				params.putString("link", urlSiteRadio);
			}
			if (titre_courant.pochette != null)
				params.putString("picture", titre_courant.pochette);

			super.shareBundleOnFacebook(params);
		}
	}

	private void shareOnMail() {

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		String nomRadio = (String) configGenerale.get("NomRadio");
		// The subject and body are formatted with the radio name and the song text, and
		// Html.fromHtml turns the body into styled text.
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(getString(R.string.on_android_app), nomRadio, titre_courant.toString()));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(
				"<p>" + getString(R.string.hello) + ",</p><p>" +
				String.format(getString(R.string.listening), titre_courant.toString(), nomRadio) + "</p>"));
		startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
	}

	private void shareOnTwitter() {
		Intent sharingIntent = findTwitterClient();
		// Without a known Twitter client, the choice does nothing.
		if (sharingIntent != null) {
			sharingIntent.setType("text/plain");
			String nomRadio = (String) configGenerale.get("NomRadio");
			String shareBody = String.format(getString(R.string.listening), titre_courant.toString(), nomRadio);
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			startActivity(sharingIntent);
		}
	}

	@Click({
			R.id.btn_envoyer_sms, R.id.btn_envoyer_sms_mini
	})
	protected void sendSMS() {
		// Opens a messaging app with the number filled in; nothing is sent without the user.
		final Uri smsUri = Uri.parse("smsto:" + smsNumber);
		final Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
		startActivity(intent);
	}

	@Click({
			R.id.btn_envoyer_email, R.id.btn_envoyer_email_mini
	})
	protected void sendMail() {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
			emailAddress
		});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		startActivity(Intent.createChooser(emailIntent,
				getString(R.string.send_mail)));
	}

	@Click({
			R.id.btn_appeler, R.id.btn_appeler_mini
	})
	protected void sendCall() {
		// ACTION_DIAL only opens the dialer, so no call is placed without the user.
		final Uri callUri = Uri.parse("tel:" + phoneNumber);
		final Intent intent = new Intent(Intent.ACTION_DIAL, callUri);

		startActivity(intent);
	}

	@Click
	protected void btn_achat() {
		// The link comes from the title task. "&at=" assumes the link already contains a query
		// string.
		if (titre_courant.lien_achat != null) {
			String url = titre_courant.lien_achat + "&at=" + itunesId;
			Uri uriUrl = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(i);
		}
	}
	/**********************************************************************************/

	@Override
	public void onStart() {
		super.onStart();
		// Flurry
		if (configGenerale.get("statsOption").equals("YES")
				&& configGenerale.get("statsProvider").equals("flurry")) {

			// A session starts only when stats are on and the provider is Flurry. onStop checks
			// the same two keys, so every start is paired with an end.
			FlurryAgent.onStartSession(this,
					(String) configGenerale.get("flurryApiKey"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Flurry
		if (configGenerale.get("statsOption").equals("YES")
				&& configGenerale.get("statsProvider").equals("flurry")) {
			FlurryAgent.onEndSession(this);
		}
	}

	@Override
	public void onBackPressed() {

		// setCancelable(false) closes the dialog only through its buttons, and Cancel just closes
		// it.
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.leave_app))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.leave),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								quitter();
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.show();
	}

	/**
	 * Quitte l'application
	 */
	private void quitter() {

		// The notification is cleared and the player released before System.exit ends the process,
		// which also stops the timers and the stream.
		notificationManager.cancel(NOTI_ID);
		Player.player.release();
		if (timer != null)
			timer.purge();
		finish();
		System.exit(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player, the calls, the timers and the network check outlive the screen: it leaves them.
		Player.player.deleteObserver(this);
		// Stops call-state events for this screen; pauseInCall can then no longer resume playback.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		handler.removeCallbacksAndMessages(null);
		if (timer != null)
			timer.cancel();
		timer_reveil.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * True only when there is an active network and it reports itself connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Builds one drawer row per stream. A click on a row switches playback to that stream and
	 * moves the highlight.
	 */
	private class FluxItemAdapter extends ArrayAdapter<Map<String, Object>> implements View.OnClickListener {

		private final int textViewLayoutId;
		private final List<Map<String, Object>> listeFlux;
		
		public FluxItemAdapter(Context context, int resource, List<Map<String, Object>> objects) {
			super(context, resource, objects);
			this.textViewLayoutId = resource;
			this.listeFlux = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			
			SharedPreferences flux_settings = getSharedPreferences("flux_info",
					MODE_PRIVATE);

			// Read for each row, so the highlight follows the id last committed to "flux_info".
			// The first stream's id is the default.
			currentFlux = flux_settings.getInt("id_flux",  ((Double) fluxs.get(0).get("id")).intValue());
			
			final ViewHolderFlux holder;

			// Recycled rows reuse their holder from the tag instead of looking up the views again.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(textViewLayoutId, null);

				 holder = new ViewHolderFlux();

				 holder.titreflux = (TextView) convertView.findViewById(R.id.titreflux);
				 holder.logoflux = (ImageView) convertView.findViewById(R.id.logoflux);
				 holder.flux_separator = convertView.findViewById(R.id.flux_separator);
				 holder.content_flux_cell = (LinearLayout) convertView.findViewById(R.id.content_flux_cell);
				 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderFlux) convertView.getTag();
			}

			// The row itself handles clicks, and onClick reads the row's data back from the holder
			// in its tag.
			convertView.setOnClickListener(this);

			Map<String, Object> item = listeFlux.get(position);
			String titre = (String) item.get("nomFlux");
			holder.urlFlux = (String) item.get("urlFlux");
			// Stored as text from the Double, for example "3.0", and parsed back with
			// Double.parseDouble in onClick.
			holder.idFlux = ((Double) item.get("id")).toString();
			
			holder.titreflux.setTextColor(Color.parseColor(menuColor));
			int separatorcol = Color.parseColor(menuColor);
			// The separator uses menuColor at 30 % of its alpha. For example, alpha 255 gives
			// round(76.5) = 77.
			holder.flux_separator.setBackgroundColor(Color.argb(Math.round(Color.alpha(separatorcol)*.3f),
					   Color.red(separatorcol), 
					   Color.green(separatorcol),
					   Color.blue(separatorcol)));
			
			// The position lets onClick find the stream's logo in fluxs.
			holder.position = position;
			
			//On affiche logos ou juste noms
			if (fluxlogo)
				holder.logoflux.setImageDrawable(Configuration.getInstance(Lecture.this).images
						.get(fluxs.get(position).get("logoappfield")));
			else
				holder.titreflux.setText(titre);

			// Définition de la cellule courante :
			if (currentFlux == ((Double) item.get("id")).intValue()) {
				// The current stream's row gets a light black tint of alpha 20 out of 255; the
				// other rows are transparent.
				holder.content_flux_cell.setBackgroundColor(Color.argb(20, 0, 0, 0));
			} else {
				holder.content_flux_cell.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}
		
		/***
		 * Clic dans le menu pour choisir un autre flux
		 */
		@Override
		public void onClick(View view) {
			// The steps run in this order: a playing stream is stopped before the new one is set
			// and played. The id is then committed and flux_courant_id updated before the title
			// thread starts, because that thread reads it.
			final int position = ((ViewHolderFlux) view.getTag()).position;
			String url = ((ViewHolderFlux) view.getTag()).urlFlux;

			Lecture.this.flux_courant = new Flux(url);
			
			if (Player.player.state() == PlayerState.EN_LECTURE)
				Player.player.stop();

			Player.player.setFlux(flux_courant);
			Player.player.play();

			drawer_layout.closeDrawer(right_view);

			if (fluxlogo)
				logo.setImageDrawable(Configuration.getInstance(Lecture.this).images
					.get(fluxs.get(position).get("logoappfield")));
			else
				nomflux.setText(((ViewHolderFlux) view.getTag()).titreflux.getText());
			
			// On enregistre les préférence pour la liste des flux
			SharedPreferences flux_settings = getSharedPreferences("flux_info",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = flux_settings.edit();
			editor.putInt("id_flux", (int)Double.parseDouble(((ViewHolderFlux) view.getTag()).idFlux));
			editor.commit();
			flux_courant_id = Double.parseDouble(((ViewHolderFlux) view.getTag()).idFlux);
			
			// Runs the title task at once, away from the UI thread, so the new stream's title shows
			// without waiting up to 12 s for the timer.
			new Thread(timerTaskTitrage).start();
			
			// Redraws the rows, which read the id committed above, so the highlight moves to the
			// chosen stream.
			this.notifyDataSetChanged();
		}
		
		/*
		 * Surcharge - Implémenté ici
		 */
		@Override
		public int getCount() {
			return listeFlux.size();
		}

		/*
		 * Surcharge - Implémenté ici
		 */
		@Override
		public Map<String, Object> getItem(int position) {
			return listeFlux.get(position);
		}

		/*
		 * Surcharge - Implémenté ici
		 */
		@Override
		public long getItemId(int position) {
			// A row's id is its position in the list.
			return position;
		}
	}
	
	/**
	 * Cached per row through the view tag, holding the row's views and the stream data onClick
	 * needs.
	 */
	static class ViewHolderFlux {
		String urlFlux;
		String idFlux;
		TextView titreflux;
		ImageView logoflux;
		View flux_separator;
		LinearLayout content_flux_cell;
		int position;

	}
	
}
