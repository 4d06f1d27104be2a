/*
 * Stand-in for the Flurry stats agent (an outside stats service, not rebuilt here): it sends
 * nothing and writes each session's start and end to the log under the tag "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "session ouverte : " + apiKey + " (" + context.getClass().getSimpleName() + ")");
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "session fermée (" + context.getClass().getSimpleName() + ")");
	}
}
