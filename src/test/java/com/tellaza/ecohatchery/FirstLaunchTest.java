/*
 * Follows SplashScreen into home on a clean install and checks the copied preloaded database: its
 * lbult and replacement tables have rows, both table dates are stored, and the intro popup stays
 * up until its start button is pressed. The second test prepares a later launch with a cart row, a
 * saved zip and a newer date, launches home again, and checks that none of them was overwritten
 * and that no intro appeared.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.tellaza.ecohatchery.databasemanager.ShoppingList;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The first launch copies the preloaded database, stores its date and shows the intro. */
public class FirstLaunchTest extends AppTest {

	/**
	 * Opens and closes its own connection on each call and returns count(*) for a table name given
	 * by the test.
	 */
	private static int rows(Context ctx, String table) {
		SQLiteDatabase db = ctx.openOrCreateDatabase("ecohatchery", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	@Test
	public void firstLaunchCopiesDatabaseStoresDatesAndShowsIntro() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// 2100 ms is past the splash's two-second delay, which LaunchTest pins between 1900 and
		// 2100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		LightBulbFinderScreen home = follow(splash, LightBulbFinderScreen.class);

		assertTrue(rows(home, "lbult") > 0);
		assertTrue(rows(home, "replacement") > 0);
		Preferences prefs = Preferences.getInstance(home);
		assertEquals("20120313000000", prefs.getString("datelbult"));
		assertEquals("20120313000000", prefs.getString("datebdetails"));

		AlertDialog intro = latestDialog();
		assertTrue(intro.isShowing());
		intro.findViewById(R.id.popup_start).performClick();
		idle();
		assertFalse(intro.isShowing());
	}

	@Test
	public void laterLaunchKeepsDatabaseAndSkipsIntroOnceZipSaved() {
		LightBulbFinderScreen home = launch(LightBulbFinderScreen.class);
		SQLiteDatabase db = home.openOrCreateDatabase("ecohatchery", Context.MODE_PRIVATE, null);
		new ShoppingList(db).createRow("CFL13A19", "Lamp", "Basic", "Medium", "None", 60, 5, 2, "Kitchen", 0, 0, 0, 0, 0);
		db.close();
		Preferences prefs = Preferences.getInstance(home);
		prefs.addOrUpdateString("zipcode", "97201");
		prefs.addOrUpdateString("datelbult", "20240301000000");
		// The reset means only dialogs from the second launch are checked below.
		ShadowDialog.reset();

		home = launch(LightBulbFinderScreen.class);
		// Not copied again: the cart row and the newer date stay.
		assertEquals(1, rows(home, "shoppingcart"));
		assertEquals("20240301000000", prefs.getString("datelbult"));
		// The intro is recognised by its popup_start view.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertNull("intro shown", d.findViewById(R.id.popup_start));
		}
		// The banner request's progress dialog closes when the request is done.
		Dialog progress = ShadowDialog.getLatestDialog();
		await("banner request", () -> !progress.isShowing());
	}
}
