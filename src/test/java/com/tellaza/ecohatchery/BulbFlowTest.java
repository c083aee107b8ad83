/*
 * Helpers shared by the bulb tests, built on AppTest's launch, follow and click. wizard walks the
 * eight input screens in order and fails at any screen that starts a different class than
 * expected. inputs writes the same kind of values straight into GlobalDataStore's summary for
 * tests that begin after the wizard. find clicks Find and waits for the result screen's intent.
 * dbValue reads the first column of the first row of a query against the app's database.
 */
package com.tellaza.ecohatchery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Gallery;

import org.robolectric.RuntimeEnvironment;

import com.tellaza.ecohatchery.databasemanager.SummaryDataset;

/**
 * Steps shared by the bulb-finding tests: the wizard, a first launch that copies
 * the preloaded database, the stored zip data, and reads of what the app stored.
 */
public abstract class BulbFlowTest extends AppTest {

	/** Gallery positions as the screens list them. */
	static final int LAMP = 1, PENDANT = 3, CEILING = 4, CAN = 10, TRACK = 11;
	static final int BASIC = 1, R30 = 7;
	static final int MEDIUM = 0, CANDLE_BASE = 1;
	/**
	 * Positions, not watt values: W60 is position 8 in the gallery.
	 */
	static final int W25 = 3, W40 = 5, W60 = 8, W75 = 10;

	/** First launch (home copies the preloaded database), then the zip data SettingScreen stores for 94103. */
	protected static void firstLaunchWithZip() {
		launch(LightBulbFinderScreen.class);
		Preferences prefs = prefs();
		// The zip, rate and per-kWh values go straight into preferences rather than through
		// SettingScreen.
		prefs.addOrUpdateString("zipcode", "94103");
		prefs.addOrUpdateString("kwh", "0.19");
		prefs.addOrUpdateString("lbkwh", "0.53");
	}

	protected static Preferences prefs() {
		return Preferences.getInstance(RuntimeEnvironment.getApplication());
	}

	protected static void tap(Activity a, int position) {
		Gallery g = (Gallery) a.findViewById(R.id.gallery1);
		// The item click with a null view fires the gallery's item listener for that position;
		// idle then lets the resulting start of the next screen run.
		g.performItemClick(null, position, position);
		idle();
	}

	protected static int selected(Activity a) {
		return ((Gallery) a.findViewById(R.id.gallery1)).getSelectedItemPosition();
	}

	/** FixtureScreen to InputSummaryScreen by gallery taps, a feature button and typed text. */
	protected static InputSummaryScreen wizard(int fixture, int style, int base, int feature, int watt, String hours,
			int qtyPos, String location) {
		Activity a = launch(FixtureScreen.class);
		tap(a, fixture);
		tap(a = follow(a, BulbStyleScreen.class), style);
		tap(a = follow(a, BaseTypeScreen.class), base);
		click(a = follow(a, SelectFeatureScreen.class), feature);
		tap(a = follow(a, InputWattsScreen.class), watt);
		a = follow(a, InputBulbUsageScreen.class);
		// Hours and location are typed rather than tapped; the next button reads them from the
		// edit text.
		type(a, R.id.hrs_edit_text, hours);
		click(a, R.id.next_btn);
		tap(a = follow(a, InputQuantityScreen.class), qtyPos);
		a = follow(a, InputLocationScreen.class);
		type(a, R.id.location_edit_text, location);
		click(a, R.id.next_btn);
		return follow(a, InputSummaryScreen.class);
	}

	/** The inputs as the wizard screens store them, for tests of what follows the wizard. */
	protected static void inputs(String fixture, String style, String base, String feature, String watt, String hours,
			String qty) {
		SummaryDataset s = GlobalDataStore.summeryDataSet;
		s.setInputFixturetype(fixture);
		s.setInputBulb_Style(style);
		s.setInputBase_type(base);
		s.setInputFeatures(feature);
		s.setInputWatt(watt);
		s.setInputUsage(hours);
		s.setInputBulbQuantity(qty);
		// Location is always Hall, since inputs takes no parameter for it.
		s.setInputLocation("Hall");
	}

	/** Find on the summary, run until the result screen starts; returns its intent. */
	protected static Intent find(InputSummaryScreen summary) {
		click(summary, R.id.next_btn);
		Intent[] next = new Intent[1];
		// The intent is kept inside the condition because getNextStartedActivity consumes it;
		// reading it a second time after the wait would return null.
		await("result screen", () -> (next[0] = shadowOf(summary).getNextStartedActivity()) != null);
		return next[0];
	}

	/** One value of the app database, by a query with arguments. */
	protected static String dbValue(String sql, String... args) {
		SQLiteDatabase db = RuntimeEnvironment.getApplication()
				.openOrCreateDatabase("ecohatchery", 0, null);
		try (Cursor c = db.rawQuery(sql, args)) {
			// Null when the query returns no row.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}
}
