/*
 * Stand-in for the Facebook SDK 3 feed dialog (a sign-in service, not rebuilt here): a plain dialog
 * that shows the fields of the post (name, caption, description, link, picture); nothing is sent.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

	private final AlertDialog dialog;

	private WebDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void show() {
		dialog.show();
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle parameters;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.parameters = parameters;
		}

		/**
		 * The listener is dropped and never called, unlike the SDK, which reports completion or an
		 * error to it.
		 */
		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			return this;
		}

		public WebDialog build() {
			StringBuilder text = new StringBuilder();
			for (String field : new String[] {"name", "caption", "description", "link", "picture"})
				if (parameters.containsKey(field))
					text.append(field).append(" : ").append(parameters.getString(field)).append('\n');
			return new WebDialog(new AlertDialog.Builder(context).setTitle("Facebook").setMessage(text).create());
		}
	}
}
