package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** SettingScreen looks the zip code up, ZipCodeInputScreen shows and stores the cost. */
public class ZipCodeAndCostTest extends AppTest {

	/** Types the zip code on SettingScreen, taps Next and waits until its lookup is done. */
	private static SettingScreen lookUp(String zip) {
		SettingScreen s = launch(SettingScreen.class);
		type(s, R.id.zipcode_edit_text, zip);
		click(s, R.id.next_btn);
		await("zip lookup", () -> !progressShowing());
		return s;
	}

	private static void assertPopup(Activity a, int msg) {
		assertEquals(a.getString(msg), dialogMessage());
		assertNull(shadowOf(a).peekNextStartedActivity());
	}

	@Test
	public void knownZipStoresItsDataAndNextStoresTypedCost() {
		SettingScreen s = lookUp("10001");
		Preferences prefs = Preferences.getInstance(s);
		assertEquals("10001", prefs.getString("zipcode"));
		assertEquals("0.21", prefs.getString("kwh"));
		assertEquals("0.74", prefs.getString("lbkwh"));
		ZipCodeInputScreen z = follow(s, ZipCodeInputScreen.class);
		assertEquals("10001", text(z, R.id.zipcode_edit_text));
		assertEquals("0.21", text(z, R.id.cost_edit_text));

		type(z, R.id.cost_edit_text, "0.25");
		click(z, R.id.next_btn);
		assertEquals("0.25", prefs.getString("kwh"));
		assertEquals("0.74", prefs.getString("lbkwh"));
		follow(z, FixtureScreen.class);
	}

	@Test
	public void emptyShortAndUnknownZipShowTheirPopups() {
		SettingScreen s = lookUp("");
		assertPopup(s, R.string.err_zipcode_unavailable);
		s = lookUp("9410");
		assertPopup(s, R.string.err_invalid_zipcode);
		s = lookUp("12345");
		assertPopup(s, R.string.err_zipcode);
		assertFalse(Preferences.getInstance(s).sharedPreferences.contains("zipcode"));
	}

	@Test
	public void costScreenKeepsItsFieldsWhenTurnedAfterAnUnknownZip() {
		ActivityController<ZipCodeInputScreen> c = Robolectric
				.buildActivity(ZipCodeInputScreen.class, shadowOf(lookUp("94103")).getNextStartedActivity()).setup();
		EditText zip = c.get().findViewById(R.id.zipcode_edit_text);
		zip.setText("12345");
		zip.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		idle();
		assertPopup(c.get(), R.string.err_zipcode);
		c.recreate(); // the device turned
		assertEquals("12345", text(c.get(), R.id.zipcode_edit_text));
		assertEquals("0.19", text(c.get(), R.id.cost_edit_text));
	}

	@Test
	public void costScreenRejectsEmptyCostAndShortZipAndLooksUpAChangedZip() {
		ZipCodeInputScreen z = follow(lookUp("94103"), ZipCodeInputScreen.class);
		Preferences prefs = Preferences.getInstance(z);
		type(z, R.id.cost_edit_text, "");
		click(z, R.id.next_btn);
		assertPopup(z, R.string.err_zipcode_unavailable);
		type(z, R.id.cost_edit_text, "0.3");
		type(z, R.id.zipcode_edit_text, "941");
		click(z, R.id.next_btn);
		assertPopup(z, R.string.err_invalid_zipcode);
		assertEquals("0.19", prefs.getString("kwh"));

		// Next on the keyboard of the zip field looks a changed zip code up again.
		EditText zip = z.findViewById(R.id.zipcode_edit_text);
		zip.setText("60601");
		zip.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		idle();
		assertEquals("0.13", text(z, R.id.cost_edit_text));
		assertEquals("60601", prefs.getString("zipcode"));
		assertEquals("1.21", prefs.getString("lbkwh"));
	}
}
