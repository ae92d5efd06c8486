/*
 * Gives activities two helpers that show a string resource as a toast, briefly or for longer.
 */
package com.rallarel.imageneschistosas;

import android.app.Activity;
import android.widget.Toast;

public class BaseActivity extends Activity {

	protected void makeToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}
}
