/* Stand-in for the old Facebook SDK client (a sign-in service): the app only declares a field of it. */
package com.facebook.android;

public class Facebook {
}
