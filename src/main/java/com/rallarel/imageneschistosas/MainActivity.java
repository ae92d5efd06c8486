/*
 * Shows a grid of images fetched in the background behind a splash screen, and opens a full-screen
 * gallery for them. onCreate starts a SyncData task with no progress dialog, which marks the first
 * load. On success that load copies the image list into mWPImageFirst, dismisses the splash and
 * opens the gallery at the last viewed position, while later refreshes go through a progress
 * dialog instead. Menu actions shuffle, sort or (through search) filter the list held in mWPImage
 * and rebuild the grid adapter from it. Back presses pass through a daily promo dialog, then a
 * rate prompt, then a two-press exit, all driven by values in default shared preferences.
 */
package com.rallarel.imageneschistosas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.facebook.AppEventsLogger;
import com.rallarel.imageneschistosas.adapters.GridImageAdapter;
import com.rallarel.imageneschistosas.models.WPImage;
import com.rallarel.imageneschistosas.util.Controller;
import com.rallarel.imageneschistosas.util.DialogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Intent extra keys under which the image model and the start position are passed to
	 * FullScreenGalleryActivity.
	 */
	public static final String PARC_WPIMAGE = "com.csform.android.wallpaper.WPImage";
	public static final String PARC_POSITION = "com.csform.android.wallpaper.Position";

	/**
	 * List currently shown in the grid; shuffling, sorting and search replace or reorder its
	 * images, and it is what the gallery receives.
	 */
	private WPImage mWPImage;
	/**
	 * Copy of the list from the first successful load, used as the source for every search so that
	 * filters do not narrow each other; a refresh does not update it.
	 */
	private ArrayList<String> mWPImageFirst;
	private DialogUtils dialog;
	private SyncData mSyncData;
	private CharSequence mTitle;
	protected GridView grid;
	private Dialog mSplashScreenDialog;
	private WebView statsWebView;
	
	/**
	 * Set by the first back press that reaches the exit step; any menu selection clears it, so
	 * exiting again needs two presses.
	 */
	private boolean mShouldFinish = false;
    /**
     * Gallery start position read from the named preferences file in onCreate, defaulting to 0
     * when nothing is stored.
     */
    private int last_image_viewed = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		getActionBar().setDisplayShowHomeEnabled(false);
		grid = findViewById(R.id.grid);
		// The no-argument task marks the first load; its onPostExecute runs on the UI thread after
		// onCreate returns, so the splash shown below is up before the result arrives.
		mSyncData = new SyncData();
		mSyncData.execute();
		grid.setOnItemClickListener(this);
		dialog = new DialogUtils(this);
    	SharedPreferences settings = getSharedPreferences("com.rallarel.imageneschistosas", MODE_PRIVATE);
    	last_image_viewed = settings.getInt("last_image", 0);
		showSplashScreen();
		AppEventsLogger.activateApp(this, Config.FACEBOOK_APP_ID);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		mShouldFinish = false;
		switch (item.getItemId()) {
		case R.id.action_refresh:
			refresh();
			break;
		case R.id.action_search:
			dialog.showDialog();
			break;
		case R.id.random:
			Dialog progressDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.please_wait));
			// Copies the images into a new list before shuffling and stores it back, then builds a
			// fresh adapter so the grid shows the new order.
			ArrayList<String> al = new ArrayList<String>();
			for(String st:mWPImage.getImages()){
				al.add(st);
			}
			Collections.shuffle(al);
			mWPImage.setImages(al);
			GridImageAdapter adapter = new GridImageAdapter(MainActivity.this, (ArrayList<String>) mWPImage.getImages());
			grid.setAdapter(adapter);
			progressDialog.dismiss();
			break;
		case R.id.sort_up:
			Dialog pDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.please_wait));
			// Sorts the list returned by getImages in natural String order; sort_down uses the
			// reverse comparator, so "a","c","b" becomes "c","b","a".
			Collections.sort(mWPImage.getImages());
			GridImageAdapter myadapter = new GridImageAdapter(MainActivity.this, (ArrayList<String>) mWPImage.getImages());
			grid.setAdapter(myadapter);
			pDialog.dismiss();
			break;
		case R.id.sort_down:
			Dialog myDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.please_wait));
			Comparator<String> comparator = Collections.reverseOrder();  
			Collections.sort(mWPImage.getImages(), comparator);
			GridImageAdapter myadapter2 = new GridImageAdapter(MainActivity.this, (ArrayList<String>) mWPImage.getImages());
			grid.setAdapter(myadapter2);
			myDialog.dismiss();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Checks run in order: promo first, then the rate prompt while "reviewed" is false, and
		// only then the two-press exit. With no stored lastUpdateTime the default 0 makes the
		// promo due on the first press.
		if(showPromo()){
			showPromoDialog();
		}else{
			boolean reviewed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("reviewed", false);
			if (!reviewed) {
				rateDialog();
			} else {
				if (!mShouldFinish) {
					makeToast(R.string.confirm_exit);
					mShouldFinish = true;
				} else {
					super.onBackPressed();
				}
			}
		}
		
	}

	/**
	 * Yes marks "reviewed" so later back presses skip this prompt, and opens the store listing,
	 * falling back to the web URL when no app handles the market scheme; it does not close the
	 * activity. No stores the current time as lastUpdateTime, which holds the promo off for a day,
	 * and then finishes.
	 */
	public void rateDialog() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.rate_dialog_title)
				.setMessage(R.string.rate_dialog_message)
				.setPositiveButton(R.string.exit_dialog_yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("reviewed", true);
						editor.commit();
						Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW);
				    	myAppLinkToMarket.setData(Uri.parse("market://details?id=com.rallarel.imageneschistosas"));            
				    	if (!MyStartActivity(myAppLinkToMarket)) 
				    	{               
				    		myAppLinkToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.rallarel.imageneschistosas"));              
				    		MyStartActivity(myAppLinkToMarket);            
				    		}   		       
				    	}
				}).setNegativeButton(R.string.exit_dialog_no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						long lastUpdateTime = System.currentTimeMillis();
				        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
				        SharedPreferences.Editor editor = settings.edit();
				        editor.putLong("lastUpdateTime",lastUpdateTime);
				        editor.commit();
						finish();
					}
				}).show();
	}

	/**
	 * Passing a dialog makes SyncData treat this as a refresh: it dismisses the dialog instead of
	 * leaving the splash, and mWPImageFirst is not rebuilt.
	 */
	public void refresh() {
		Dialog progressDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.please_wait));
		mSyncData = new SyncData(progressDialog);
		mSyncData.execute();
	}

	/**
	 * Case-insensitive substring match over mWPImageFirst, not the current list; for example "cat"
	 * keeps "Cat_01" and "bobcat". An empty query matches every entry because contains("") is
	 * true.
	 */
	public void search(String result) {
		Dialog progressDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.please_wait));
		progressDialog.show();
		String text =result.toUpperCase();
		ArrayList<String> al = new ArrayList<String>();
		for(String st:mWPImageFirst){
			if(st.toUpperCase().contains(text)){
				al.add(st);
			}
		}
		mWPImage.setImages(al);
		GridImageAdapter adapter = new GridImageAdapter(MainActivity.this, (ArrayList<String>) mWPImage.getImages());
		grid.setAdapter(adapter);
		progressDialog.dismiss();
	}

	protected void setGridAdapter(int position) {
		// Always throws, so any call that reaches this implementation ends in a RuntimeException.
		throw new RuntimeException("Override this method in your class.");
	}

	@SuppressLint("NewApi")
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		// On API 11 and above the action bar title is set; older versions fall back to the window
		// title.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setTitle(mTitle);
		} else {
			super.setTitle(mTitle);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mSyncData is null once the first load has finished, because hideSplashScreen clears it,
		// so only a running first load or a refresh task is cancelled here, with interruption
		// allowed.
		if (mSyncData != null)
			mSyncData.cancel(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private class SyncData extends AsyncTask<Void, Void, Integer> {
		/**
		 * Null for the first load and set for refreshes; onPostExecute branches on this to pick
		 * the first-load or the refresh path.
		 */
		Dialog progressDialog;

		public SyncData() {
		}

		public SyncData(Dialog progressDialog) {
			this.progressDialog = progressDialog;
			this.progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				// Assigned on the background thread. It returns -1 on IOException, which
				// onPostExecute reports as an error toast after closing the progress dialog, or
				// cancelling the splash, which closes the activity.
				mWPImage = Controller.fetchWPImage();
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// first load (no progress dialog): keep the full list for searching and leave the splash screen
				if (progressDialog == null) {
					mWPImageFirst = new ArrayList<String>();
					for(String st: mWPImage.getImages()){
						mWPImageFirst.add(st);
					}
					// Waits 1.5 seconds on the UI thread before leaving the splash.
					SystemClock.sleep(1500);
					hideSplashScreen();
				} else {
					progressDialog.dismiss();
				}
				// Both success paths rebuild the grid from the newly fetched list.
				GridImageAdapter adapter = new GridImageAdapter(MainActivity.this, (ArrayList<String>) mWPImage.getImages());
				grid.setAdapter(adapter);

			} else {
				if (progressDialog != null)
					progressDialog.dismiss();
				else
					mSplashScreenDialog.cancel();
				showToast(R.string.error);
			}
		}
	}

	private void showSplashScreen() {
		// Cancelling this dialog, whether by back press or by a failed first load, finishes the
		// activity, while dismissing it in hideSplashScreen does not.
		mSplashScreenDialog = new Dialog(this, R.style.SplashScreenStyle);
		mSplashScreenDialog.setContentView(R.layout.splash_screen);
		mSplashScreenDialog.show();
		mSplashScreenDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		// A web view inside the splash loads a remote page; its client overrides onPageFinished
		// with an empty body.
		statsWebView = mSplashScreenDialog.findViewById(R.id.webViewStats);
		statsWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				}
		});
		statsWebView.loadUrl("https://stats-host.example/stats.html");
	}

	/**
	 * Runs only from the first-load path. It nulls the splash so a second call skips the dismiss,
	 * clears mSyncData so onDestroy has nothing to cancel, and opens the gallery at
	 * last_image_viewed.
	 */
	public void hideSplashScreen() {
		if (mSplashScreenDialog != null) {
			mSplashScreenDialog.dismiss();
			mSplashScreenDialog = null;
		}
		mSyncData = null;
		Intent intent = new Intent(this, FullScreenGalleryActivity.class);
		intent.putExtra(MainActivity.PARC_WPIMAGE, mWPImage);
		intent.putExtra(MainActivity.PARC_POSITION, last_image_viewed);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position indexes into the current list in mWPImage, which may be sorted,
		// shuffled or filtered.
		Intent intent = new Intent(this, FullScreenGalleryActivity.class);
		intent.putExtra(MainActivity.PARC_WPIMAGE, mWPImage);
		intent.putExtra(MainActivity.PARC_POSITION, position);
		startActivity(intent);
	}
	
	/**
	 * Returns false instead of throwing when no installed activity handles the intent, letting
	 * callers try a fallback URI.
	 */
	private boolean MyStartActivity(Intent aIntent) 
		{        
		try
		{            
			startActivity(aIntent);            
			return true;        
		} 
		catch (ActivityNotFoundException e)        
			{            
			return false;        
			}    
		}
		  
	public boolean showPromo() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Long lastUpdateTime = prefs.getLong("lastUpdateTime",0);
		boolean clicked = prefs.getBoolean("clicked",false);
		// show at most once a day until the promo has been clicked
		if((!clicked) && ((lastUpdateTime + DateUtils.DAY_IN_MILLIS) < System.currentTimeMillis())){
			return true;
		}else{
			return false;
		}
		
	}

	public void showPromoDialog() {
		// Any dismissal of this dialog, including the cancel after the store button, finishes the
		// activity; the close button calls finish directly.
		final Dialog dialog = new Dialog(this, R.style.SplashScreenStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.promo_dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0) {
				finish();	
			}
		});
		ImageButton imageView_close = dialog.findViewById(R.id.imageView_close);
		imageView_close.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageButton imageButton = dialog.findViewById(R.id.imageButton1);
		// Opens the promoted app's store page, using the web URL if the market scheme has no
		// handler, and sets "clicked" so showPromo returns false from then on.
		imageButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				String appPackageName = "com.funny.gifs";
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ appPackageName)));
					dialog.cancel();
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName)));
					dialog.cancel();
				}
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("clicked", true);
				editor.commit();
			}
		});
		dialog.show();
		// The time is recorded when the dialog is shown, not when it closes, so the promo waits a
		// day after each showing.
		long lastUpdateTime = System.currentTimeMillis();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastUpdateTime",lastUpdateTime);
        editor.commit();
	}
}
