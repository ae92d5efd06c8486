// Stand-in for the Facebook SDK's AppEventsLogger: the real one reports app starts to Facebook's
// ad-attribution servers, which can't be reached here. It only lets MainActivity run.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	/**
	 * Does nothing in this stub, while the Facebook SDK's activateApp logs an app-activation
	 * event.
	 */
	public static void activateApp(Context context, String applicationId) {
	}
}
