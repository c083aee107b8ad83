/*
 * Helpers shared by the cart tests, each of which waits for the background work it started before
 * returning, so a test's next step begins with no worker running. homeWithZip launches home and
 * saves a zip through SettingScreen. addToList writes the wizard's answers into
 * GlobalDataStore.summeryDataSet, presses Add to list on RecommendedBulb, and waits for the
 * shopping list's banner request. cartRows reads the stored cart back from the ecohatchery
 * database, so a test can check what Add to list wrote.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.tellaza.ecohatchery.databasemanager.ShoppingList;
import com.tellaza.ecohatchery.databasemanager.SummaryDataset;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the shopping list, e-mail and banner tests: a zip code saved through
 * SettingScreen, and cart rows put there by RecommendedBulb's Add to list.
 */
abstract class CartAppTest extends AppTest {

	/** Home's first launch (copies the preloaded database), then the zip code through SettingScreen. */
	static LightBulbFinderScreen homeWithZip(String zip) {
		LightBulbFinderScreen home = launch(LightBulbFinderScreen.class);
		SettingScreen settings = launch(SettingScreen.class);
		((EditText) settings.findViewById(R.id.zipcode_edit_text)).setText(zip);
		click(settings, R.id.next_btn);
		// The lookup runs in the background, and Preferences holds no lbkwh until it has finished,
		// so polling for a non-null value is how the test knows the zip was accepted.
		await("zip lookup", () -> Preferences.getInstance(settings).getString("lbkwh") != null);
		// Next finishes SettingScreen and starts ZipCodeInputScreen, so these two checks confirm
		// that the click handler ran to its end.
		await("zip screen", () -> settings.isFinishing());
		assertEquals(ZipCodeInputScreen.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		return home;
	}

	/** A 60 W lamp bulb (CFL13A19), see {@link #addToList(String, String, String, String, String)}. */
	static ShoppingListScreen addToList(String hours, String qty, String location) {
		return addToList("60", "CFL13A19", hours, qty, location);
	}

	/**
	 * The wizard's answers for a Lamp/Basic/Medium/None bulb, as InputSummaryScreen leaves them,
	 * then RecommendedBulb as InputSummaryScreen opens it for the matching row, and its Add to list.
	 */
	static ShoppingListScreen addToList(String watts, String bulbId, String hours, String qty, String location) {
		// This data set is a static store. Every field the wizard would fill is set again on each
		// call, so a second addToList leaves nothing behind from the first.
		SummaryDataset s = GlobalDataStore.summeryDataSet;
		s.setInputFixturetype("Lamp");
		s.setInputBulb_Style("Basic");
		s.setInputBase_type("Medium");
		s.setInputFeatures("None");
		s.setInputWatt(watts);
		s.setInputUsage(hours);
		s.setInputBulbQuantity(qty);
		s.setInputLocation(location);
		// RecommendedBulb reads these two extras. An empty comments string keeps the comment text
		// out of the way.
		Intent intent = new Intent().putExtra("bulbid", bulbId).putExtra("comments", "");
		RecommendedBulb reco = launch(RecommendedBulb.class, intent);
		click(reco, R.id.add_to_list);
		ShoppingListScreen list = follow(reco, ShoppingListScreen.class);
		// The list's onResume starts a banner request. Waiting here keeps that worker from running
		// on into the caller's next step.
		awaitBannerRequest();
		return list;
	}

	/**
	 * Waits until the banner request that home or the shopping list started on resuming is done
	 * (its worker dismisses the progress dialog last), so no worker outlives its step.
	 */
	static void awaitBannerRequest() {
		// The banner's ProgressDialog has to be the latest dialog, so the assertion fails if
		// anything else was shown after it.
		Dialog request = ShadowDialog.getLatestDialog();
		assertTrue(request instanceof ProgressDialog);
		await("banner request", () -> !request.isShowing());
		idle();
	}

	/** The cart rows as (quantity, location), in table order. */
	static List<String> cartRows(android.content.Context ctx) {
		SQLiteDatabase db = ctx.openOrCreateDatabase("ecohatchery", 0, null);
		Cursor c = new ShoppingList(db).getAllData();
		List<String> rows = new ArrayList<>();
		while (c.moveToNext()) {
			// Columns 7 and 8 are the quantity and the location in ShoppingList's column order.
			// For example, 2 bulbs in the Kitchen give "2@Kitchen".
			rows.add(c.getInt(7) + "@" + c.getString(8));
		}
		// The cursor is closed before its database, and each call opens a new connection.
		c.close();
		db.close();
		return rows;
	}
}
