/*
 * Stand-in for the Facebook SDK 3 session (a sign-in service, not rebuilt here): no account service
 * exists on this machine, so a session asked to open for publishing opens at once and tells its
 * callbacks. Only the members the app calls.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		public OpenRequest(Activity activity) {
		}

		/**
		 * Unlike the SDK, these setters keep nothing, so the login behaviour, request code and
		 * permissions have no effect.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void openForPublish(OpenRequest openRequest) {
		state = SessionState.OPENED;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
			callback.call(this, state, null);
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	/**
	 * Always false here, whereas the SDK returns true for a result from its own sign-in flow.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
