/* Stand-in for the Facebook SDK 3 session states (a sign-in service, not rebuilt here). */
package com.facebook;

public enum SessionState {
	/**
	 * The SDK has more states, such as OPENING and CLOSED_LOGIN_FAILED.
	 */
	CREATED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
