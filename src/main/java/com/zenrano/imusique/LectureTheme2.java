/*
 * Runs the second-theme player screen for a radio app: init styles the views from the intent
 * extras and the shared configuration, builds the optional contact, buy and share buttons, and
 * hands the first stream to Player.player. It also starts the alarm timer, a 5-second network
 * check and, when the first stream has a title type, the title timer. The player reports state
 * changes through update, which swaps the play icon, loader and ongoing notification.
 * timerTaskTitrage asks the API for the current song and downloads its cover as a small bitmap
 * plus a half-size background bitmap; makeCover blurs the background on a worker thread and passes
 * both to setCover on the UI thread. pochetteCourante, bgCourant, titre_courant and
 * flux_courant_id are shared by the UI thread, the timer threads and the threads started by
 * btn_play and the stream list, whose adapter also persists the chosen stream id under flux_info.
 */
package com.zenrano.imusique;

import android.annotation.SuppressLint;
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidAnnotations generates LectureTheme2_ from this class to inject the extras, views and
 * services below, which is why the notification intents target LectureTheme2_ rather than this
 * class.
 */
@EActivity(R.layout.activity_lecture_theme2)
public class LectureTheme2 extends BaseActivity implements Observer {
	
	// extras
	@Extra protected int idonglet;
	/**
	 * init calls equals on autoPlay, fondTitrage, showBlurredCover, partage and the option extras,
	 * so each must be present or init throws NullPointerException; the colour extras must be
	 * strings that Color.parseColor accepts.
	 */
	@Extra protected String nomRadio;
	@Extra protected String autoPlay;
	@Extra protected String theme;
	@Extra protected String pochettedefaut;
	@Extra protected String backgroundappfield;
	@Extra protected String backgroundiphone5appfield;
	@Extra protected String showBlurredCover;
	@Extra protected String boutonPlay;
	@Extra protected String boutonPlayTheme2;
	@Extra protected String pochette;
	@Extra protected String backgroundColor;
	@Extra protected String fondTitrage;
	@Extra protected String titleLabelColor;
	@Extra protected String artistLabelColor;
	@Extra protected String bottomColor;
	@Extra protected String nomColor;
	@Extra protected String sliderColor;
	@Extra protected String smsOption;
	@Extra protected String smsNumber;
	@Extra protected String phoneNumber;
	@Extra protected String callOption;
	@Extra protected String emailOption;
	@Extra protected String emailAddress;
	@Extra protected String partage;
	@Extra protected String achatOption;
	@Extra protected String itunesId;
	@Extra protected String marqueBlancheOption;
	
	// views
	@ViewById protected TextView titre;
	@ViewById protected TextView artiste;
	@ViewById protected View separator1;
	@ViewById protected LinearLayout flux_t2_logo;
	@ViewById protected LinearLayout flux_t2_nologo;
	@ViewById protected RelativeLayout layout_titrage;
	@ViewById protected LinearLayout layout_titre_en_cours;
	@ViewById protected LinearLayout background_color;
	@ViewById protected RelativeLayout background_image;
	@ViewById protected SeekBar volume;
	@ViewById protected RelativeLayout pochette_layout;
	@ViewById protected RoundedImageView pochetteview;
	@ViewById protected View chargement_cover;
	@ViewById protected ProgressBar loader;
	@ViewById protected LinearLayout btn_actions;
	@ViewById protected ImageButton btn_play;
	@ViewById ImageView btn_flux;
	/**
	 * Not injected: init inflates each of these only when its option is "YES", so they stay null
	 * otherwise, and the enable and disable helpers check for null for that reason.
	 */
	protected ImageButton btn_achat;
	protected ImageButton btn_partager;
	protected ImageButton btn_contact;
	@ViewById protected ImageButton btn_zenrano_infos;
	@ViewById static ImageView logo;
	@ViewById protected static TextView nomflux;
	
	// system services
	@SystemService
	protected TelephonyManager telephonyManager;
	@SystemService
	protected NotificationManager notificationManager;
	@SystemService
	protected AudioManager audioManager;
		
	// variables
	private double flux_courant_id;
	/**
	 * Every notification uses this single id, so cancel followed by notify replaces the one
	 * ongoing entry instead of stacking new ones.
	 */
	private final int NOTI_ID = 1;
	private final int ID_BTN_CONTACT = 126179455;
	private final int ID_BTN_PARTAGE = 9897295;
	private final int ID_BTN_ACHAT = 8405855;
	/**
	 * Decode divisor for background bitmaps: 2 keeps every second pixel in each direction, so a
	 * 600×600 cover gives a 300×300 background with a quarter of the pixels.
	 */
	protected int sampleSize = 2;
	/**
	 * Set only when a call stops playback, so hanging up resumes playback only if the call caused
	 * the stop.
	 */
	private boolean pauseInCall;
	private PhoneStateListener phoneListener;
	private Handler handler;
	private Timer timer;
	private Timer timer_reveil;
	/**
	 * Written by the title thread and read by makeCover on a worker thread; makeCover needs both
	 * to hold BitmapDrawables, and it returns early while pochetteCourante is null.
	 */
	private Drawable pochetteCourante;
	private Drawable bgCourant;
	private Map<String, Object> configGenerale;
	/**
	 * Starts as an empty Song and is replaced, not mutated, by the title task, apart from
	 * lien_achat, which that task sets after fetching the buy link.
	 */
	private Song titre_courant;
	private API apiRK;
	private Notification notification;
	private String urlFlux;

	@Override
	protected void init() {
		pauseInCall = false;
		pochetteCourante = null;
		bgCourant = null;
		titre_courant = new Song();
		currentItem = idonglet;
		
		// Later steps read bundleId, idapplications, NomRadio, urlSiteRadio, statsOption,
		// statsProvider and flurryApiKey from this map.
		configGenerale = Configuration.getInstance(this).properties;
		
		// tagColors
		artiste.setTextColor(Color.parseColor(artistLabelColor));
		titre.setTextColor(Color.parseColor(titleLabelColor));
		
		// police du titre
		Typeface font = Typeface.createFromAsset(getAssets(), "Lato-Lig.ttf");  
		titre.setTypeface(font);
		
		// redefinit l'image du bouton play
		btn_play.setBackgroundDrawable(Configuration.getInstance(this).images.get("play"+boutonPlayTheme2+"_theme2"));
		
		// si le titrage n'a pas de fond
		if (fondTitrage.equals("NO")) {
			layout_titrage.setBackgroundDrawable(null);
		}
		
		// background
		pochetteCourante = pochettedefaut != null ? Configuration.getInstance(this).images.get(pochettedefaut) : getResources().getDrawable(R.drawable.default_cover);
		Bitmap bitmap = ((BitmapDrawable) pochetteCourante).getBitmap();
		
		// With "NO" the background is a flat colour, optionally covered by a configured image, and
		// only the sharp cover is shown; any other value shows a background made from the cover.
		if (showBlurredCover.equals("NO")) {
			// on affiche en fond la couleur choisie sur le panneau d'admin
			background_color.setBackgroundColor(Color.parseColor(backgroundColor));
			
			// si backgroundImage demandé, on remplace le background
			if (backgroundiphone5appfield != null && backgroundiphone5appfield.length() > 0) {
				background_image.setBackgroundDrawable(Configuration.getInstance(this).images.get(backgroundiphone5appfield));
			}
			
			// si l'image n'a pas été trouvé dans BackgroundIphone5 on ajout la classique
			if (background_image.getBackground() == null) {
				background_image.setBackgroundDrawable(Configuration.getInstance(this).images.get(theme));
			}
			
			setCover(bitmap, null);
		}
		else {
			// A sharp crop of the cover is shown at once; setPochetteDefaut(false) below then
			// rebuilds bgCourant and lets makeCover replace the crop with a blurred one from a
			// worker thread. If scaling or cropping throws, the screen simply waits for that
			// blurred version.
			Map<String, Integer> dimensions = Utils.getScreenSize(this);
			
			int width = dimensions.get("width");
			int height = dimensions.get("height");
			
			try {
				int side = Math.max(width, height);
				Bitmap resized = Bitmap.createScaledBitmap(bitmap, side, side, false);
				// The cover is first scaled to a square as large as the screen's longer side, then
				// a screen-sized piece is cut from its middle. For example, on a 1080×1920 screen
				// the square is 1920×1920, the offset is 960 − 540 = 420, and the strip is 1080
				// wide; on a 1920×1080 screen the strip is cut 420 from the top.
				Bitmap resizedBitmap = Bitmap.createBitmap(resized, side/2 - width/2, side/2 - height/2, width, height);
				resized.recycle();
				BitmapDrawable bd = new BitmapDrawable(resizedBitmap);
				setCover(bitmap, bd);
			}
			catch (Exception e) {
				
			}
			
			// moreBlured is false here, so makeCover applies only its two base blur passes on
			// first display.
			setPochetteDefaut(false);
		}
		
		// boutons contacts
		if (callOption.equals("YES") || smsOption.equals("YES") || emailOption.equals("YES")) {
			// Inflated with attachToRoot false so the image, id and listener can be set first; the
			// button joins btn_actions only at the explicit addView below.
			btn_contact = (ImageButton) LayoutInflater.from(this).inflate(R.layout.bouton_theme2, btn_actions, false);
			btn_contact.setImageResource(R.drawable.btn_envelope);
			btn_contact.setId(ID_BTN_CONTACT);
			
			btn_contact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Entries are added in a fixed order, but only for enabled options, so an
					// index does not identify an action: with calls off and SMS and email on,
					// index 0 is SMS. The click handler therefore compares labels, not indices.
					final List<CharSequence> items = new ArrayList<CharSequence>();
					
					if (callOption.equals("YES")) {
						items.add(getString(R.string.phone));
					}
					
					if (smsOption.equals("YES")) {
						items.add("SMS");
					}
					
					if (emailOption.equals("YES")) {
						items.add("Email");
					}
					
					final CharSequence[] liste = items.toArray(new String[items.size()]);
					
					// Création d'une boîte de dialogue avec AlertDialog.Builder
					final AlertDialog.Builder builder = new AlertDialog.Builder(LectureTheme2.this);
					builder.setTitle(getString(R.string.contact_by));
					builder.setItems(liste, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							CharSequence action = liste[item];
							
							if (action.equals(getString(R.string.phone))) {
								appeler();
							}
							else if (action.equals("SMS")) {
								envoyer_sms();
							}
							else if (action.equals("Email")) {
								envoyer_email();
							}
						}
					});
					AlertDialog alert = builder.create();

					alert.show();
				}
				
			});
			
			btn_actions.addView(btn_contact);
		}
		
		// bouton achat
		if (achatOption.equals("YES")) {
			btn_achat = (ImageButton) LayoutInflater.from(this).inflate(R.layout.bouton_theme2, btn_actions, false);
			btn_achat.setImageResource(R.drawable.btn_shopping_cart);
			btn_achat.setId(ID_BTN_ACHAT);
			
			btn_achat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Does nothing until the title task has stored a buy link; the store id is
					// appended as an "at" parameter after an ampersand, which forms a valid query
					// only if the link already has one.
					if (titre_courant.lien_achat != null) {
						String url = titre_courant.lien_achat + "&at=" + itunesId;
						Uri uriUrl = Uri.parse(url);
						Intent i = new Intent(Intent.ACTION_VIEW, uriUrl);
						startActivity(i);
					}
				}
				
			});
			
			// The button starts disabled and dimmed to alpha 120 of 255 until the title task finds
			// a buy link for the current song.
			btn_achat.setEnabled(false);
			btn_achat.getDrawable().setAlpha(120);
			btn_achat.refreshDrawableState();
			
			btn_actions.addView(btn_achat);
		}
		
		// bouton partage
		if (partage.equals("YES")) {
			btn_partager = (ImageButton) LayoutInflater.from(this).inflate(R.layout.bouton_theme2, btn_actions, false);
			btn_partager.setImageResource(R.drawable.btn_share);
			btn_partager.setId(ID_BTN_PARTAGE);
			
			btn_partager.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The labels are fixed, so the switch below can map index 0, 1 and 2 directly
					// to Facebook, Twitter and email.
					final CharSequence[] items = {"Facebook", "Twitter", "Email" };
					final AlertDialog.Builder builder = new AlertDialog.Builder(LectureTheme2.this);
					builder.setTitle(getString(R.string.share_with));
					builder.setItems(items, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) {

					        switch (item) {
							case 0:
								shareOnFacebook();
								break;
							case 1:
								shareOnTwitter();
								break;
							case 2:
								shareOnMail();
								break;
							default:
								break;
							}
					    }
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			
			btn_actions.addView(btn_partager);
		}
		
		// The separator is hidden only when all five flags equal "NO" exactly; any other value
		// keeps it visible.
		if (partage.equals("NO") && achatOption.equals("NO") && callOption.equals("NO") && smsOption.equals("NO") && emailOption.equals("NO")) {
			separator1.setVisibility(View.INVISIBLE);
		}

		// The bar keeps bottomColor's hue at half its alpha: "#CC102030" has alpha 204 and gives
		// 102, while an opaque colour such as "#102030" gives round(127.5) = 128.
		if (fondTitrage.equals("YES")) {			
			int bottomCol = Color.parseColor(bottomColor);
			layout_titre_en_cours.setBackgroundColor(Color.argb(Math.round(Color.alpha(bottomCol) * 0.5f), Color.red(bottomCol), Color.green(bottomCol), Color.blue(bottomCol)));
		}
		else {
			layout_titre_en_cours.setBackgroundColor(Color.TRANSPARENT);
		}

		// gestion du volume
		LayerDrawable volumeLayers = (LayerDrawable) volume.getProgressDrawable(); 
		ClipDrawable progressClip = (ClipDrawable) volumeLayers.findDrawableByLayerId(R.id.progress);
		progressClip.setColorFilter(Color.parseColor(sliderColor), PorterDuff.Mode.LIGHTEN);
		// The change callback below does not check fromUser, and setMax reports the progress to
		// it too, so the bar gets the music stream's own volume before its max, and opening the
		// screen leaves the volume as it is.
		volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		
		//==== init API ====
		apiRK = new API("com.zenrano." + configGenerale.get("bundleId"), String.valueOf(configGenerale.get("idapplications")));
		
		// The first entry of fluxs is the starting stream, so fluxs must not be empty; its id is
		// stored as a Double in the map, hence the cast.
		urlFlux = fluxs.get(0).get("urlFlux").toString();
		flux_courant_id = (Double) fluxs.get(0).get("id");
		
		// initPlayer must run after urlFlux and flux_courant_id are set, because it builds the
		// Flux from urlFlux and may start the title timer, which reads the id.
		initPlayer();
		initTelephonyManager();
		
		// autoPlay
		if (autoPlay.equals("YES") && Player.player.state() != PlayerState.EN_LECTURE) {
			Handler handlerLecture = new Handler();
			handlerLecture.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (Player.player.state() != PlayerState.EN_LECTURE) {
						Player.player.play();
					}
				}
				
			}, 1000);
		}
		
		// The app logo is set first; if the first stream has its own logo, the branch below
		// replaces it, and without one the stream name is shown instead.
		if (logoappfield != null) {
			logo.setImageDrawable(Configuration.getInstance(this).images.get(logoappfield));
			logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		
		// cacher le bouton flux si 0 ou 1 fluxs
		if (fluxs.size() < 2) {
			btn_flux.setVisibility(View.INVISIBLE);
		}
		
		// SharedPreferences
		SharedPreferences flux_settings = getSharedPreferences("flux_info", MODE_PRIVATE);
		SharedPreferences.Editor editor = flux_settings.edit();
		editor.putInt("id_flux", (int) flux_courant_id);
		editor.commit();
		
		// logoflux
		if (fluxs.get(0).get("logoappfield") == null) {
			fluxlogo = false;
			
			nomflux.setVisibility(View.VISIBLE);
			nomflux.setText(fluxs.get(0).get("nomFlux").toString()); //affiche le nom du premier flux dans la barre du haut
		}
		else {
			logo.setImageDrawable(Configuration.getInstance(this).images.get(fluxs.get(0).get("logoappfield")));
			logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		if (!fluxlogo) {
			flux_t2_nologo.setVisibility(View.VISIBLE);
			flux_t2_logo.setVisibility(View.GONE);
		}
		
		// timer réveil
        timer_reveil = new Timer(true);
        // A daemon timer runs the alarm check now and every 30 seconds on its own thread; the
        // check's window of ±15 seconds matches this period.
        timer_reveil.scheduleAtFixedRate(timerTaskReveil, 0, 30000);
        
        // charge la liste des items dans la listview
        if (fluxs.size() < 2) {
        	drawer_layout.removeView(right_view);
        }
        else {
        	flux_liste.setAdapter(new FluxItemAdapter(this, R.layout.flux_item, fluxs));
        }
        
        /*
         * déclaration du handler pour surveiller l'état de la connexion réseau
         */
        handler = new Handler();
        // If the network drops while playing, the player is put in error and the stop icon shown.
        // While the player is in error, each run calls btn_play, so playback is retried every 5
        // seconds, including from errors that have nothing to do with the network.
        Runnable task = new Runnable() {
			
			@Override
			public void run() {
				if ((!isNetworkAvailable()) && Player.player.state() == PlayerState.EN_LECTURE) {
					Player.player.enErreur();
			        btn_play.setBackgroundDrawable(Configuration.getInstance(LectureTheme2.this).images.get("stop"+boutonPlayTheme2+"_theme2"));
				}
				else if (Player.player.state() == PlayerState.EN_ERREUR) {
					btn_play();
				}
				
				// The check reschedules itself every 5 s until the screen is destroyed.
				handler.postDelayed(this, 5000);
			}
		};
		
		handler.removeCallbacks(task);
		handler.post(task);
	}
	
	/**
	 * Registers this screen as the player's observer and sets the stream; the switch repeats
	 * update's display for the state the player already has, so reopening the screen while playing
	 * shows the stop icon without waiting for a new event.
	 */
	private void initPlayer() {
		// observer
        Player.player.addObserver(this);
        
        // crée le flux courant
        flux_courant = new Flux(urlFlux);
        
        // set du flux au player
        Player.player.setFlux(flux_courant);
        
        //==== lancement des timer ====
        if (fluxs.get(0).get("typeTitrage") != null && !fluxs.get(0).get("typeTitrage").equals("aucun")) {
            timer = new Timer(true);
            // A TimerTask can be scheduled only once, so this must run only once per activity. If
            // typeTitrage is absent or "aucun" no timer exists, yet the task is still run on a
            // thread of its own from btn_play and from the stream list.
            timer.scheduleAtFixedRate(timerTaskTitrage, 0, 12000);
        }
        
        // chargement bouton play
        switch (Player.player.state()) {
	        case EN_LECTURE:
	        	loader.setVisibility(View.INVISIBLE);
	        	chargement_cover.setVisibility(View.INVISIBLE);
	        	btn_play.setVisibility(View.VISIBLE);
	        	btn_play.setBackgroundDrawable(Configuration.getInstance(this).images.get("stop"+boutonPlayTheme2+"_theme2"));
	        	break;
	        case EN_ARRET:
				loader.setVisibility(View.INVISIBLE);
				chargement_cover.setVisibility(View.INVISIBLE);
	        	btn_play.setVisibility(View.VISIBLE);
	        	btn_play.setBackgroundDrawable(Configuration.getInstance(this).images.get("play"+boutonPlayTheme2+"_theme2"));
	        	break;
	        case EN_ERREUR:
	        	loader.setVisibility(View.INVISIBLE);
	        	chargement_cover.setVisibility(View.INVISIBLE);
	        	btn_play.setVisibility(View.VISIBLE);
	        	btn_play.setBackgroundDrawable(Configuration.getInstance(this).images.get("play"+boutonPlayTheme2+"_theme2"));
	        	break;
	        case CHARGEMENT:
				btn_play.setVisibility(View.INVISIBLE);
				loader.setVisibility(View.VISIBLE);
				chargement_cover.setVisibility(View.VISIBLE);
	        	btn_play.setBackgroundDrawable(Configuration.getInstance(this).images.get("stop"+boutonPlayTheme2+"_theme2"));
	        	break;
	        default:
	            break;
	    }
	}
	/**
	 * Writes only when the value differs from the music stream's current volume; flag 0 asks the
	 * system not to show its own volume panel.
	 */
	@SeekBarProgressChange(R.id.volume)
	protected void onProgressChangeOnSeekBar(SeekBar seekBar, int progress, boolean fromUser) {
		if (progress != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
	}
	
	/*
	 * gérer les appels téléphoniques
	 * quand le téléphone sonne ou qu'on décroche, on arrête la lecture
	 * quand on raccroche, on relance la lecture
	 */
	private void initTelephonyManager() {
		// The listener is kept in phoneListener so onDestroy can unregister it with LISTEN_NONE.
		telephonyManager.listen(phoneListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
		        switch(state) {  
			        case TelephonyManager.CALL_STATE_IDLE:
			            // when idle, resume playback if it was stopped by a call
			            if (pauseInCall) {
			                Player.player.play();
			                pauseInCall = false;
			                
			                // The notification is rebuilt here because stopping for the call
			                // cancelled it, and only when a title is known.
			                if (!titre_courant.toString().equals("")) {
			                    CharSequence contentTitle = getString(R.string.NomApplication);
			                    CharSequence contentText = titre_courant.toString();
			                    
			                    Intent notificationIntent = new Intent(getBaseContext(), LectureTheme2_.class).putExtras(getIntent());
			                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP	);
			                    PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, 0);
			
			                    notification = new Notification(R.drawable.icon_notification, contentText, System.currentTimeMillis());
			                    setLatestEventInfo(notification, getBaseContext(), contentTitle, contentText, contentIntent);
			                    notificationManager.cancel(NOTI_ID);
			                    notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			
			                    notificationManager.notify(NOTI_ID, notification);
			                }
			            }
			            break;
			        // Ringing and off-hook share one branch: a ringing call stops playback and
			        // sets the flag, and answering it then finds the player already stopped and
			        // changes nothing.
			        case TelephonyManager.CALL_STATE_RINGING:
			        case TelephonyManager.CALL_STATE_OFFHOOK:
			            // during a call, stop playback and remember it
			            if (Player.player.state() == PlayerState.EN_LECTURE) {
			                Player.player.stop();
			                notificationManager.cancel(NOTI_ID);
			                pauseInCall = true;
			            }
			            break;
			        default:
			            break;
		        }
		    }
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/*
	 * la méthode update sert d'écouteur aux événements du player, le player notifie ses états en changeant de statut
	 */
	@Override
	public void update(Observable observable, Object data) {
		// The player must pass a PlayerState as the argument; anything else makes this cast throw
		// ClassCastException.
		PlayerState status = (PlayerState) data;
		
		switch (status) {
	        case EN_LECTURE:
	        	loader.setVisibility(View.INVISIBLE);
	        	chargement_cover.setVisibility(View.INVISIBLE);
	        	btn_play.setVisibility(View.VISIBLE);
	        	btn_play.setBackgroundDrawable(Configuration.getInstance(this).images.get("stop"+boutonPlayTheme2+"_theme2"));
	            
	            // The notification shows the song text and reopens this screen with the same
	            // extras; CLEAR_TOP with SINGLE_TOP brings back the existing instance instead of
	            // stacking a new one.
	            if (titre_courant != null && !titre_courant.toString().equals("")) {
	                CharSequence contentTitle = getString(R.string.NomApplication);
	                CharSequence contentText = titre_courant.toString();

	                Intent notificationIntent = new Intent(this, LectureTheme2_.class).putExtras(getIntent());
	                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP	);
	                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

	                notification = new Notification(R.drawable.icon_notification, contentText, System.currentTimeMillis());
	                setLatestEventInfo(notification, getApplicationContext(), contentTitle, contentText, contentIntent);
	                // Cancelled first so the same id is reposted with the ONGOING and NO_CLEAR
	                // flags, which keep the user from swiping it away while playing.
	                notificationManager.cancel(NOTI_ID);
	                notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

	                notificationManager.notify(NOTI_ID, notification);
	            }
	        	break;
	        case EN_ARRET:
				loader.setVisibility(View.INVISIBLE);
				chargement_cover.setVisibility(View.INVISIBLE);
	        	btn_play.setVisibility(View.VISIBLE);
	        	btn_play.setBackgroundDrawable(Configuration.getInstance(this).images.get("play"+boutonPlayTheme2+"_theme2"));
	        	notificationManager.cancel(NOTI_ID);
	        	break;
	        case EN_ERREUR:
	        	loader.setVisibility(View.INVISIBLE);
				chargement_cover.setVisibility(View.INVISIBLE);
	        	btn_play.setVisibility(View.VISIBLE);
	            Toast.makeText(this, getString(R.string.unable_play), Toast.LENGTH_SHORT).show();
	            notificationManager.cancel(NOTI_ID);
	            btn_play.setBackgroundDrawable(Configuration.getInstance(this).images.get("play"+boutonPlayTheme2+"_theme2"));
	            break;
	        // While loading, the play icon is cleared and the loader and cover overlay are shown;
	        // the next playing, stopped or error event restores the button.
	        case CHARGEMENT:
				chargement_cover.setVisibility(View.VISIBLE);
	            loader.setVisibility(View.VISIBLE);
	            btn_play.setBackgroundDrawable(null);
	            break;
	    }
	}
	
	/**
	 * These four helpers are called from the title thread, so the UiThread annotation moves the
	 * view changes to the main thread; alpha 120 out of 255 marks a disabled button.
	 */
	@UiThread
	protected void disableBtnAchat() {
		if (btn_achat != null) {
			btn_achat.setEnabled(false);
			btn_achat.getDrawable().setAlpha(120);
		}
	}
	
	@UiThread
	protected void enableBtnAchat() {
		if (btn_achat != null) {
			btn_achat.setEnabled(true);
			btn_achat.getDrawable().setAlpha(255);
		}
	}
	
	@UiThread
	protected void disableBtnPartage() {
		if (btn_partager != null) {
			btn_partager.setEnabled(false);
			btn_partager.getDrawable().setAlpha(120);
		}
	}
	
	/**
	 * REUSE runs the body directly when the caller is already on the UI thread, as
	 * changeTitreCourant is, instead of posting it for later.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void enableBtnPartage() {
		if (btn_partager != null) {
			btn_partager.setEnabled(true);
			btn_partager.getDrawable().setAlpha(255);
		}
	}
	
	/**
	 * Runs on a worker thread. It needs bgCourant to hold a BitmapDrawable, which is why
	 * setPochetteDefaut calls setBGDefault first and the title task sets bgCourant before calling
	 * this.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Background
	protected void makeCover(boolean moreBlured) {
		Drawable background = pochetteCourante;
		if (background == null) return;
		
		Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
		
		Bitmap bitmapbg = ((BitmapDrawable) bgCourant).getBitmap();
		
		if (showBlurredCover.equals("YES")) {
			Map<String, Integer> dimensions = Utils.getScreenSize(LectureTheme2.this);
			
			int width = dimensions.get("width");
			int height = dimensions.get("height");
			
			try {
				int side = Math.max(width, height);
				Bitmap resized = Bitmap.createScaledBitmap(bitmapbg, side, side, false);
				Bitmap resizedBitmap = Bitmap.createBitmap(resized, side/2 - width/2, side/2 - height/2, width, height);
				resized.recycle();

				Bitmap outBitmap = null;
				
				// Only on API levels above Jelly Bean does memory decide the number of passes;
				// older devices always get a single pass.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
					// Both values are whole megabytes, because the long division happens before
					// the conversion to double. For example, 96 MB allocated of 128 MB gives usage
					// 75: two passes, then with moreBlured and density up to 3, a third under 85
					// and a fourth under 80, but not a fifth, since 75 is not under 75. At 90 or
					// more outBitmap stays null.
					double alloc = Runtime.getRuntime().totalMemory() / 1048576;
					double avail = Runtime.getRuntime().maxMemory() / 1048576;
					
					double usage = alloc / avail * 100;
					
					float density = getResources().getDisplayMetrics().density;
					
					// plus de passes de flou tant qu'il reste de la mémoire
					if (usage < 90d) {
						outBitmap = Blur.fastblur(LectureTheme2.this, resizedBitmap, 25);
						outBitmap = Blur.fastblur(LectureTheme2.this, outBitmap, 25);
					
						if (moreBlured && density <= 3f && usage < 85d) {
							outBitmap = Blur.fastblur(LectureTheme2.this, outBitmap, 25);
							
							if (usage < 80d) {
								outBitmap = Blur.fastblur(LectureTheme2.this, outBitmap, 25);
								
								if (usage < 75d) {
									outBitmap = Blur.fastblur(LectureTheme2.this, outBitmap, 25);
									
									if (usage < 70d) {
										outBitmap = Blur.fastblur(LectureTheme2.this, outBitmap, 25);
									}
								}
							}
						}
					}
				}
				else {
					outBitmap = Blur.fastblur(LectureTheme2.this, resizedBitmap, 25);
				}
				
				BitmapDrawable bd = new BitmapDrawable(outBitmap);
				setCover(bitmap, bd);
			}
			catch (Exception e) {
				setPochetteDefaut(true);
			}
		}
		else {
			// Without the blurred background only the cover image needs updating.
			setCover(bitmap, null);
		}
	}

	@UiThread
	@Click
	protected void btn_play() {
		if (Player.player.state() == PlayerState.EN_LECTURE) {
			Player.player.stop();
			notificationManager.cancel(NOTI_ID);
		}
		else if (Player.player.state() == PlayerState.CHARGEMENT) {
			Player.player.stop();
		}
		else {
			Player.player.play();
			
			// This fetches the title and cover right away on a thread of its own instead of waiting
			// up to 12 s for the timer.
			new Thread(timerTaskTitrage).start();
		}
	}
	
	@Click
	protected void btn_zenrano_infos() {
		startActivity(new Intent(this, ZenranoInformationsActivity_.class));
	}
	
	/**
	 * The blurred drawable is applied only in blurred mode, so in flat-colour mode the configured
	 * background is never replaced.
	 */
	@UiThread
	protected void setCover(Bitmap bitmapCover, BitmapDrawable bluredCover) {		
		pochetteview.setImageBitmap(bitmapCover);
		if (showBlurredCover.equals("YES")) {
			background_image.setBackgroundDrawable(bluredCover);
		}
	}

	/**
	 * Resets to the configured default cover, or the built-in one, then rebuilds bgCourant from it
	 * before makeCover reads it.
	 */
	protected void setPochetteDefaut(boolean moreBlured) {
		pochetteCourante = pochettedefaut != null ? Configuration.getInstance(this).images.get(pochettedefaut) : getResources().getDrawable(R.drawable.default_cover);
		
		setBGDefault();
		
		makeCover(moreBlured);
	}
	
	/**
	 * The cover is compressed to JPEG at quality 100 and decoded again so that BitmapFactory can
	 * apply inSampleSize, which only works while decoding; with sampleSize 2 a 600×600 cover gives
	 * a 300×300 background.
	 */
	protected void setBGDefault() {
		// crée le bitmap bgdefault
		Bitmap bitmapBG = ((BitmapDrawable) pochetteCourante).getBitmap();
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmapBG.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		
		byte[] bytetab = stream.toByteArray();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytetab, 0, bytetab.length, options);
		
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		
		Bitmap bitbg = BitmapFactory.decodeByteArray(bytetab, 0, bytetab.length, options);
		
		bgCourant = new BitmapDrawable(getResources(), bitbg);
	}
	
	@UiThread
	protected void changeTitreCourant() {
		if (titre_courant != null) {
			enableBtnPartage();
			
			if (titre_courant.artiste != null && !"null".equals(titre_courant.artiste)) {
				artiste.setText(titre_courant.artiste);
			}
			if (titre_courant.titre != null) {
				titre.setText(titre_courant.titre);
			}
		}
		else {
			disableBtnPartage();
		}
		
		// notification
        if (Player.player.state() == PlayerState.EN_LECTURE && titre_courant.artiste != null && !"null".equals(titre_courant.artiste) && titre_courant.titre != null) {
			CharSequence contentTitle = getString(R.string.NomApplication);
			CharSequence contentText = titre_courant.toString();

			Intent notificationIntent = new Intent(this, LectureTheme2_.class).putExtras(getIntent());
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP	);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

			notification = new Notification(R.drawable.icon_notification, contentText, System.currentTimeMillis());
			setLatestEventInfo(notification, getApplicationContext(), contentTitle, contentText, contentIntent);
			notificationManager.cancel(NOTI_ID);
			notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

			notificationManager.notify(NOTI_ID, notification);
		}
	}
	
	//==== Timers ====
	private final TimerTask timerTaskTitrage = new TimerTask() {
		// One run at a time: the timer's and those that btn_play and the stream list start.
		@Override
		public synchronized void run() {			
			// met à jour le titrage si titre courant a changé
			Map<String, String> mapflux = new HashMap<String, String>();
			// flux_courant_id is a double, so String.valueOf sends for example "12.0" for stream
			// 12 as flux_id.
			mapflux.put("flux_id", String.valueOf(flux_courant_id));
			
			// With no result from the API, the song is replaced by one built from three empty
			// strings, the default cover returns, and sharing and buying are disabled.
			Song new_titrage = apiRK.getTitrage(mapflux);
			if (new_titrage == null) {
				titre_courant = new Song("", "", "");
				changeTitreCourant();
				setPochetteDefaut(true);
				
				disableBtnPartage();
				disableBtnAchat();
			}
			else if (!titre_courant.equals(new_titrage))
			{
				// Everything below runs only when the API result differs from the current song by
				// Song.equals, so an unchanged song triggers no new download every 12 seconds.
				titre_courant = new_titrage;
				
				changeTitreCourant();
				
				if (titre_courant != null) {
					// gestion de la pochette
					String image;
					
					// A cover URL that comes with the song is used directly; otherwise the API is
					// asked for one using the song and the stream id.
					if (titre_courant.pochette != null) {
						image = titre_courant.pochette;
					}
					else {
						image = apiRK.getPochette(titre_courant, String.valueOf(flux_courant_id));
					}
					
					if (image != null) {
						try{
							URL url_img = new URL(image);
							URLConnection urlConnection_img = url_img.openConnection();
							InputStream is_img = urlConnection_img.getInputStream();
							// Clearing the cover before the download makes a makeCover that runs
							// meanwhile return early instead of using the previous song's cover.
							pochetteCourante = null;
						
							byte[] bytetab;
							try {
								bytetab = Utils.getBytes(is_img);
							} finally {
								is_img.close();
							}
							
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeByteArray(bytetab, 0, bytetab.length, options);
							
							// The same bytes are decoded twice: once scaled for a target of about
							// 300×300 for the cover, and once with sampleSize for the background;
							// the bounds-only decode fills the size fields that
							// calculateInSampleSize reads.
							options.inSampleSize = Utils.calculateInSampleSize(options, 300, 300);
							options.inJustDecodeBounds = false;
							
							Bitmap bit = BitmapFactory.decodeByteArray(bytetab, 0, bytetab.length, options);
							
							options.inSampleSize = sampleSize;
							Bitmap bitbg = BitmapFactory.decodeByteArray(bytetab, 0, bytetab.length, options);
							
							pochetteCourante = new BitmapDrawable(getResources(), bit);
							bgCourant = new BitmapDrawable(getResources(), bitbg);
							
							makeCover(true);

						} catch (Exception e) {
							setPochetteDefaut(true);
						}
					}
					else {
						setPochetteDefaut(true);
					}
					
				}
				// The buy link is looked up only when buying is enabled and, like the cover, only
				// when the song has changed; it is stored on the song for the buy button's click.
				if (achatOption.equals("YES") && titre_courant != null) {
					// récupération du lien d'achat
					String lien_itunes = apiRK.getItunesLink(titre_courant, String.valueOf(flux_courant_id));
					titre_courant.lien_achat = lien_itunes;
					
					if (lien_itunes != null) {
						enableBtnAchat();
					}
					else {
						disableBtnAchat();
					}
				}
			}
		}
	};
	
	/*
     * le timer timerReveil, comme son nom l'indique est le réveil
     * il s'agit donc du timer qui lance la lecture de la radio sous les conditions suivantes :
     * - l'heure indiquée est celle en cours
     * - la radio n'est pas déjà en lecture
     * - le réveil est actif
     */
	private final TimerTask timerTaskReveil = new TimerTask() {
		// Runs every 30 seconds on the alarm timer's thread; btn_play is annotated UiThread, so
		// the call that starts playback is moved to the main thread.
		public void run() {
	        SharedPreferences prefs = getSharedPreferences("reveils", MODE_PRIVATE);
	        int count = prefs.getInt("count", 0);
	        
	        if (count > 0) {
	            // Entries are read under the keys reveil0, reveil1 and so on, one per loop turn;
	            // count only decides whether the loop starts.
	            String reveil = prefs.getString("reveil0", "");
	            int i = 1;
	            
	            Calendar c = Calendar.getInstance();
	            int seconds = c.get(Calendar.SECOND);
	            int mins = c.get(Calendar.MINUTE);
	            int hours = c.get(Calendar.HOUR_OF_DAY);
	            int dayofweek = c.get(Calendar.DAY_OF_WEEK);
	            String currenthour = String.valueOf(hours) + ":" + String.valueOf(mins) + ":" + String.valueOf(seconds);
	            
	            while (reveil != "") {
	                String jsondate = "";
	                String jsonactif = "";
	                String jsontoday = "";
	                
	                try
	                {
	                    JSONObject json = new JSONObject(reveil);
	                    // The time under key "9" gets ":00" appended so it parses with HH:mm:ss;
	                    // key "0" must be "1" for the alarm to be active, and the key named by
	                    // Calendar's day of week (1 for Sunday up to 7 for Saturday) must be "1"
	                    // for today. A parse failure leaves those strings empty and skips the
	                    // entry.
	                    jsondate = json.getString("9") + ":00";
	                    jsonactif = json.getString("0");
	                    jsontoday = json.getString(String.valueOf(dayofweek));
	                }
	                catch(JSONException e){e.printStackTrace();}
	                
	                if(jsonactif.equals("1") && jsontoday.equals("1"))
	                {
	                    SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm:ss");
	                    try
	                    {
	                        Date current_date = dateformat.parse(currenthour);
	                        Date reveil_date = dateformat.parse(jsondate);
	                        
	                        // Both strings are parsed on the same base day, so the difference is
	                        // only the time of day: an alarm at 07:30 checked at 07:29:50 gives
	                        // −10 seconds and fires.
	                        long diffseconde = (current_date.getTime() - reveil_date.getTime()) / 1000;
	                        
	                        // A window of ±15 seconds is as wide as the 30-second timer period, so
	                        // each alarm time falls within at least one check.
	                        if(diffseconde <= 15 && diffseconde >= -15)
	                        {
	                            if(Player.player.state() != PlayerState.EN_LECTURE)
	                            {
	                            	btn_play();
	                            }
	                        }
	                    }
	                    catch(ParseException e){e.printStackTrace();}
	                }
	                
	                reveil = prefs.getString("reveil" + i, "");
	                i++;
	            }
	        }
		}
	};
	
	@Override
	protected void shareOnFacebook() {
		// Builds the share parameters from the current song and radio name; the site link is added
		// only when it is a valid URL, and the picture only when the song has a cover URL.
		if (titre_courant != null) {
			final String nomRadio = (String) configGenerale.get("NomRadio");
			final String urlSiteRadio = (String) configGenerale.get("urlSiteRadio");
			
			// partage sur facebook
			Bundle params = new Bundle();
			params.putString("name", nomRadio);
			params.putString("caption", titre_courant.toString());
			params.putString("description", String.format(getString(R.string.listening), titre_courant.toString(), nomRadio));
			
			if (urlSiteRadio != null && URLUtil.isValidUrl(urlSiteRadio)) {
				params.putString("link", urlSiteRadio);
			}
			
			if (titre_courant.pochette != null) {
				params.putString("picture", titre_courant.pochette);
			}
			
			super.shareBundleOnFacebook(params);
		}
	}

	private void shareOnMail() {

		// The body is HTML converted by Html.fromHtml into styled text, matching the text/html
		// type.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		
		final String nomRadio = (String) configGenerale.get("NomRadio");
		
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				String.format(getString(R.string.on_android_app), nomRadio, titre_courant.toString()));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml("<p>"+getString(R.string.hello)+",</p><p>"+String.format(getString(R.string.listening), titre_courant.toString(), nomRadio)+"</p>"));
		startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
	}
	
	private void shareOnTwitter() {
		// With no known Twitter client installed, findTwitterClient returns null and sharing does
		// nothing.
		Intent sharingIntent = findTwitterClient();
		
		if (sharingIntent != null)
		{
			sharingIntent.setType("text/plain");
			
			final String nomRadio = (String) configGenerale.get("NomRadio");
			
			final String shareBody = String.format(getString(R.string.listening), titre_courant.toString(), nomRadio);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(sharingIntent);
		}
	}
	
	public Intent findTwitterClient() {
        final String[] twitterApps = {
            "com.twitter.android",
            "com.twidroid",
            "com.handmark.tweetcaster",
            "com.thedeck.android"
        };
        
        Intent tweetIntent = new Intent();
        tweetIntent.setType("text/plain");
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
        
        // The app list is the outer loop, so its order sets the priority: if several clients are
        // installed, the first in the array wins whatever order the package manager lists them in.
        // startsWith also accepts packages whose names extend a listed one.
        for (int i = 0; i < twitterApps.length; i++) for (ResolveInfo resolveInfo : list) {
            String p = resolveInfo.activityInfo.packageName;
            if (p != null && p.startsWith(twitterApps[i])) {
                tweetIntent.setPackage(p);
                return tweetIntent;
            }
        }
        return null;
    }

	protected void envoyer_sms() {
		// smsto with ACTION_SENDTO opens a messaging app with the configured number filled in;
		// nothing is sent without the user.
		Uri smsUri = Uri.parse("smsto:" + smsNumber);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
		startActivity(intent);
	}

	protected void envoyer_email() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The subject is empty and only the configured address is filled in; the chooser lets the
		// user pick the mail app.
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { emailAddress });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		startActivity(Intent.createChooser(emailIntent,
				getString(R.string.send_mail)));
	}

	protected void appeler() {
		Uri callUri = Uri.parse("tel:" + phoneNumber);
		// ACTION_DIAL only opens the dialer with the number, so no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, callUri);
		startActivity(intent);
	}
	
	/**
	 * Drawer list of streams; each row is its own click target, and onClick reads the row's stream
	 * from the ViewHolderFlux stored as the row's tag.
	 */
	private class FluxItemAdapter extends ArrayAdapter<Map<String, Object>> implements View.OnClickListener {
		
		private final int textViewLayoutId;
		private final List<Map<String, Object>> listeFlux;
		
		public FluxItemAdapter(Context context, int textViewResourceId, List<Map<String, Object>> objects) {
			super(context, textViewResourceId, objects);
			this.textViewLayoutId = textViewResourceId;
			this.listeFlux = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// The current stream is read from preferences on every row, defaulting to the first
			// stream's id, so the highlight follows both init and onClick.
			SharedPreferences flux_settings = getSharedPreferences("flux_info", MODE_PRIVATE);
			currentFlux = flux_settings.getInt("id_flux", ((Double) fluxs.get(0).get("id")).intValue());
			
			ViewHolderFlux holder;

			// si la vue convertView n'existe pas encore, on l'instancie
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) LectureTheme2.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Inflated with no parent, since the list adds the row itself; the holder caches
				// the child views so recycled rows skip findViewById.
				convertView = inflater.inflate(this.textViewLayoutId, null);

				holder = new ViewHolderFlux();
				holder.titreflux = (TextView) convertView.findViewById(R.id.titreflux);
				holder.logoflux = (ImageView) convertView.findViewById(R.id.logoflux);
				holder.flux_separator = convertView.findViewById(R.id.flux_separator);
				holder.content_flux_cell = (LinearLayout) convertView.findViewById(R.id.content_flux_cell);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolderFlux) convertView.getTag();
			}
			
			// The listener is set on every bind, but the holder's position, URL and id are
			// refreshed below, so a recycled row always acts for the stream it currently shows.
			convertView.setOnClickListener(this);

			Map<String, Object> item = this.listeFlux.get(position);

			String titre = (String) item.get("nomFlux");
			holder.urlFlux = (String) item.get("urlFlux");
			holder.idFlux = ((Double)item.get("id")).toString();
			
			// tag color
			holder.titreflux.setTextColor(Color.parseColor(menuColor));
			
			// separateur
			int separatorcol = Color.parseColor(menuColor);
			// The separator uses menuColor at 30 percent of its alpha: an opaque colour gives
			// round(76.5) = 77.
			holder.flux_separator.setBackgroundColor(Color.argb(Math.round(Color.alpha(separatorcol) * 0.30f), Color.red(separatorcol), Color.green(separatorcol), Color.blue(separatorcol)));

			holder.position = position;
			
			// set du nom ds la vue
			if (fluxlogo) {
				// When fluxlogo is set, a stream without logoappfield gets an empty logo.
				holder.logoflux.setImageDrawable(Configuration.getInstance(LectureTheme2.this).images.get(fluxs.get(position).get("logoappfield")));
			}
			else {
				holder.titreflux.setText(titre);
			}
			
			// couleur du flux courant
			if (currentFlux == ((Double) item.get("id")).intValue()) {
				holder.content_flux_cell.setBackgroundColor(Color.argb(20, 0,0,0));
			}
			else {
				holder.content_flux_cell.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}

		@Override
		public void onClick(View view) {
			// Switches to the tapped stream: stops playback if it is playing, sets and plays the
			// new stream, closes the drawer and updates the header logo or name.
			int position = ((ViewHolderFlux) view.getTag()).position;
			String url = ((ViewHolderFlux) view.getTag()).urlFlux;
			flux_courant = new Flux(url);
			
			if (Player.player.state() == PlayerState.EN_LECTURE) {
				Player.player.stop();
			}
			
			Player.player.setFlux(flux_courant);
			Player.player.play();
			
			drawer_layout.closeDrawer(right_view);
			
			// logoflux
			if (fluxlogo) {
				logo.setImageDrawable(Configuration.getInstance(LectureTheme2.this).images.get(fluxs.get(position).get("logoappfield")));
			}
			else {
				nomflux.setText(((ViewHolderFlux) view.getTag()).titreflux.getText());
			}
			
			// SharedPreferences
			SharedPreferences flux_settings = getSharedPreferences("flux_info", MODE_PRIVATE);
			SharedPreferences.Editor editor = flux_settings.edit();
			editor.putInt("id_flux", (int) Double.parseDouble(((ViewHolderFlux) view.getTag()).idFlux));
			editor.commit();
			
			// The new id must be set before the title thread starts, because that thread reads
			// flux_courant_id for its API request.
			flux_courant_id = Double.parseDouble(((ViewHolderFlux) view.getTag()).idFlux);
			
			new Thread(timerTaskTitrage).start();

			// Rebinding the rows moves the highlight to the stream just saved in preferences.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.listeFlux.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return this.listeFlux.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position serves as the id.
			return position;
		}
	}
	
	/**
	 * Stored as the row's tag; position, urlFlux and idFlux carry the bound stream to onClick.
	 */
	static class ViewHolderFlux {
		LinearLayout content_flux_cell;
		TextView titreflux;
		ImageView logoflux;
		View flux_separator;
		String urlFlux;
		int position;
		String idFlux;
	}
	
	//==== Listeners et callbacks ====
	@Override
	public void onStart() {
	    super.onStart();
	    
	    // Flurry sessions open here and close in onStop under the same test, so each start is
	    // paired with an end; statsOption and statsProvider must be present in the configuration
	    // or equals throws.
	    if (configGenerale.get("statsOption").equals("YES") && configGenerale.get("statsProvider").equals("flurry")) {
	    	FlurryAgent.onStartSession(this, (String) configGenerale.get("flurryApiKey"));	
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (configGenerale.get("statsOption").equals("YES") && configGenerale.get("statsProvider").equals("flurry")) {
			FlurryAgent.onEndSession(this);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does not simply close the screen: leaving needs confirmation, the dialog cannot be
		// dismissed by back or an outside tap, and Cancel just closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.leave_app))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.leave), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				quitter();
			}
		})
		.setNegativeButton(getString(R.string.cancel), null)
		.show();
	}
	
	/**
	 * Cancels the notification and releases the player before ending the process, since the player
	 * and its notification are not tied to this screen.
	 */
	private void quitter() {
		notificationManager.cancel(NOTI_ID);
		
        // on libère le player
		Player.player.release();
        
        try
        {
            if (timer != null) this.timer.purge();
            if (timer_reveil != null) this.timer_reveil.purge();
        }
        catch (Exception e){}
        
        // fermeture de la fenêtre
        finish();
        // Ending the process also stops both timers and the 5-second network check.
        System.exit(0);
	}
    
    /**
     * getActiveNetworkInfo returns null when no network is active, so a null is treated the same
     * as not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
	
	@Override
	public void onDestroy() {
		// The player, the call listener, the timers and the network check would otherwise keep
		// running; timer may be null when no title type was set, while timer_reveil is always
		// created in init.
		super.onDestroy();
		// The player, the calls, the timers and the network check outlive the screen: it leaves them.
		Player.player.deleteObserver(this);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		handler.removeCallbacksAndMessages(null);
		if (timer != null) {
			timer.cancel();
		}
		timer_reveil.cancel();
	}
}
