/*
 * Seeds the stored settings, opens MainSettings and leaves it by the back key, the back tab or the
 * home tab. Each test checks which values reach Preferences and which e-mail updates reach
 * ShopServer. An invalid cost, e-mail or zip keeps the screen open with a popup and stores
 * nothing, and a changed zip is looked up again for the cost and the CO2 rate. The prefs field is
 * set by open() and read by the assertions afterwards.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tellaza.ecohatchery.stubserver.ShopServer;
import com.tellaza.ecohatchery.util.EcoUtil;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MainSettings shows the stored settings and stores only valid input when left. */
public class SettingsTest extends AppTest {

	private Preferences prefs;

	private MainSettings open() {
		// Written before launch so the screen shows them; co2share is not seeded, yet the CO2 box
		// starts ticked.
		prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
		prefs.addOrUpdateString("zipcode", "94103");
		prefs.addOrUpdateString("kwh", "0.19");
		prefs.addOrUpdateString("lbkwh", "0.53");
		prefs.addOrUpdateString("emailid", "old@example.com");
		prefs.addOrUpdateBoolean("emailupdates", false);
		return launch(MainSettings.class);
	}

	private static void back(Activity a) {
		// Both the down and the up event are sent, as a real key press would; idle lets the leave
		// handling finish.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Staying means the popup with this message, no finish and no started screen.
	 */
	private void assertStays(MainSettings m, int msg) {
		assertEquals(m.getString(msg), dialogMessage());
		assertFalse(m.isFinishing());
		assertNull(shadowOf(m).peekNextStartedActivity());
	}

	@Test
	public void showsStoredValuesAndBackStoresValidInput() {
		MainSettings m = open();
		assertEquals("94103", text(m, R.id.zipcode_edit_text));
		assertEquals("0.19", text(m, R.id.cost_edit_text));
		assertEquals("old@example.com", text(m, R.id.email_edit_text));
		CheckBox email = m.findViewById(R.id.email_checkbox);
		CheckBox co2 = m.findViewById(R.id.co2_checkbox);
		assertFalse(email.isChecked());
		assertTrue(co2.isChecked());

		type(m, R.id.zipcode_edit_text, "10001");
		type(m, R.id.cost_edit_text, "0.3");
		type(m, R.id.email_edit_text, "me@example.com");
		email.performClick();
		co2.performClick();
		back(m);
		assertTrue(m.isFinishing());
		assertEquals("10001", prefs.getString("zipcode"));
		assertEquals("0.3", prefs.getString("kwh"));
		// lbkwh is replaced by the rate found for the new zip, while kwh keeps the typed cost.
		assertEquals("0.74", prefs.getString("lbkwh"));
		assertEquals("me@example.com", prefs.getString("emailid"));
		assertTrue(prefs.getBoolean("emailupdates"));
		assertFalse(prefs.getBoolean("co2share"));
		List<String> sent = ShopServer.received(ShopServer.EP_EMAIL_UPDATE);
		assertEquals(1, sent.size());
		// Ticking the e-mail box sends one update carrying the new address and zip.
		assertTrue(sent.get(0), sent.get(0).contains("<email>me@example.com</email><zip>10001</zip>"));
	}

	@Test
	public void invalidCostEmailOrZipKeepsTheScreenWithItsPopup() {
		MainSettings m = open();
		// A cost that is no number counts as 0: leaving the field, then leaving the screen.
		EditText cost = m.findViewById(R.id.cost_edit_text);
		cost.requestFocus();
		cost.setText(".");
		m.findViewById(R.id.email_edit_text).requestFocus();
		idle();
		assertStays(m, R.string.err_invalid_cost);
		// Reset so the back key has to raise the cost popup again instead of the first one being
		// matched.
		ShadowDialog.reset();
		back(m);
		assertStays(m, R.string.err_invalid_cost);

		type(m, R.id.cost_edit_text, "0.2");
		type(m, R.id.email_edit_text, "me@example");
		click(m, R.id.back_tab);
		assertStays(m, R.string.err_invalid_email);

		type(m, R.id.email_edit_text, "old@example.com");
		type(m, R.id.zipcode_edit_text, "9410");
		click(m, R.id.home_tab);
		assertStays(m, R.string.err_invalid_zipcode);

		// None of the refused exits stored a value or sent an update.
		assertEquals("94103", prefs.getString("zipcode"));
		assertEquals("0.19", prefs.getString("kwh"));
		assertTrue(ShopServer.received(ShopServer.EP_EMAIL_UPDATE).isEmpty());
	}

	@Test
	public void zipLookupWithoutAnswerClearsTheCostAndKeepsTheScreen() throws IOException {
		MainSettings m = open();
		String zipData = EcoUtil.URL_ZIP_DATA;
		// With an empty zip-data answer, touching the cost field starts a lookup that clears it,
		// and leaving is refused.
		EcoUtil.URL_ZIP_DATA = emptyAnswerUrl();
		try {
			click(m, R.id.cost_edit_text);
			assertEquals("", text(m, R.id.cost_edit_text));
			click(m, R.id.back_tab);
			assertStays(m, R.string.err_zipcode);
		} finally {
			EcoUtil.URL_ZIP_DATA = zipData;
		}
		assertEquals("0.19", prefs.getString("kwh"));
	}

	@Test
	public void zipIsLookedUpAgainForCostAndCo2() {
		MainSettings m = open();
		// Without a typed cost an unknown zip is refused.
		type(m, R.id.cost_edit_text, "");
		type(m, R.id.zipcode_edit_text, "12345");
		click(m, R.id.home_tab);
		assertStays(m, R.string.err_zipcode);

		// With a typed cost it is kept, with the average CO2 factor.
		type(m, R.id.cost_edit_text, "0.2");
		click(m, R.id.back_tab);
		assertTrue(m.isFinishing());
		assertEquals("12345", prefs.getString("zipcode"));
		assertEquals("0.2", prefs.getString("kwh"));
		assertEquals(GlobalDataStore.avgCO2SavingLbKwh, prefs.getString("lbkwh"));

		// A known zip without a typed cost takes the looked-up cost; home tab goes home.
		m = launch(MainSettings.class);
		type(m, R.id.cost_edit_text, "");
		type(m, R.id.zipcode_edit_text, "60601");
		click(m, R.id.home_tab);
		// 60601 is known, so its looked-up cost and CO2 rate replace the stored ones.
		assertEquals("0.13", prefs.getString("kwh"));
		assertEquals("1.21", prefs.getString("lbkwh"));
		Intent home = shadowOf(m).getNextStartedActivity();
		assertEquals(LightBulbFinderScreen.class.getName(), home.getComponent().getClassName());
		assertFalse(home.getBooleanExtra("appexit", true));
		assertTrue(m.isFinishing());
		// With the e-mail box unchecked the update goes without the address.
		List<String> sent = ShopServer.received(ShopServer.EP_EMAIL_UPDATE);
		// The first update was sent when leaving with 12345.
		assertEquals(2, sent.size());
		assertFalse(sent.get(1), sent.get(1).contains("<email>"));
	}
}
