/* Stand-in for the Facebook SDK 3 login behaviours (a sign-in service, not rebuilt here). */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO
}
