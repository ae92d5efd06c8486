/*
 * Shows a search dialog for MainActivity and passes the typed text back to its search method.
 */
package com.rallarel.imageneschistosas.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.rallarel.imageneschistosas.MainActivity;
import com.rallarel.imageneschistosas.R;

public class DialogUtils {

	private MainActivity mActivity;

	public DialogUtils(MainActivity activity) {
		mActivity = activity;
	}

	/** Asks for a text and hands it to MainActivity.search. */
	public void showDialog() {
		// Final so the click listener can read what was typed at the moment the button is pressed.
		final EditText text = new EditText(mActivity);
		new AlertDialog.Builder(mActivity).setTitle(R.string.search).setView(text)
				.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The raw text is passed unchanged, so it may be empty; cancel has no
						// listener and only dismisses the dialog.
						mActivity.search(text.getText().toString());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
