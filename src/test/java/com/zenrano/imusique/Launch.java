/*
 * Runs the whole app under Robolectric instead of checking anything. It reads the shared
 * Configuration and may override the theme, then starts an AppServer on the API's port. It drives
 * the splash screen and follows the intent that screen records, then runs the main looper for
 * about three seconds. It dumps the resulting screen through print. The server is stopped in
 * finally, so its port is freed even when a step throws.
 */
package com.zenrano.imusique;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrano.server.AppServer;

import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README, not a test: Robolectric, the app's host here, starts the
 * launcher SplashScreenActivity_ as Android's launcher would, with the stand-in server of stubs/
 * running; then prints what the screen shows and saves a picture of it in target/ecran.png.
 * -Dtheme=1 runs it with the configuration's "themeGeneral" set to "1".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

	@Test
	public void start() throws Exception {
		Configuration config = Configuration.getInstance(RuntimeEnvironment.getApplication());
		// The override is put into config.properties before any activity is built, so it is
		// already in place when the splash screen starts.
		if (System.getProperty("theme") != null)
			config.properties.put("themeGeneral", System.getProperty("theme"));
		AppServer server = new AppServer(URI.create(Configuration.urlApi()).getPort(), 30000);
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity_.class.getName());
			Activity splash = Robolectric.buildActivity(SplashScreenActivity_.class, launcher).setup().get();
			// Robolectric records the intent the splash screen starts instead of launching it, so
			// the next screen is built by hand from that intent's component. If the splash started
			// nothing, next is null and the following line fails.
			Intent next = shadowOf(splash).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// 300 rounds of 10 ms advance the looper's clock by 3 s in all. The real sleep gives
			// work on other threads time to finish and post its results to the looper.
			for (int i = 0; i < 300; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(10);
			}
			System.out.println("Écran : " + screen.getClass().getSimpleName());
			View root = screen.getWindow().getDecorView();
			print(root, "  ");
			// The bitmap takes the laid-out size of the decor view. A zero width or height would
			// make createBitmap throw.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			// The path is relative to the working directory, and the target directory must already
			// exist.
			FileOutputStream out = new FileOutputStream("target/ecran.png");
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Image de l'écran : target/ecran.png");
		} finally {
			server.stop();
		}
	}

	private static void print(View view, String indent) {
		// Returning here skips the view's whole subtree, because the recursion below is never
		// reached.
		if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0)
			return;
		// Only ids whose top byte is 0x7f, the package id Android gives the app's own resources,
		// are turned into entry names; framework and generated ids get null.
		String name = view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
		// A view with text prints that text, labelled by its id name or by "texte". Otherwise only
		// named images or clickable views print, with "(désactivé)" when they are disabled.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + (name == null ? "texte" : name) + " : " + ((TextView) view).getText());
		else if (name != null && (view instanceof ImageView || view.isClickable()))
			System.out.println(indent + name + (view.isEnabled() ? "" : " (désactivé)"));
		// Children get the same indent, so the listing is flat rather than nested.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
