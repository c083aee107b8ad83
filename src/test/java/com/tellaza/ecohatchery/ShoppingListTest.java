/*
 * Fills the cart through the recommendation flow for zip 73301 and checks ShoppingListScreen. It
 * covers rows of one bulb merged into a single line, the quantity dialog that trims or adds rows,
 * deletion behind a confirmation, and the buttons to details, summary and adding a bulb. Rows are
 * read from the laid-out ListView and the cart through cartRows as qty@location strings.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The shopping list. Zip 73301 (0.11 $/kWh, 1.30 lb/kWh; no banner). CFL13A19 after the
 * bulb detail download: 13 W, $3.49, 10000 h, old bulb 1000 h at $0.50. Per bulb replacing 60 W:
 * lifetime saving 10 * 0.5 - 3.49 + 10000 * 0.11 * 47 / 1000 = 53.21; yearly energy saving at 3 h
 * a day 1095 * 0.11 * 47 / 1000 = 5.66 (6 h: 11.32); CO2 66.90 lb (6 h: 133.81).
 */
public class ShoppingListTest extends CartAppTest {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The list's row at pos, laid out afresh. */
	private static View row(ShoppingListScreen list, int pos) {
		// Measuring and laying out at 480 x 800 makes the ListView create its children; getChildAt
		// counts visible children, which match positions while the list is at its top.
		ListView lv = list.getListView();
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv.getChildAt(pos);
	}

	private static void answer(int button) {
		// Presses a button on the newest dialog and lets its handler finish.
		latestDialog().getButton(button).performClick();
		idle();
	}

	/** Taps the row's quantity and enters qty in the dialog. */
	private static void setQuantity(ShoppingListScreen list, String qty) {
		// Always edits the first row, the only line these tests change.
		row(list, 0).findViewById(R.id.llQuantity).performClick();
		idle();
		((EditText) latestDialog().findViewById(R.id.quantity_input)).setText(qty);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void rowsOfOneBulbShowAsOneLineWithSummedQuantityAndSaving() {
		homeWithZip("73301");
		addToList("3.0", "2", "Kitchen");
		ShoppingListScreen list = addToList("6.0", "3", "Hall");

		// Kitchen and Hall rows of the same bulb give a single line of 2 + 3 = 5.
		assertEquals(1, list.getListView().getCount());
		View row = row(list, 0);
		assertEquals("5", text(row, R.id.sho_bulb_text));
		assertEquals("13W Spiral CFL Medium Base ENERGY STAR", text(row, R.id.sho_description1));
		assertEquals("$3.49", text(row, R.id.sho_est_price));
		// 2 * 53.21 -> 106, 3 * 53.21 -> 160: 266 in all, 53 a bulb
		assertEquals("$53", text(row, R.id.sho_saving));
		assertEquals("$266", text(list, R.id.saving_textview));
	}

	@Test
	public void quantityDialogTrimsRowsInPaybackOrderAndAddsTheDifference() {
		homeWithZip("73301");
		addToList("3.0", "2", "Kitchen");
		ShoppingListScreen list = addToList("6.0", "3", "Hall");

		// 5 -> 2: the Kitchen row (the longer payback, first) goes and Hall is cut to 2
		setQuantity(list, "2");
		assertEquals(Collections.singletonList("2@Hall"), cartRows(list));
		assertEquals("2", text(row(list, 0), R.id.sho_bulb_text));
		// 2 x 53.21 = 106.42 shows as $106.
		assertEquals("$106", text(list, R.id.saving_textview));

		// 2 -> 4 adds a row of 2 without a location; 4 -> 5 adds to that row
		setQuantity(list, "4");
		assertEquals(Arrays.asList("2@Hall", "2@"), cartRows(list));
		setQuantity(list, "5");
		// The row without a location grows instead of a third row being added; its 3 give 160, so
		// the total is 266 again.
		assertEquals(Arrays.asList("2@Hall", "3@"), cartRows(list));
		assertEquals("5", text(row(list, 0), R.id.sho_bulb_text));
		assertEquals("$266", text(list, R.id.saving_textview));
	}

	@Test
	public void deleteAndZeroQuantityAskFirstAndAnEmptyListGoesHome() {
		homeWithZip("73301");
		addToList("40", "CFL9A19", "3.0", "1", "Den");
		ShoppingListScreen list = addToList("3.0", "2", "Kitchen");
		assertEquals(2, list.getListView().getCount());
		View nine = row(list, 0).findViewById(R.id.sho_description1);
		// Row order is not fixed, so the 9 W row is found by its description.
		int ninePos = ((TextView) nine).getText().toString().startsWith("9W") ? 0 : 1;

		row(list, ninePos).findViewById(R.id.sho_trash_can_btn).performClick();
		idle();
		assertEquals(list.getString(R.string.msg_confirm_delete_bulb), dialogMessage());
		// Cancel keeps both rows; OK then removes only the 9 W one.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, cartRows(list).size());
		row(list, ninePos).findViewById(R.id.sho_trash_can_btn).performClick();
		idle();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Collections.singletonList("2@Kitchen"), cartRows(list));
		assertEquals(1, list.getListView().getCount());

		// Entering 0 asks the same delete question as the trash button.
		setQuantity(list, "0");
		assertEquals(list.getString(R.string.msg_confirm_delete_bulb), dialogMessage());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Collections.singletonList("2@Kitchen"), cartRows(list));
		setQuantity(list, "0");
		answer(AlertDialog.BUTTON_POSITIVE);
		// With the last row gone the list starts the home screen and finishes.
		assertEquals(Collections.emptyList(), cartRows(list));
		Intent home = shadowOf(list).getNextStartedActivity();
		assertEquals(LightBulbFinderScreen.class.getName(), home.getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void detailsSummaryAndAddBulbOpenTheirScreens() {
		homeWithZip("73301");
		addToList("3.0", "2", "Kitchen");
		ShoppingListScreen list = addToList("6.0", "3", "Hall");

		row(list, 0).findViewById(R.id.sho_info_btn).performClick();
		BulbDetailsScreen details = follow(list, BulbDetailsScreen.class);
		assertEquals("13W", text(details, R.id.energy_used));

		click(list, R.id.summary_btn);
		SavingSummaryScreen summary = follow(list, SavingSummaryScreen.class);
		View s = summary.getWindow().getDecorView();
		assertEquals("$ 17", text(s, R.id.est_bulbs_cost)); // 5 * 3.49
		assertEquals("$ 45", text(s, R.id.annual_energy)); // 2 * 5.66 + 3 * 11.32
		assertEquals("$ 266", text(s, R.id.lifetime_energy));
		assertEquals("535 lbs", text(s, R.id.co_energy)); // 134 + 401

		click(list, R.id.addbulb_btn);
		follow(list, FixtureScreen.class);
		assertTrue(list.isFinishing());
	}

	@Test
	public void homeCartTabOpensTheListOrSaysItIsEmpty() {
		LightBulbFinderScreen home = homeWithZip("73301");
		// An empty cart shows a message instead of opening the list.
		click(home, R.id.shoppingcart_tab);
		assertEquals("Shopping list is currently empty.", dialogMessage());
		assertNull(shadowOf(home).getNextStartedActivity());

		addToList("3.0", "2", "Kitchen");
		click(home, R.id.shoppingcart_tab);
		follow(home, ShoppingListScreen.class);
		awaitBannerRequest();
	}
}
