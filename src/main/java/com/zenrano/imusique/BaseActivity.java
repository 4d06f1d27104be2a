/*
 * Abstract base activity that themes and fills a left menu drawer and a right stream drawer from
 * the shared Configuration once AndroidAnnotations has injected the views, then hands over to the
 * subclass through init(). initActivity takes the stream list from the first tab of type "radio"
 * and makes its first entry the current Flux. MenuItemAdapter turns a menu tap into an Intent for
 * the tab's type and copies the tab's parameters into it as extras. FluxItemAdapter restarts the
 * shared Player on the tapped stream and saves its id in the "flux_info" preferences, which its
 * getView reads back to highlight that row. Facebook sharing runs in a loop: with no open session,
 * connectToFB logs in, and once the session opens, onSessionStateChange calls shareOnFacebook
 * again.
 */
package com.zenrano.imusique;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class BaseActivity extends Activity {

	@ViewById
	protected DrawerLayout drawer_layout;
	@ViewById
	protected FrameLayout left_view;
	@ViewById
	protected FrameLayout right_view;
	@ViewById
	protected RelativeLayout background_image_menu;
	@ViewById
	protected RelativeLayout background_image_flux;
	@ViewById
	protected ListView flux_liste;
	@SystemService
	protected NotificationManager notificationManager;
	private final int NOTI_ID = 1;

	/**
	 * Theme code read from the configuration; "2" selects the drawer menu and the LectureTheme2_
	 * screen, and any other value uses MenuActivity_ and Lecture_.
	 */
	protected String themeGeneral;
	protected String menuColor;
	protected String logoappfield;
	/**
	 * Index of the tab shown as current; the menu adapter highlights this row and showMenu passes
	 * it to MenuActivity_.
	 */
	protected int currentItem;
	@ViewById
	protected ListView menu_liste;
	protected List<Map<String, Object>> fluxs;
	/**
	 * Id of the selected stream, re-read from the "flux_info" preferences each time a stream row
	 * is drawn.
	 */
	protected int currentFlux;
	protected Flux flux_courant;
	/**
	 * Cleared in initActivity when the first stream has no "logoappfield"; it then chooses between
	 * stream logos and stream names, both in the stream list and on the playback screen.
	 */
	protected boolean fluxlogo=true;

	protected Session currentSession;
	protected Session.StatusCallback sessionStatusCallback;
	@ViewById
	protected TextView nomflux;
	@ViewById
	protected ImageView logo;
	@ViewById
	protected FrameLayout content_frame;
	@ViewById
	protected ImageView logo_menu;

	/**
	 * Start x of the next pre-Honeycomb TranslateAnimation, because these animations do not move
	 * the view itself and each one has to begin where the last one ended.
	 */
	protected float lastTranslate = 0.0f;

	/**
	 * Called last in initActivity, after fluxs, flux_courant and sessionStatusCallback have been
	 * set, so subclasses can rely on them.
	 */
	protected abstract void init();

	/**
	 * AndroidAnnotations' generated classes implement HasViews.findViewById(int), which returns View;
	 * Activity's own is generic since SDK 26.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/**
	 * Runs after view injection; the findViewById calls made by that injection go through the
	 * override above.
	 */
	@AfterViews
	protected void initActivity() {

		Configuration config = Configuration.getInstance(this);
		List<Map<String, Object>> ongletsConf = (List<Map<String, Object>>) config.properties.get("onglets");
		MenuItem ongletLecture = config.getFirstOnglet();
		// On regarde quel theme on est en train de charger
		themeGeneral = (String) config.properties.get("themeGeneral");
		menuColor = (String) config.properties.get("menuColor");
		String backgroundColor = (String) config.properties.get("menuBackgroundColor");
		// The right drawer gets the menu background colour whatever the theme; the null check
		// allows layouts that have no right_view.
		if(right_view!=null)
			right_view.setBackgroundColor(Color.parseColor(backgroundColor));
		String backgroundmenuappfield=(String) config.properties.get("backgroundmenuappfield");
		String theme=(String) config.properties.get("themeMenu");

		// On lance le bon theme
		if (themeGeneral.equals("2")) {
			getWindow().setWindowAnimations(0);
			// The menu logo key comes from the config of the tab returned by getFirstOnglet, not
			// from the global properties.
			logoappfield = (String) ongletLecture.getConfig().get("logoappfield");
			// On met le fond du menu et le sommaire
			if (left_view != null) {
				left_view.setBackgroundColor(Color.parseColor(backgroundColor));
				// A non-empty "backgroundmenuappfield" image key takes precedence; otherwise the
				// image keyed by "themeMenu" is used, and the stream drawer below follows the same
				// rule.
				if (backgroundmenuappfield != null && backgroundmenuappfield.length() > 0)
					background_image_menu.setBackgroundDrawable(Configuration.getInstance(this).images.get(backgroundmenuappfield));
				else{
					background_image_menu.setBackgroundDrawable(Configuration.getInstance(this).images.get(theme));
				}
				if (logoappfield != null) {
					logo_menu.setBackgroundDrawable(Configuration.getInstance(this).images.get(logoappfield));
				}
				menu_liste.setAdapter(new MenuItemAdapter(this, R.layout.menu_item, ongletsConf));
			}
		} else if (left_view != null) {
			// Without theme 2 the left drawer is removed so it cannot be swiped open; showMenu
			// then starts MenuActivity_ instead.
			drawer_layout.removeView(left_view);
		}

		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawer_layout, R.drawable.btn_retour, R.string.menuopen, R.string.menuclose) {

			@SuppressLint("NewApi")
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

				// Both drawers push the content along with them, the right one towards the left.
				// Example: with a 300 px drawer at slideOffset 0.5, moveFactor is -150 for the
				// right drawer and +150 for the left one.
				if (drawerView.getId() == R.id.right_view) {
					float moveFactor = (right_view.getWidth() * -slideOffset);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						content_frame.setTranslationX(moveFactor);
					} else {
						// Duration 0 with fillAfter makes the content jump to moveFactor and stay
						// there, and lastTranslate keeps that position as the start of the next
						// step.
						TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
						anim.setDuration(0);
						anim.setFillAfter(true);
						content_frame.startAnimation(anim);

						lastTranslate = moveFactor;
					}
				} else {
					float moveFactor = (left_view.getWidth() * slideOffset);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						content_frame.setTranslationX(moveFactor);
					} else {
						TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
						anim.setDuration(0);
						anim.setFillAfter(true);
						content_frame.startAnimation(anim);

						lastTranslate = moveFactor;
					}

				}
			}
		};
		// The toggle is installed only as the drawer listener, so that the slide callback above
		// runs.
		if (drawer_layout != null)
			drawer_layout.setDrawerListener(mDrawerToggle);
		// On récupère les paramètres associés à la lecture audio pour avoir la
		// liste des flux
		this.fluxs = new ArrayList<Map<String, Object>>();
		boolean fluxtrouve = false;
		int position = 0;
		// Scans the tabs in order and stops at the first one of type "radio", whose "flux" list
		// becomes fluxs. At least one radio tab is required, because past the last tab get throws
		// IndexOutOfBoundsException.
		while (!fluxtrouve) {
			Map<String, Object> parametres = ongletsConf.get(position);
			if (parametres.get("type").equals("radio")) {
				for (Map.Entry<String, Object> entry : parametres.entrySet()) {
					if (entry.getKey().equals("flux")) {
						fluxs = ((List<Map<String, Object>>) entry.getValue());
					}
				}
				fluxtrouve = true;
			}
			position++;
		}

		// With fewer than two streams there is nothing to choose from, so the right drawer is
		// removed. The code after this still reads fluxs.get(0), so at least one stream is
		// assumed.
		if (fluxs.size() < 2)

		{
			// on cache la liste des flux si on en a pas
			drawer_layout.removeView(right_view);
		} else {
			// The stream adapter is set only when the layout has background_image_flux.
			if (background_image_flux != null) {
				flux_liste.setAdapter(new FluxItemAdapter(this, R.layout.flux_item, fluxs));
				if (backgroundmenuappfield != null && backgroundmenuappfield.length() > 0)
					background_image_flux.setBackgroundDrawable(Configuration.getInstance(this).images.get(backgroundmenuappfield));
				else{
					background_image_flux.setBackgroundDrawable(Configuration.getInstance(this).images.get(theme));
				}
			}

		}
		// on regarde si un logo est défini pour un flux, suivant on mettra le
		// nom du flux ou le logo
		if (fluxs.get(0).get("logoappfield") == null)
			fluxlogo = false;

		// Chaque page aura besoin de savoir qui est le flux courant

		this.flux_courant = new Flux(fluxs.get(0).get("urlFlux").toString());
		// Forwards every state change of a session to onSessionStateChange. It is created here,
		// before init(), so connectToFB always has a callback to attach.
		sessionStatusCallback = new Session.StatusCallback() {
			@Override
			public void call(final Session session, final SessionState state, final Exception exception) {
				onSessionStateChange(session, state, exception);
			}
		};
		init();

	}

	/**
	 * What Notification.setLatestEventInfo did before SDK 23 removed it: gives the notification its
	 * title, text and intent (the context is no longer needed).
	 */
	protected static void setLatestEventInfo(Notification notification, Context context, CharSequence contentTitle,
			CharSequence contentText, PendingIntent contentIntent) {
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
		notification.contentIntent = contentIntent;
	}

	// Pour partager via Facebook
	protected abstract void shareOnFacebook();

	/**
	 * If no session is open, this starts a login instead of sharing and toShare is not used.
	 * Sharing resumes when onSessionStateChange calls shareOnFacebook, which has to build the
	 * bundle again.
	 */
	protected void shareBundleOnFacebook(Bundle toShare) {
		if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) {
			connectToFB();
		} else {

			WebDialog feedDialog = (
					new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), toShare))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values, FacebookException error) {

						}
					}).build();
			feedDialog.show();
		}
	}

	/**
	 * The login screen started by connectToFB returns here, and passing the result to
	 * currentSession lets that session finish opening and fire its callback.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentSession != null) {
			currentSession.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Each call builds a new session and replaces currentSession, so callbacks from an earlier
	 * session are ignored by onSessionStateChange.
	 */
	public void connectToFB() {

		final List<String> permissions = new ArrayList<String>();

		permissions.add("publish_stream");
		permissions.add("publish_actions");

		// Pas encore connecté.
		currentSession = new Session.Builder(this).build();
		currentSession.addCallback(sessionStatusCallback);
		// Request.
		Session.OpenRequest openRequest = new Session.OpenRequest(BaseActivity.this);
		// Avec la fenêtre de login.
		openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		// The login result comes back to onActivityResult with this request code.
		openRequest.setRequestCode(64206);
		// Les permissions.
		openRequest.setPermissions(permissions);

		currentSession.openForPublish(openRequest);

	}

	/**
	 * Acts only on open states of the latest session. Making it active lets the check in
	 * shareBundleOnFacebook pass when shareOnFacebook runs again.
	 */
	private void onSessionStateChange(final Session session, final SessionState state, final Exception exception) {
		if (session == currentSession && state.isOpened()) {

			Session.setActiveSession(session);
			shareOnFacebook();
		}
	}

	// //Pour gérer le menu
	protected void showMenu() {
		// Theme 2 toggles the left drawer; other themes open MenuActivity_ as a separate screen,
		// passing the current tab index as "idonglet".
		if (themeGeneral.equals("2")) {
			if (drawer_layout.isDrawerOpen(left_view)) {
				drawer_layout.closeDrawer(left_view);
			} else {
				drawer_layout.openDrawer(left_view);
			}
		} else {
			startActivity(new Intent(this, MenuActivity_.class).putExtra("idonglet", currentItem));
		}
	}

	@Click
	public void btn_menu() {
		showMenu();
	}

	// //Pour gérer la liste des flux
	protected void showFlux() {
		if (drawer_layout.isDrawerOpen(right_view)) {
			drawer_layout.closeDrawer(right_view);
		} else {
			drawer_layout.openDrawer(right_view);
		}
	}

	@Click
	public void btn_flux() {
		showFlux();
	}

	@Click
	public void btn_flux_mini() {
		showFlux();
	}

	// Pour afficher le menu à l'appui sur la touche menu
	@Override
	public boolean onKeyDown(final int keycode, final KeyEvent event) {

		// The hardware menu key does the same as the menu button, and the event is still passed to
		// super.
		if (keycode == KeyEvent.KEYCODE_MENU) {
			showMenu();
		}

		return super.onKeyDown(keycode, event);
	}

	// Adapter pour la liste des items du menu
	static class ViewHolder {
		/**
		 * Set on every getView, so onClick can find the row's tab even after the view has been
		 * recycled.
		 */
		int position;
		TextView titre;
		ImageView photo;
		LinearLayout content_menu_cell;
		View menu_separator;
	}

	/**
	 * Each row acts as its own click listener, and the tapped position is read back from the
	 * ViewHolder stored in the view's tag.
	 */
	protected class MenuItemAdapter extends ArrayAdapter<Map<String, Object>> implements View.OnClickListener {

		// declaring our list of items
		private final List<Map<String, Object>> onglets;
		private final int textViewLayoutId;

		public MenuItemAdapter(final Context context, final int textViewResourceId, final List<Map<String, Object>> objects) {
			super(context, textViewResourceId, objects);

			this.onglets = objects;
			this.textViewLayoutId = textViewResourceId;
		}

		// Pour le getview c'est le schéma classique avec le ViewHolder
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final Configuration config = Configuration.getInstance(BaseActivity.this);
			ViewHolder holder;
			View v = convertView;

			// Inflates only when there is no recycled view, and caches the child views in a
			// ViewHolder in the tag so they are not looked up again.
			if (v == null) {
				final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(this.textViewLayoutId, null);

				holder = new ViewHolder();

				holder.titre = (TextView) v.findViewById(R.id.titre);
				holder.photo = (ImageView) v.findViewById(R.id.photo);
				holder.menu_separator=v.findViewById(R.id.menu_separator);
				holder.content_menu_cell = (LinearLayout) v.findViewById(R.id.content_menu_cell);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			v.setOnClickListener(this);

			final Map<String, Object> o = this.onglets.get(position);

			final String titre = (String) o.get("titre");
			// Menu icons are looked up under the tab's "icon" value plus "_theme2". A missing
			// image leaves iconDrawable null, and setColorFilter then throws.
			final String icon = (String) o.get("icon") + "_theme2";
			holder.titre.setTextColor(Color.parseColor(menuColor));
			int separatorcol= Color.parseColor(menuColor);
			// The separator is menuColor at 30% of its alpha. Example: #FF336699 has alpha 255,
			// 0.3 × 255 = 76.5 rounds to 77, giving argb(77, 0x33, 0x66, 0x99).
			holder.menu_separator.setBackgroundColor(Color.argb(Math.round(0.3f*Color.alpha(separatorcol)), Color.red(separatorcol), Color.green(separatorcol), Color.blue(separatorcol)));
			holder.titre.setText(titre);
			holder.position = position;

			// The current tab gets a faint black overlay of alpha 20, and every other row is reset
			// to transparent because recycled rows keep their old background.
			if (currentItem == position) {
				holder.content_menu_cell.setBackgroundColor(Color.argb(20, 0, 0, 0));
			} else {
				holder.content_menu_cell.setBackgroundColor(Color.TRANSPARENT);
			}
			Drawable iconDrawable = config.images.get(icon);
			iconDrawable.setColorFilter(Color.parseColor(menuColor), PorterDuff.Mode.SRC_IN);
			holder.photo.setImageDrawable(iconDrawable);

			return v;

		}

		@Override
		public int getCount() {
			return this.onglets.size();
		}

		@Override
		public Map<String, Object> getItem(final int position) {
			return this.onglets.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		// Si on clique sur un élément du menu, on lance l'activité associée et
		// on ferme le menu
		@Override
		public void onClick(final View view) {

			final Integer position = ((ViewHolder) view.getTag()).position;
			if (position != null) {

				final Configuration config = Configuration.getInstance(BaseActivity.this);
				final List<Map<String, Object>> ongletsConf = (List<Map<String, Object>>) config.properties.get("onglets");
				final Map<String, Object> parametres = ongletsConf.get(position);
				// Types rss, site, html, dedicaces, livefeed and reveil each have their own
				// screen; any other type, radio included, opens the playback screen for the
				// current theme.
				final Intent intent;
				// On choisie la bonne activité
				if (parametres.get("type").equals("rss")) {
					intent = new Intent(BaseActivity.this, ActusActivity_.class);
				} else if (parametres.get("type").equals("site")) {
					intent = new Intent(BaseActivity.this, SiteWebActivity_.class);
				} else if (parametres.get("type").equals("html")) {
					intent = new Intent(BaseActivity.this, HTMLActivity_.class);
				} else if (parametres.get("type").equals("dedicaces")) {
					intent = new Intent(BaseActivity.this, DedicacesActivity_.class);
				}else if (parametres.get("type").equals("livefeed")) {
					intent = new Intent(BaseActivity.this, LivefeedActivity_.class);
				}else if (parametres.get("type").equals("reveil")) {
					intent = new Intent(BaseActivity.this, RadioReveilActivity_.class);
				} else if (themeGeneral.equals("2")) {
					intent = new Intent(BaseActivity.this, LectureTheme2_.class);
				} else {
					intent = new Intent(BaseActivity.this, Lecture_.class);
				}
				// On ajoute les paramètres associés à chaque élément du menu,
				// ça évite de faire de la configuration spécifique à chaque
				// activité si on
				// ajoute un paramètre à une page on peut le récupéré directment
				// sans toucher au code
				for (Map.Entry<String, Object> entry : parametres.entrySet()) {
					// Every tab parameter except the "flux" list is passed as a String extra, so a
					// new parameter reaches the target screen without code changes.
					final String cle = entry.getKey();
					if (!cle.equals("flux")) {
						String valeur = String.valueOf(entry.getValue());
						// String.valueOf returns the interned literal "null" for a null value, so
						// this identity check turns missing values into null extras rather than
						// the text "null".
						if (valeur == "null")
							valeur = null;
						intent.putExtra(cle, valeur);
					}

				}
				// BaseOtherActivity.initHeaderOnglet reads this back as currentItem, so the new
				// screen highlights its own tab.
				intent.putExtra("idonglet", position);
				startActivity(intent);
				drawer_layout.closeDrawer(left_view);

			}

		}

	}

	// Adapter pour la liste des flux derrière la petite flèche
	static class ViewHolderFlux {
		/**
		 * Keeping the url and id in the holder lets onClick restart playback and save the choice
		 * without looking the stream up in the list again.
		 */
		int position;
		TextView titreflux;
		String urlFlux;
		String idFlux;
		ImageView logoflux;
		LinearLayout content_flux_cell;
		View flux_separator;

	}

	private class FluxItemAdapter extends ArrayAdapter<Map<String, Object>> implements View.OnClickListener {

		// declaring our list of items
		private final List<Map<String, Object>> listeFlux;
		private final int textViewLayoutId;

		public FluxItemAdapter(final Context context, final int resource, final List<Map<String, Object>> objects) {
			super(context, resource, objects);

			this.textViewLayoutId = resource;
			this.listeFlux = objects;
		}

		/*
		 * we are overriding the getView method here - this is what defines how
		 * each list item will look.
		 */
		// Pour le getview c'est le schéma classique avec le ViewHolder
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {

			// Read for every row; with nothing saved yet, the id of the first stream is the
			// default. Ids are held as Double in the config and truncated to int.
			final SharedPreferences flux_settings = getSharedPreferences("flux_info", Context.MODE_PRIVATE);
			currentFlux = flux_settings.getInt("id_flux", ((Double) fluxs.get(0).get("id")).intValue());
			ViewHolderFlux holder;
			View v = convertView;

			if (v == null) {

				final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(this.textViewLayoutId, null);

				holder = new ViewHolderFlux();

				holder.titreflux = (TextView) v.findViewById(R.id.titreflux);
				holder.logoflux = (ImageView) v.findViewById(R.id.logoflux);
				holder.flux_separator=v.findViewById(R.id.flux_separator);
				holder.content_flux_cell = (LinearLayout) v.findViewById(R.id.content_flux_cell);

				v.setTag(holder);

			} else {
				holder = (ViewHolderFlux) v.getTag();
			}

			v.setOnClickListener(this);

			final Map<String, Object> o = this.listeFlux.get(position);

			final String titre = (String) o.get("nomFlux");
			holder.urlFlux = (String) o.get("urlFlux");
			// Stored as text, for example 3.0 becomes "3.0", and onClick parses it back to 3
			// before saving it.
			holder.idFlux = ((Double) o.get("id")).toString();
			holder.titreflux.setTextColor(Color.parseColor(menuColor));
			int separatorcol= Color.parseColor(menuColor);
			holder.flux_separator.setBackgroundColor(Color.argb(Math.round(0.3f*Color.alpha(separatorcol)), Color.red(separatorcol), Color.green(separatorcol), Color.blue(separatorcol)));
			holder.position = position;
			// In logo mode only the image is set and the name text stays empty; otherwise only the
			// name is shown.
			if(fluxlogo){
				holder.logoflux.setImageDrawable(Configuration.getInstance(BaseActivity.this).images.get(fluxs.get(position).get("logoappfield")));
			}else{
				holder.titreflux.setText(titre);
			}

			if (currentFlux == ((Double) o.get("id")).intValue()) {
				holder.content_flux_cell.setBackgroundColor(Color.argb(20, 0, 0, 0));
			} else {
				holder.content_flux_cell.setBackgroundColor(Color.TRANSPARENT);
			}

			return v;

		}

		@Override
		public int getCount() {

			return this.listeFlux.size();
		}

		@Override
		public Map<String, Object> getItem(final int position) {

			return this.listeFlux.get(position);

		}

		@Override
		public long getItemId(final int position) {

			return position;
		}

		// Si on clique sur un flux, on le joue et on le sauvegarde dans les
		// préférences pour reprendre le même au prochain lancement, puis on
		// met à jour le logo ou le nom du flux sur la page lecture
		@Override
		public void onClick(final View view) {

			final int position = ((ViewHolderFlux) view.getTag()).position;
			String url = ((ViewHolderFlux) view.getTag()).urlFlux;
			flux_courant = new Flux(url);
			// The player is stopped only if it is playing, then given the new stream and started.
			if (Player.player.state() == PlayerState.EN_LECTURE) {
				Player.player.stop();
			}
			Player.player.setFlux(flux_courant);
			Player.player.play();

			drawer_layout.closeDrawer(right_view);

			if (fluxlogo) {
				// Updates the static views of LectureTheme2 directly, with the logo or the name
				// depending on fluxlogo.
				LectureTheme2.logo.setImageDrawable(Configuration.getInstance(BaseActivity.this).images.get(fluxs.get(position).get("logoappfield")));
			} else {
				LectureTheme2.nomflux.setText(((ViewHolderFlux) view.getTag()).titreflux.getText());
			}

			final SharedPreferences flux_settings = getSharedPreferences("flux_info", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = flux_settings.edit();
			// Saved before notifyDataSetChanged, because getView reads id_flux back and this moves
			// the highlight to the tapped row.
			editor.putInt("id_flux", (int) Double.parseDouble(((ViewHolderFlux) view.getTag()).idFlux));
			editor.commit();

			notifyDataSetChanged();

		}

	}

}
