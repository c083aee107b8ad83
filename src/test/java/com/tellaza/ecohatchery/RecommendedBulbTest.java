/*
 * Opens RecommendedBulb for a bulb id and checks the figures it derives from the wizard inputs,
 * the stored kWh cost and CO2 rate, and the bulb row. It also checks what the buttons leave
 * behind: a cart row, a CO2 report to ShopServer and the next screen. Bulb details are downloaded
 * unless the stored details date says they are current, and a failed download keeps the former
 * figures and is asked again on the next open. The lookup URLs are static fields in EcoUtil,
 * swapped for an empty answer and restored in finally.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.tellaza.ecohatchery.stubserver.ShopServer;
import com.tellaza.ecohatchery.util.EcoUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** The recommended bulb, its figures, details, and the two ways on (add, do not replace). */
public class RecommendedBulbTest extends BulbFlowTest {

	private static RecommendedBulb open(String bulb, String comments) {
		// The screen reads the bulb id and the comment text from these two extras.
		Intent i = new Intent().putExtra("bulbid", bulb).putExtra("comments", comments);
		return launch(RecommendedBulb.class, i);
	}

	private static String money(double v) {
		// Locale.US keeps the decimal point a dot; for example 90.9215 gives $90.92.
		return "$" + String.format(Locale.US, "%.2f", v);
	}

	@Test
	public void addToListStoresTheBulbReportsItAndOpensTheList() {
		firstLaunchWithZip();
		inputs("Lamp", "Basic", "Medium", "None", "60", "5.0", "2");
		RecommendedBulb reco = open("CFL13A19", "The usual swap for a table lamp.");
		assertEquals("Spiral CFL ENERGY STAR*", text(reco, R.id.bulb_label_type_text));
		assertEquals("$3.49", text(reco, R.id.bulb_cost_value));
		assertEquals("The usual swap for a table lamp.", text(reco, R.id.bulb_label_comments_text));

		click(reco, R.id.add_to_list);
		Intent next = shadowOf(reco).getNextStartedActivity();
		assertEquals(ShoppingListScreen.class.getName(), next.getComponent().getClassName());
		// 10 old bulbs at 0.50 over the 10000 h life, less the 3.49 price, plus 10000 h x 47 W at
		// 0.19: 5 - 3.49 + 89.30 = 90.81.
		double lifetimeSaving = 10000 / 1000.0 * 0.5 - 3.49 + 10000 * 0.19 * (60 - 13) / 1000;
		assertEquals("CFL13A19|2|Hall|60.0|" + Math.round(lifetimeSaving * 100) / 100.0, dbValue(
				"SELECT id||'|'||bulbquantity||'|'||location||'|'||wattage||'|'||round(lifetimesavings,2) FROM shoppingcart"));
		List<String> co2 = ShopServer.received(ShopServer.EP_CO2_SAVING);
		assertEquals(1, co2.size());
		// First add: sharing is switched on, so the savings of both bulbs go with the report.
		double co2PerBulb = 365 * 5 * 0.53 * (60 - 13) / 1000.0;
		assertTrue(co2.get(0), co2.get(0).contains("<code>CFL13A19</code>"));
		assertTrue(co2.get(0), co2.get(0).contains("<replaced>Y</replaced>"));
		assertTrue(co2.get(0), co2.get(0).contains("<co2saving>" + money(2 * co2PerBulb).substring(1) + "</co2saving>"));
		// Adding clears the wizard's input watt from GlobalDataStore.
		assertNull(GlobalDataStore.summeryDataSet.getInputWatt());
	}

	@Test
	public void figuresFollowTheInputsTheRatesAndTheBulbRow() {
		firstLaunchWithZip();
		// CFL13A19 on the server: price 3.49 (3.99 before the update), 13 W, 10000 h; old bulb 1000 h at 0.50.
		double kwh = 0.19, lbkwh = 0.53, hours = 5, oldW = 60, w = 13, price = 3.49, life = 10000;
		double oldLife = 1000, oldPrice = 0.5;
		inputs("Lamp", "Basic", "Medium", "None", "60", "5.0", "1");
		RecommendedBulb reco = open("CFL13A19", "");
		// 1825 / 1000 x 0.50 + 1825 x 47 / 1000 x 0.19 = 0.91 + 16.30 = 17.21 a year, so payback
		// is 3.49 / 17.21, shown as 0.2 yrs.
		double yearly = 365 * hours / oldLife * oldPrice + 365 * hours * (oldW - w) / 1000 * kwh;
		assertEquals(String.format(Locale.US, "%.1f yrs", price / yearly), text(reco, R.id.payback_on_investment_value));
		assertEquals(money(price), text(reco, R.id.bulb_cost_value));
		double lifetimeSaving = life / oldLife * oldPrice - price + life * kwh * (oldW - w) / 1000;
		// 90.81 rounds to $91; below, the CO2 line truncates 45.46 to 45 lbs and the life is 10000
		// / 1825 = 5.5 yrs.
		assertEquals("$" + Math.round(lifetimeSaving), text(reco, R.id.lifetime_savings_value));
		assertEquals(money(365 * hours * kwh * (oldW - w) / 1000), text(reco, R.id.energy_savings_value));
		assertEquals((int) (365 * hours * lbkwh * (oldW - w) / 1000) + " lbs", text(reco, R.id.co2_savings_value));
		assertEquals(String.format(Locale.US, "%.1f yrs", life / (365 * hours)), text(reco, R.id.bulb_label_lifetime_text));
		assertEquals("13 watts", text(reco, R.id.bulb_label_energyuse_text));
		assertEquals("800 lumens", text(reco, R.id.bulb_label_brightness_text));
		// The same $16.30 from a cost with a dollar sign shows the sign is dropped before the rate
		// is parsed.
		prefs().addOrUpdateString("kwh", "$0.19"); // a cost typed with its dollar sign
		assertEquals(money(365 * hours * kwh * (oldW - w) / 1000), text(open("CFL13A19", ""), R.id.energy_savings_value));

		// CFL3WAY (11.49, 29 W, 10000 h; old 1200 h at 1.25) for a 30 W bulb used 2 h a day lasts
		// 13.7 years: at 0.19 it pays back in 12.8 of them, at 0.10 never ("----").
		inputs("Lamp", "Basic", "Medium", "3-way", "30", "2.0", "1");
		double lifeYears = 10000 / (365 * 2.0);
		for (double rate : new double[] { 0.19, 0.10 }) {
			prefs().addOrUpdateString("kwh", String.valueOf(rate));
			reco = open("CFL3WAY", "");
			// 0.76 a year in old bulbs plus 0.14 of energy at 0.19 gives 11.49 / 0.90 = 12.8
			// years; at 0.10, 0.83 a year gives 13.8, past the 13.7-year life.
			double payback = 11.49 / (365 * 2 / 1200.0 * 1.25 + 365 * 2 * (30 - 29) / 1000.0 * rate);
			assertEquals(payback <= lifeYears ? String.format(Locale.US, "%.1f yrs", payback) : "----",
					text(reco, R.id.payback_on_investment_value));
			assertEquals(String.format(Locale.US, "%.1f yrs", lifeYears), text(reco, R.id.bulb_label_lifetime_text));
		}
	}

	@Test
	public void bulbDetailsStayWhenTheStoredDateIsNewer() {
		firstLaunchWithZip();
		// A stored details date ahead of the server's means no download, so the price from before
		// the update stays.
		prefs().addOrUpdateString("datebdetails", "20250101000000");
		inputs("Lamp", "Basic", "Medium", "None", "60", "5.0", "1");
		assertEquals("$3.99", text(open("CFL13A19", ""), R.id.bulb_cost_value));
	}

	@Test
	public void aFailedBulbDetailRequestIsAskedAgainNextTime() throws IOException {
		firstLaunchWithZip();
		inputs("Lamp", "Basic", "Medium", "None", "60", "5.0", "1");
		String lookup = EcoUtil.URL_LOOKUP_TBL;
		// An empty answer fails the details request; the static URL is restored in finally so
		// later tests see ShopServer again.
		EcoUtil.URL_LOOKUP_TBL = emptyAnswerUrl();
		try {
			assertEquals("$3.99", text(open("CFL13A19", ""), R.id.bulb_cost_value));
		} finally {
			EcoUtil.URL_LOOKUP_TBL = lookup;
		}
		// The stored date is left unchanged, so the next open asks again and gets the updated
		// 3.49.
		assertEquals("20120313000000", prefs().getString("datebdetails"));
		assertEquals("$3.49", text(open("CFL13A19", ""), R.id.bulb_cost_value));
	}

	@Test
	public void imageComesFromTheServerAndDetailsOpenBulbDetails() {
		firstLaunchWithZip();
		inputs("Can", "R30", "Medium", "None", "65", "4.0", "1");
		RecommendedBulb reco = open("CFL15R30", "");
		BitmapDrawable art = (BitmapDrawable) ((ImageView) reco.findViewById(R.id.bulb_art)).getDrawable();
		assertNotNull(art);
		// The 64-pixel width shows the bitmap is the one served, which is also saved under the
		// lower-cased id in the app's files.
		assertEquals(64, art.getBitmap().getWidth());
		assertTrue(reco.getFileStreamPath("cfl15r30.png").exists());

		click(reco, R.id.tv_details);
		BulbDetailsScreen details = follow(reco, BulbDetailsScreen.class);
		assertEquals("Brightway ENERGY STAR*", text(details, R.id.brand));
		assertEquals("Reflector R30 CFL", text(details, R.id.bulb_type));
		assertEquals("15W", text(details, R.id.energy_used));
		assertEquals("65W", text(details, R.id.incandescent));
		assertEquals("750", text(details, R.id.light_output));
		assertEquals("8000", text(details, R.id.lifetime));
		ImageView image = details.findViewById(R.id.bulb_image);
		assertNotNull(image.getDrawable());
		click(details, R.id.close_btn);
		assertTrue(details.isFinishing());
		// what the view draws during the exit is no recycled bitmap
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertTrue(shown == null || !shown.isRecycled());
	}

	@Test
	public void sharingTurnedOffAfterTheFirstAddStaysOff() {
		firstLaunchWithZip();
		inputs("Lamp", "Basic", "Medium", "None", "60", "5.0", "1");
		click(open("CFL13A19", ""), R.id.add_to_list);
		assertTrue(prefs().getBoolean("co2share"));
		prefs().addOrUpdateBoolean("co2share", false); // the settings check box unticked
		inputs("Lamp", "Basic", "Medium", "None", "40", "5.0", "1");
		click(open("CFL9A19", ""), R.id.add_to_list);
		List<String> co2 = ShopServer.received(ShopServer.EP_CO2_SAVING);
		assertEquals(2, co2.size());
		// The report after unticking still goes out, only without the savings figure, and both
		// bulbs stay in the cart.
		assertTrue(co2.get(0), co2.get(0).contains("<co2saving>"));
		assertFalse(co2.get(1), co2.get(1).contains("<co2saving>"));
		assertFalse(prefs().getBoolean("co2share"));
		assertEquals("2", dbValue("SELECT count(*) FROM shoppingcart"));
	}

	@Test
	public void unknownBulbFallsBackToNoReplacement() {
		firstLaunchWithZip();
		inputs("Lamp", "Basic", "Medium", "None", "60", "5.0", "1");
		// An id the bulb table lacks forwards to NoReplacementBulb with its own comment and
		// finishes this screen.
		RecommendedBulb reco = open("CFL99X", "");
		Intent next = shadowOf(reco).getNextStartedActivity();
		assertEquals(NoReplacementBulb.class.getName(), next.getComponent().getClassName());
		assertEquals("CFL replacement not available.", next.getStringExtra("comments"));
		assertTrue(reco.isFinishing());
	}

	@Test
	public void doNotReplaceReportsNAndStartsAgain() {
		firstLaunchWithZip();
		inputs("Lamp", "Basic", "Medium", "None", "100", "6.0", "3");
		RecommendedBulb reco = open("CFL23A19", "");
		click(reco, R.id.do_not_replace);
		// Do not replace starts over at FixtureScreen, reports the bulb with N and writes no cart
		// row.
		assertEquals(FixtureScreen.class.getName(),
				shadowOf(reco).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reco.isFinishing());
		List<String> co2 = ShopServer.received(ShopServer.EP_CO2_SAVING);
		assertEquals(1, co2.size());
		assertTrue(co2.get(0), co2.get(0).contains("<replaced>N</replaced>"));
		assertTrue(co2.get(0), co2.get(0).contains("<code>CFL23A19</code><deviceoem>"));
		assertEquals(null, dbValue("SELECT id FROM shoppingcart"));
		assertNull(GlobalDataStore.summeryDataSet.getInputWatt());
	}
}
