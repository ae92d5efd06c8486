/*
 * Drives MainActivity and FullScreenGalleryActivity under Robolectric against a real HTTP image
 * server run as a child process on a temporary copy of stubs/images. startServer and stopServer
 * bracket the class, and the two server-down tests stop and restart it themselves, so the server
 * is state every test shares. launch builds the activity and pumps the main looper until the first
 * load ends in a started gallery or a toast. Tests then act through menu items, dialog buttons and
 * back presses, and compare the grid's names with the served file names.
 */
package com.rallarel.imageneschistosas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.rallarel.imageneschistosas.models.WPImage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs MainActivity against stubs/ImageServer.java, started here on a copy of stubs/images. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * A temporary copy, so a test can add a file without touching stubs/images.
	 */
	private static File dir;
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		dir = Files.createTempDirectory("images").toFile();
		for (File image : new File("stubs/images").listFiles()) {
			Files.copy(image.toPath(), new File(dir, image.getName()).toPath());
		}
		// Runs the server from source with the same Java that runs the tests, passing the copied
		// folder as its only argument.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ImageServer.java", dir.getPath()).inheritIO().start();
		// Polls the port up to 300 times at 100 ms, about 30 seconds, and returns on the first
		// connection; if none succeeds it falls through quietly and the tests fail later.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("localhost", 8089)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Waiting for the process to end frees port 8089 before a test's finally block starts a
		// new server.
		server.destroy();
		server.waitFor();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about 10 seconds, idling the main looper each round so
		// results posted from background work get delivered; a timeout does not fail here, the
		// assertions after it do.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static MainActivity launch() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first load is over once the activity has either started the gallery or shown a
		// toast.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		return activity;
	}

	private static List<String> sorted(List<String> names) {
		List<String> copy = new ArrayList<String>(names);
		Collections.sort(copy);
		return copy;
	}

	private static List<String> served() {
		// Sorted because File.list gives no fixed order; tests compare against sorted copies
		// unless an order is itself under test.
		return sorted(Arrays.asList(dir.list()));
	}

	private static List<String> shown(MainActivity activity) {
		Adapter adapter = ((GridView) activity.findViewById(R.id.grid)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add((String) adapter.getItem(i));
		}
		return names;
	}

	private static List<String> galleryImages(Intent intent) {
		return ((WPImage) intent.getSerializableExtra(MainActivity.PARC_WPIMAGE)).getImages();
	}

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startOpensGalleryWithServedNamesAtStoredPosition() throws Exception {
		// Stores 2 under the key and in the file that FullScreenGalleryActivity writes, so the
		// gallery must be started at position 2.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.rallarel.imageneschistosas", 0).edit().putInt("last_image", 2).commit();
		MainActivity activity = launch();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullScreenGalleryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra(MainActivity.PARC_POSITION, -1));
		assertEquals(served(), sorted(galleryImages(intent)));
		assertEquals(served(), sorted(shown(activity)));
		// The first dialog shown during start-up must be closed once loading is done.
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
	}

	@Test
	public void startWithServerDownShowsError() throws Exception {
		// With the server stopped the first load fails; finally restarts it so later tests still
		// have a server.
		stopServer();
		try {
			MainActivity activity = launch();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error), ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
			assertTrue(activity.isFinishing());
		} finally {
			startServer();
		}
	}

	@Test
	public void gridShowsServedImages() throws Exception {
		GridView grid = launch().findViewById(R.id.grid);
		ImageView view = (ImageView) grid.getAdapter().getView(0, null, grid);
		// Waits until Picasso has delivered the first image into the view, then checks its size.
		waitFor(() -> view.getDrawable() != null);
		assertEquals(64, view.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void tapOpensGalleryWithShownListAtTappedPosition() throws Exception {
		MainActivity activity = launch();
		// Throws away the gallery intent from start-up, so the next read returns the one the tap
		// starts.
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).clickMenuItem(R.id.sort_down);
		GridView grid = activity.findViewById(R.id.grid);
		// After sorting down, position 1 is the second name in reverse order, and the intent must
		// carry the grid's current order, not the served one.
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra(MainActivity.PARC_POSITION, -1));
		assertEquals(shown(activity), galleryImages(intent));
	}

	@Test
	public void galleryOpensAtPositionAndStoresTheImageMovedTo() throws Exception {
		WPImage wpImage = new WPImage();
		wpImage.setImages(new ArrayList<String>(served()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenGalleryActivity.class)
				.putExtra(MainActivity.PARC_WPIMAGE, wpImage).putExtra(MainActivity.PARC_POSITION, 1);
		// Started directly with a two-extra intent, so no MainActivity or server is involved.
		Gallery gallery = Robolectric.buildActivity(FullScreenGalleryActivity.class, intent).setup().get().findViewById(R.id.gallery);
		assertEquals(1, gallery.getSelectedItemPosition());
		gallery.setSelection(2);
		// Idling lets the Gallery report the new selection, which triggers the preference write.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("com.rallarel.imageneschistosas", 0).getInt("last_image", -1));
	}

	/**
	 * Presses a button on the latest alert dialog and runs whatever it posted.
	 */
	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the search dialog from the menu, types the text into its EditText and presses the
	 * search button.
	 */
	private static void search(MainActivity activity, String text) {
		shadowOf(activity).clickMenuItem(R.id.action_search);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
		click(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void searchIgnoresCaseAndAlwaysSearchesTheFirstList() throws Exception {
		MainActivity activity = launch();
		search(activity, "gATo");
		assertEquals(Arrays.asList("gato_risa.png"), shown(activity));
		// The first search left only gato_risa.png shown, so finding Perro_Loco.png proves each
		// search runs over the full loaded list; the empty search then brings every name back.
		search(activity, "perro");
		assertEquals(Arrays.asList("Perro_Loco.png"), shown(activity));
		search(activity, "");
		assertEquals(served(), sorted(shown(activity)));
	}

	@Test
	public void sortDownThenUp() throws Exception {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.sort_down);
		// Sorting down must give exactly the reverse of the ascending file-name order.
		List<String> expected = served();
		Collections.reverse(expected);
		assertEquals(expected, shown(activity));
		shadowOf(activity).clickMenuItem(R.id.sort_up);
		assertEquals(served(), shown(activity));
	}

	@Test
	public void shuffleKeepsTheNames() throws Exception {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.random);
		assertEquals(served(), sorted(shown(activity)));
	}

	@Test
	public void refreshShowsANameAddedOnTheServer() throws Exception {
		MainActivity activity = launch();
		File added = new File(dir, "zorro_nuevo.png");
		// Copies an existing image under a new name so the refreshed listing has one extra line;
		// finally deletes it so other tests see the original set.
		Files.copy(new File(dir, "gato_risa.png").toPath(), added.toPath());
		try {
			shadowOf(activity).clickMenuItem(R.id.action_refresh);
			Dialog progress = ShadowDialog.getLatestDialog();
			// The refresh is finished once its progress dialog closes.
			waitFor(() -> !progress.isShowing());
			assertTrue(shown(activity).contains("zorro_nuevo.png"));
		} finally {
			added.delete();
		}
	}

	@Test
	public void refreshWithServerDownShowsErrorAndClosesProgress() throws Exception {
		MainActivity activity = launch();
		// Stopped after launch, so the first load succeeds and only the refresh fails.
		stopServer();
		try {
			shadowOf(activity).clickMenuItem(R.id.action_refresh);
			Dialog progress = ShadowDialog.getLatestDialog();
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
			assertFalse(progress.isShowing());
		} finally {
			startServer();
		}
	}

	@Test
	public void promoShowsOnFirstBackAndOpensTheStore() throws Exception {
		MainActivity activity = launch();
		// Discards the start-up gallery intent. The first back press is expected to show the promo
		// dialog, whose button opens the store page and sets "clicked" in the default preferences.
		shadowOf(activity).getNextStartedActivity();
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.imageButton1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.funny.gifs", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(preferences().getBoolean("clicked", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratePromptYesOpensTheStoreAndNoFinishes() throws Exception {
		// A lastUpdateTime one second in the past, with "reviewed" unset, is expected to make back
		// raise the rate prompt.
		long stamp = System.currentTimeMillis() - 1000;
		preferences().edit().putLong("lastUpdateTime", stamp).commit();
		MainActivity activity = launch();
		shadowOf(activity).getNextStartedActivity();
		activity.onBackPressed();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(preferences().getBoolean("reviewed", false));
		assertEquals("market://details?id=com.rallarel.imageneschistosas", shadowOf(activity).getNextStartedActivity().getDataString());

		// "reviewed" is cleared so the second back shows the prompt again; answering no must move
		// lastUpdateTime forward and finish.
		preferences().edit().putBoolean("reviewed", false).commit();
		activity.onBackPressed();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(preferences().getLong("lastUpdateTime", 0) > stamp);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitNeedsTwoBacksInARowAndAMenuActionResetsIt() throws Exception {
		// "reviewed" is true and lastUpdateTime is now, so back skips the prompts and goes
		// straight to the confirm-exit toast.
		preferences().edit().putBoolean("reviewed", true).putLong("lastUpdateTime", System.currentTimeMillis()).commit();
		MainActivity activity = launch();
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
		// A menu action between back presses must reset the count, so the next back only warns
		// again and the one after it finishes.
		shadowOf(activity).clickMenuItem(R.id.sort_up);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
