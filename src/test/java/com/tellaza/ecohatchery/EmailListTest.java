/*
 * Runs the e-mail flow against the ShopServer stub. Each test saves a zip, adds cart rows, presses
 * the list's e-mail button and types the address into the dialog, then reads what the stub
 * received on its update and list endpoints. The e-mail dialog is taken as the latest dialog right
 * after the button press, and the confirmation is recognised by its message ending in the address,
 * so the helpers depend on that order. Failures come from dropping the stub's list endpoint or
 * removing the active network.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tellaza.ecohatchery.stubserver.ShopServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * E-mail the shopping list. Zip 73301, one cart row of 2 CFL13A19 at 3 h a day (see
 * ShoppingListTest): lifetime 2 * 53.21 -> $106, CO2 2 * 66.90 -> 134 lb a year.
 */
public class EmailListTest extends CartAppTest {

	/**
	 * This relies on the e-mail dialog being the newest dialog. It is also used to retype the
	 * address in the same dialog after an error.
	 */
	private static Dialog emailDialog(String address) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.emailid_input)).setText(address);
		return d;
	}

	private static void awaitConfirmation(String address) {
		// The send runs on a worker, so the test polls. The null check covers the time before any
		// dialog is up.
		await("e-mail confirmation", () -> latestDialog() != null && shadowOf(latestDialog()).getMessage()
				.toString().endsWith("have been emailed to " + address));
	}

	@Test
	public void emailsTheListThenOffersTheFacebookPost() {
		homeWithZip("73301");
		ShoppingListScreen list = addToList("3.0", "2", "Kitchen & Bath");
		click(list, R.id.emailme_bnt);
		emailDialog("ann@example.com").findViewById(R.id.ok).performClick();
		awaitConfirmation("ann@example.com");

		assertEquals("ann@example.com", Preferences.getInstance(list).getString("emailid"));
		List<String> update = ShopServer.received(ShopServer.EP_EMAIL_UPDATE);
		assertEquals(1, update.size());
		// With the updates checkbox left at its default, the update call carries both the address
		// and the zip.
		assertTrue(update.get(0), update.get(0).contains("<email>ann@example.com</email><zip>73301</zip>"));
		List<String> sent = ShopServer.received(ShopServer.EP_EMAIL_LIST);
		assertEquals(1, sent.size());
		String body = sent.get(0);
		// This is one row for 2 bulbs: the row's lifetime saving is one bulb's 53.21 shown as $53,
		// and & in the location is sent escaped as &amp;.
		assertTrue(body, body.contains("<item><location>Kitchen &amp; Bath</location><fixture>Lamp</fixture>"
				+ "<bulbtype>Basic</bulbtype><base>Medium</base><watts>60</watts><usage>3</usage><qty>2</qty>"
				+ "<annual_saving>$5.66</annual_saving><lifetime_saving>$53</lifetime_saving>"
				+ "<code>CFL13A19</code></item>"));
		// The totals are for both bulbs: CO2 2 * 66.90 = 133.8 shown as 134 lb, and lifetime 2 *
		// 53.21 = 106.42 shown as $106.
		assertTrue(body, body.contains("<co2saving>134 lb/yr</co2saving><lifetime_saving>$106</lifetime_saving>"
				+ "<email>ann@example.com</email><zip>73301</zip>"));

		// Closing the confirmation leads straight to the Facebook question.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(list.getString(R.string.msg_facebook_confirm), dialogMessage());
	}

	@Test
	public void invalidAddressShowsTheErrorAndAStoredAddressSkipsTheDialog() {
		homeWithZip("73301");
		ShoppingListScreen list = addToList("3.0", "2", "Kitchen");
		click(list, R.id.emailme_bnt);
		// An address with no domain suffix is refused. The dialog stays open with its error text,
		// and nothing is stored.
		Dialog d = emailDialog("ann@example");
		d.findViewById(R.id.ok).performClick();
		idle();
		assertEquals(View.VISIBLE, d.findViewById(R.id.invalid_text).getVisibility());
		assertTrue(d.isShowing());
		assertEquals(null, Preferences.getInstance(list).getString("emailid"));

		// without updates, the update call carries no address but the list still goes to it
		((CheckBox) d.findViewById(R.id.email_checkbox)).setChecked(false);
		emailDialog("ann@example.com").findViewById(R.id.ok).performClick();
		awaitConfirmation("ann@example.com");
		assertFalse(Preferences.getInstance(list).getBoolean("emailupdates"));
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// The address is now stored, so the button sends without asking. Only one dialog with an
		// address field was ever shown.
		click(list, R.id.emailme_bnt);
		await("second e-mail", () -> ShopServer.received(ShopServer.EP_EMAIL_LIST).size() == 2);
		long emailDialogs = ShadowDialog.getShownDialogs().stream()
				.filter(shown -> shown.findViewById(R.id.emailid_input) != null).count();
		assertEquals(1, emailDialogs);
		List<String> update = ShopServer.received(ShopServer.EP_EMAIL_UPDATE);
		// This is the second update call, sent with the checkbox cleared.
		assertFalse(update.get(1), update.get(1).contains("<email>"));
		assertTrue(ShopServer.received(ShopServer.EP_EMAIL_LIST).get(1).contains("<email>ann@example.com</email>"));
		// the second confirmation's Close leaves no progress dialog over the list
		awaitConfirmation("ann@example.com");
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(progressShowing());
	}

	@Test
	public void yearlySavingOfOneBulbInTwoRowsIsSentToTheCent() {
		// 94103 (0.19 $/kWh) has a downloaded banner, so no default-banner pass sums the saving
		// again. A CFL13A19 for a 60 W bulb saves 1095 * 0.19 * 47 / 1000 = 9.78 a year at 3 h a
		// day, 19.56 at 6 h: 2 * 9.78 + 3 * 19.56 = 78.24.
		homeWithZip("94103");
		addToList("3.0", "2", "Kitchen");
		ShoppingListScreen list = addToList("6.0", "3", "Hall");
		assertEquals(View.INVISIBLE, list.findViewById(R.id.txtannualsaving).getVisibility());
		click(list, R.id.emailme_bnt);
		emailDialog("ann@example.com").findViewById(R.id.ok).performClick();
		awaitConfirmation("ann@example.com");
		String body = ShopServer.received(ShopServer.EP_EMAIL_LIST).get(0);
		// The yearly total is sent to the cent, not rounded to dollars like the lifetime totals.
		assertTrue(body, body.contains("<info><annual_saving>$78.24</annual_saving>"));
	}

	@Test
	public void aFailedSendShowsThePopupWithoutTheProgressDialog() {
		homeWithZip("73301");
		ShoppingListScreen list = addToList("3.0", "2", "Kitchen");
		// The stub fails only the list endpoint. The popup then shows the same no-connection text
		// as a missing network.
		ShopServer.drop(ShopServer.EP_EMAIL_LIST);
		click(list, R.id.emailme_bnt);
		emailDialog("ann@example.com").findViewById(R.id.ok).performClick();
		String failed = list.getString(R.string.err_no_connection);
		await("failure popup", () -> latestDialog() != null && failed.equals(dialogMessage()));
		assertFalse(progressShowing());
	}

	@Test
	public void withoutNetworkAPopupSaysSo() {
		homeWithZip("73301");
		ShoppingListScreen list = addToList("3.0", "2", "Kitchen");
		ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info counts as offline. The check comes before any request, so the
		// stub receives nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(list, R.id.emailme_bnt);
		emailDialog("ann@example.com").findViewById(R.id.ok).performClick();
		idle();
		assertEquals(list.getString(R.string.err_no_connection), dialogMessage());
		assertEquals(0, ShopServer.received(ShopServer.EP_EMAIL_LIST).size());
	}
}
