/*
 * Walks a purchase from the shopping list through the address, shipping cost, contact, billing and
 * card screens against ShopServer. Along the way it checks the totals shown, the XML bodies
 * ShopServer received and the analytics events FlurryAgent recorded. Each screen is reached by
 * clicking its continue button and following the started activity. Screens that wait on a request
 * are reached with awaitNext, which polls until a start is pending. The cart is written to and
 * counted in the app's ecohatchery database directly, and the network is switched through the
 * shadow ConnectivityManager.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.tellaza.ecohatchery.databasemanager.ShoppingList;
import com.tellaza.ecohatchery.stubserver.ShopServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

/** The purchase, with the analytics events the purchase screens log. */
public class PurchaseTest extends CartAppTest {

	/**
	 * The cart ends with 5 of the recommended bulb (2 inserted for Hall plus 3 added for Kitchen)
	 * and 1 CFL9A19; the five share purchase row 0, so 5 x 3.49 = 17.45.
	 */
	@Test
	public void buyFromShoppingListToOrderConfirmation() {
		ShoppingListScreen list = cartFromRecommendedBulb(); // with a Hall row of the same bulb and a CFL9A19
		click(list, R.id.submit_btn);
		PurchaseScreen items = follow(list, PurchaseScreen.class);
		// 17.45 for the five bulbs of row 0 plus 2.99 for the single CFL9A19.
		assertEquals("$20.44", text(items, R.id.totalbulb_cost));
		View row = row(items, 0);
		assertEquals("Brightway 13W Spiral CFL Medium Base ENERGY STAR", text(row, R.id.pur_description1));
		assertEquals("$3.49 5 $17.45", line(row, R.id.pur_est_price, R.id.pur_bulb_text, R.id.pur_total));

		click(items, R.id.continue_btn);
		PurchaseData address = follow(items, PurchaseData.class);
		fillAddress(address, "CA", "94103");
		type(address, R.id.first_name, "Pat & Sam"); // sent escaped, as XML text
		click(address, R.id.continue_btn);
		// Continue sends the shipping-cost request, so the next screen opens only after ShopServer
		// answers; awaitNext polls for it instead of following at once.
		PurchaseShippingScreen shipping = awaitNext(address, PurchaseShippingScreen.class);
		assertImageKeptOnReturn(address, R.id.continue_btn);
		String cost = received(ShopServer.EP_SHIPPING_COST, 0);
		// The first name must arrive with its ampersand escaped, and the banner's promo code
		// stored by launchHome goes along with the address.
		assertTrue(cost, cost.contains("<fname>Pat &amp; Sam</fname>") && cost.contains("<promo_code>SAVE10</promo_code>"));
		// 5 x 3.49 + 2.99 = 20.44, 10% off each item, shipping 4.95 + 5 x 0.50, CA tax 7.25% of 18.39
		assertEquals("$20.44 -$2.05 $7.45 $1.33 $27.17", line(shipping.getWindow().getDecorView(), R.id.totalbulb_cost,
				R.id.total_discount, R.id.shipping_cost, R.id.salestax_cost, R.id.total_cost));
		// Discounts show per unit, quantity and line total: 0.35 x 5 = 1.75 for row 0 and 0.30 x 1
		// for the CFL9A19, which together make the 2.05 of the summary.
		assertEquals("-$0.35 5 -$1.75", line(row(shipping, 0), R.id.discount_cost, R.id.discount_qty, R.id.discount_total));
		assertEquals("-$0.30 1 -$0.30", line(row(shipping, 1), R.id.discount_cost, R.id.discount_qty, R.id.discount_total));

		click(shipping, R.id.continue_btn);
		ContactDetailsScreen contact = follow(shipping, ContactDetailsScreen.class);
		assertImageKeptOnReturn(shipping, R.id.continue_btn);
		Dialog email = emailDialog(contact, "buyer@example.com");
		assertFalse(email.isShowing());
		assertEquals("buyer@example.com", text(contact, R.id.email));
		type(contact, R.id.phone_no, "4155550100");
		click(contact, R.id.continue_btn);
		CreditCardBilling billing = follow(contact, CreditCardBilling.class);
		// Billing opens filled from the shipping address, its six fields joined by spaces.
		assertEquals("Pat & Sam Lee 1 Market St San Francisco CA 94103", line(billing.getWindow().getDecorView(), ADDRESS));
		click(billing, R.id.continue_btn);
		CreditCardInfo card = follow(billing, CreditCardInfo.class);
		type(card, R.id.cardno, "4111111111111111");
		type(card, R.id.verificationno, "123");
		// Spinner positions count from 0: card type 1 is MasterCard, month 2 is March (sent as 03)
		// and year 1 is the year after the current one, as the expected order body shows.
		select(card, R.id.cardtype, 1);
		select(card, R.id.month, 2);
		select(card, R.id.year, 1);
		click(card, R.id.purchase_btn);
		// ErrorScreen is expected here; billing goes through below only once
		// setBillingAccepts(true) has been called.
		ErrorScreen error = awaitNext(card, ErrorScreen.class);
		String order = received(ShopServer.EP_PURCHASE_LIST, 0);
		// Computed at run time so the check holds in any year: the current year plus 1, followed
		// by 03.
		String expiry = (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1) + "03";
		assertTrue(order, order.contains("<carddetails><cardtype>MasterCard</cardtype><cardno>4111111111111111</cardno>"
				+ "<cardexpiry>" + expiry + "</cardexpiry><verifno>123</verifno></carddetails>")
				&& order.contains("<billingaddr><fname>Pat &amp; Sam</fname>") && order.contains("<cartid>CART"));

		click(error, R.id.error_try);
		CreditCardInfo again = follow(error, CreditCardInfo.class);
		assertEquals("4111111111111111 123", line(again.getWindow().getDecorView(), R.id.cardno, R.id.verificationno));
		assertEquals("MasterCard Mar", ((Spinner) again.findViewById(R.id.cardtype)).getSelectedItem() + " "
				+ ((Spinner) again.findViewById(R.id.month)).getSelectedItem());
		ShopServer.setBillingAccepts(true);
		click(again, R.id.purchase_btn);
		awaitNext(again, OrderConfirmationScreen.class);
		// The retry carries the same expiry, and a confirmed order leaves no rows in shoppingcart.
		assertTrue(received(ShopServer.EP_PURCHASE_LIST, 1).contains("<cardexpiry>" + expiry + "</cardexpiry>"));
		assertEquals(0, cartRows());
		// containsAll checks only that each event was logged at least once, not their order.
		assertTrue(FlurryAgent.RECORDED.toString(), FlurryAgent.RECORDED.containsAll(Arrays.asList(
				"onEvent:Buy Online", "onEvent:Purchase - Shipping Address", "onEvent:Purchase - Shipping cost",
				"onEvent:Purchase - Contact details", "onEvent:Purchase - Billing Address",
				"onEvent:Purchase - Credit Card Details", "onEvent:Purchase - Order failure",
				"onEvent:Purchase - Order confirmation")));
	}

	/**
	 * The form checks empty fields first, then the zip length, then the network, then the promo
	 * code, and only then the server's address check.
	 */
	@Test
	public void addressFormRefusesIncompleteShortZipUnknownPromoAndUnshippableAddress() {
		launchHome("60601"); // banner promo EXPIRED1, unknown to getdiscount
		insertCartRow("CFL13A19", 3, "Kitchen");
		PurchaseData form = launch(PurchaseData.class);
		// State ZZ, a four-digit zip and an empty city: the incomplete form is reported before the
		// short zip.
		fillAddress(form, "ZZ", "6060");
		type(form, R.id.city, "");
		click(form, R.id.continue_btn);
		assertEquals(string(R.string.err_incomplete_form), dialogMessage());
		type(form, R.id.city, "Chicago");
		click(form, R.id.continue_btn);
		assertEquals(string(R.string.err_invalid_zipcode), dialogMessage());
		// Both refusals come from the form itself, so ShopServer has received no shipping-cost
		// body.
		assertTrue(ShopServer.received(ShopServer.EP_SHIPPING_COST).isEmpty());

		type(form, R.id.zipcode, "60601");
		// With the network off the form refuses before it asks about the discount.
		network(false);
		click(form, R.id.continue_btn);
		assertEquals(string(R.string.err_no_netowrk), dialogMessage());
		network(true);
		// awaitDialog clicks continue itself; the promo code unknown to getdiscount makes the form
		// ask whether to go on without it.
		AlertDialog discount = awaitDialog(form, R.string.msg_invalid_discount);
		discount.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Cancel: stays on the form
		idle();
		assertTrue(ShopServer.received(ShopServer.EP_SHIPPING_COST).isEmpty());
		assertNull(shadowOf(form).peekNextStartedActivity());

		// awaitDialog resets the dialog record, so this waits for a new dialog rather than
		// matching the one just cancelled.
		discount = awaitDialog(form, R.string.msg_invalid_discount);
		discount.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Continue without the discount
		// Going on without the discount sends the address, which is refused while the state is ZZ,
		// so no screen starts.
		await("address refusal", () -> shows(R.string.err_invalid_ship_addr));
		assertNull(shadowOf(form).peekNextStartedActivity());

		type(form, R.id.state, "IL");
		// The promo code is still unknown, so the discount question comes again before the IL
		// address goes out.
		awaitDialog(form, R.string.msg_invalid_discount).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PurchaseShippingScreen shipping = awaitNext(form, PurchaseShippingScreen.class);
		// no discount: its line and the per-item discount rows are left out
		assertEquals(View.GONE, shipping.findViewById(R.id.total_discount).getVisibility());
		assertNull(row(shipping, 0).findViewById(R.id.discount_total));
		// Three bulbs at 3.49 give 10.47; 10.47 + 5.95 + 0.65 = 17.07, with no discount in the
		// sum.
		assertEquals("$10.47 $5.95 $0.65 $17.07", line(shipping.getWindow().getDecorView(), R.id.totalbulb_cost,
				R.id.shipping_cost, R.id.salestax_cost, R.id.total_cost));
	}

	/**
	 * Starts on the contact screen with only a first name in GlobalDataStore.purchaseDataSet, as
	 * if the address form had been passed.
	 */
	@Test
	public void contactBillingAndCardRefuseIncompleteEntriesAndCancelClearsThePurchase() {
		launch(LightBulbFinderScreen.class); // no zip code saved: no banner, no promo code
		insertCartRow("CFL13A19", 3, "Kitchen");
		GlobalDataStore.purchaseDataSet.setFirstName("Pat");
		ContactDetailsScreen contact = launch(ContactDetailsScreen.class);
		click(contact, R.id.continue_btn);
		assertEquals(string(R.string.err_incomplete_form), dialogMessage());
		// An invalid address keeps the dialog open with invalid_text visible; cancel then closes
		// it without filling the field.
		Dialog email = emailDialog(contact, "not-an-address");
		assertTrue(email.isShowing());
		assertEquals(View.VISIBLE, email.findViewById(R.id.invalid_text).getVisibility());
		email.findViewById(R.id.cancel).performClick();
		type(contact, R.id.phone_no, "5125550100");
		click(contact, R.id.continue_btn);
		// A phone number alone is still incomplete; the e-mail is needed too.
		assertEquals(string(R.string.err_incomplete_form), dialogMessage());
		emailDialog(contact, "buyer@example.com");
		click(contact, R.id.continue_btn);

		CreditCardBilling billing = follow(contact, CreditCardBilling.class);
		click(billing, R.id.radio_no);
		// radio_no empties all six address fields: six empty texts joined by spaces give five
		// spaces.
		assertEquals("     ", line(billing.getWindow().getDecorView(), ADDRESS));
		fillAddress(billing, "NY", "10001");
		type(billing, R.id.address, "");
		click(billing, R.id.continue_btn);
		assertEquals(string(R.string.err_incomplete_form), dialogMessage());
		assertNull(shadowOf(billing).peekNextStartedActivity());
		type(billing, R.id.address, "5 Broadway");
		click(billing, R.id.continue_btn);

		CreditCardInfo card = follow(billing, CreditCardInfo.class);
		type(card, R.id.cardno, "4111111111111111");
		click(card, R.id.purchase_btn);
		// A card number without the verification code is refused as invalid data.
		assertEquals(string(R.string.err_invalid_data), dialogMessage());
		click(card, R.id.whatisthis);
		AlertDialog help = latestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.back_dialog).performClick();
		assertFalse(help.isShowing());
		type(card, R.id.verificationno, "123");
		network(false);
		click(card, R.id.purchase_btn);
		assertEquals(string(R.string.err_no_netowrk), dialogMessage());
		network(true);
		click(card, R.id.purchase_btn);
		ErrorScreen error = awaitNext(card, ErrorScreen.class);
		String billed = received(ShopServer.EP_PURCHASE_LIST, 0);
		// fillAddress always types San Francisco, so the city stays while state and zip are the NY
		// ones.
		assertTrue(billed, billed.contains("<billingaddr><fname>Pat</fname><lname>Lee</lname><addr>5 Broadway</addr>"
				+ "<city>San Francisco</city><state>NY</state><zip>10001</zip></billingaddr>"));

		// Cancel on the error screen returns to the shopping list and clears the stored purchase
		// data, so both address forms reopen empty, while the cart keeps its one row.
		click(error, R.id.error_cancel);
		follow(error, ShoppingListScreen.class);
		assertTrue(error.isFinishing());
		assertEquals("", text(launch(PurchaseData.class), R.id.first_name));
		assertEquals("", text(launch(CreditCardBilling.class), R.id.first_name));
		assertEquals(1, cartRows());
	}

	// ---- helpers ----

	/** Home, then the wizard's answers (Lamp/Basic/Medium/None/60 W, 3 h, 3 bulbs) and Add to list. */
	private static ShoppingListScreen cartFromRecommendedBulb() {
		launchHome("94103");
		insertCartRow("CFL13A19", 2, "Hall");
		insertCartRow("CFL9A19", 1, "Porch");
		// addToList adds 3 for Kitchen after the two rows inserted above; awaitBanner then waits
		// for the list screen's own banner request.
		ShoppingListScreen list = addToList("3.0", "3", "Kitchen");
		awaitBanner();
		return list;
	}

	/** A row as RecommendedBulb stores it (Lamp/Basic/Medium/None, 3 h a day at $0.19/kWh), by the app's own insert. */
	private static void insertCartRow(String bulb, int qty, String location) {
		// Opens the app's database file by name with mode 0, so the row lands where the screens
		// read it; it is closed again after the insert.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("ecohatchery", 0, null);
		// Only CFL9A19 takes the first set of figures; any other id gets the second set, with
		// price 3.49 and 60 W.
		boolean small = bulb.equals("CFL9A19"); // 40 W
		new ShoppingList(db).createRow(bulb, "Lamp", "Basic", "Medium", "None", small ? 40f : 60f, 3f, qty, location,
				small ? 0.4273f : 0.3379f, small ? 2.99f : 3.49f, small ? 48.13f : 90.81f, small ? 6.45f : 9.78f,
				small ? 17.99f : 27.28f);
		db.close();
	}

	/** Home with the zip code the settings stored; it copies the database and stores the banner's promo code. */
	private static LightBulbFinderScreen launchHome(String zip) {
		// Written before launch so the home screen reads this zip and these rates when it starts.
		Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
		prefs.addOrUpdateString("zipcode", zip);
		prefs.addOrUpdateString("kwh", "0.19");
		prefs.addOrUpdateString("lbkwh", "0.53");
		LightBulbFinderScreen home = launch(LightBulbFinderScreen.class);
		awaitBanner();
		return home;
	}

	/** Waits for the app's worker threads, here the banner request of the screen just started. */
	private static void awaitBanner() {
		// Polls until no live thread's class is declared in the app's package, so only the app's
		// own Thread subclasses are waited for.
		await("banner data", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.tellaza.ecohatchery.")));
	}

	private static Dialog emailDialog(ContactDetailsScreen contact, String address) {
		click(contact, R.id.email);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.emailid_input)).setText(address);
		// Returned after OK so the caller can see whether the dialog stayed open, which marks a
		// refused address.
		dialog.findViewById(R.id.ok).performClick();
		idle();
		return dialog;
	}

	private static AlertDialog awaitDialog(Activity form, int message) {
		// Clearing the record first stops a dialog shown earlier with the same message from ending
		// the wait at once.
		ShadowDialog.reset();
		click(form, R.id.continue_btn);
		await("dialog", () -> shows(message));
		return latestDialog();
	}

	/** Whether the latest alert (not a progress dialog) shows this message. */
	private static boolean shows(int message) {
		AlertDialog d = latestDialog();
		// Null before any alert; String.valueOf turns a null message into "null", which does not
		// match these messages.
		return d != null && string(message).equals(String.valueOf(shadowOf(d).getMessage()));
	}

	private static void fillAddress(Activity a, String state, String zip) {
		type(a, R.id.first_name, "Pat");
		type(a, R.id.last_name, "Lee");
		type(a, R.id.address, "1 Market St");
		type(a, R.id.city, "San Francisco");
		type(a, R.id.state, state);
		type(a, R.id.zipcode, zip);
	}

	private static final int[] ADDRESS = { R.id.first_name, R.id.last_name, R.id.address, R.id.city, R.id.state,
			R.id.zipcode };

	/** The texts of these views, joined by spaces. */
	private static String line(View v, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// The space is left out only before the first id, so empty views still keep their
			// separators.
			s.append(id == ids[0] ? "" : " ").append(text(v, id));
		}
		return s.toString();
	}

	private static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// network(false) keeps the active NetworkInfo in saved and clears it, and network(true)
		// puts it back, so off must come before on or the restored info is null.
		ShadowConnectivityManager shadow = shadowOf(cm);
		if (on) {
			shadow.setActiveNetworkInfo(saved);
		} else {
			saved = cm.getActiveNetworkInfo();
			shadow.setActiveNetworkInfo(null);
		}
	}

	private static NetworkInfo saved;

	private static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// idle lets the selection listener run before the next step reads the form.
		idle();
	}

	private static <T extends Activity> T awaitNext(Activity from, Class<T> expected) {
		// peek leaves the pending start in place for follow to consume; following at once would
		// run before the request has finished.
		await(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, expected);
	}

	private static View row(ListActivity a, int pos) {
		ListView list = a.getListView();
		// Builds the row from the adapter with no recycled view, so no measure or layout of the
		// list is needed.
		return list.getAdapter().getView(pos, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String received(String endpoint, int index) {
		List<String> bodies = ShopServer.received(endpoint);
		// Fails with the endpoint's name when fewer than index + 1 bodies arrived, rather than
		// throwing from get.
		assertTrue(endpoint + " not requested", bodies.size() > index);
		return bodies.get(index);
	}

	private static int cartRows() {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("ecohatchery", 0, null);
		// try-with-resources closes the cursor before finally closes the database.
		try (Cursor c = db.rawQuery("select count(*) from shoppingcart", null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}
}
