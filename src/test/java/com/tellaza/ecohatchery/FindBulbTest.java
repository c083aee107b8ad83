/*
 * Tests the summary's Find. It compares the lookup-table date stored under datelbult with the
 * server's, imports a newer table, then picks a row by fixture, style, base, feature and watts to
 * open RecommendedBulb or NoReplacementBulb. result reduces the started intent to screen:bulbid,
 * so each case is checked as one string. The preloaded table is dated 20120313000000, and the
 * first test shows the stub's table replacing it.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import com.tellaza.ecohatchery.stubserver.ShopServer;
import com.tellaza.ecohatchery.util.EcoUtil;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

/** The summary's Find imports a newer lookup table and opens the matching result. */
public class FindBulbTest extends BulbFlowTest {

	private static String result(Intent next) {
		// The short class name ".RecommendedBulb" loses its dot. With CFL15R30 this gives
		// "RecommendedBulb:CFL15R30", and NoReplacementBulb, which has no bulbid, gives
		// "NoReplacementBulb:null".
		String screen = next.getComponent().getShortClassName().replace(".", "");
		return screen + ":" + next.getStringExtra("bulbid");
	}

	@Test
	public void findImportsTheNewerTableAndRecommendsItsBulb() {
		firstLaunchWithZip();
		InputSummaryScreen summary = wizard(TRACK, R30, MEDIUM, R.id.none, W60, "4", 0, "Hall");
		Intent next = find(summary);
		assertEquals("RecommendedBulb:CFL15R30", result(next));
		assertEquals("Reflector CFL for track heads.", next.getStringExtra("comments"));
		assertNotEquals("20120313000000", prefs().getString("datelbult"));

		// back to the summary and Find again: no progress dialog is left over the summary
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		// Pausing and resuming acts like coming back to the summary. After the second Find, the
		// pause must leave no progress dialog showing.
		system.callActivityOnPause(summary);
		system.callActivityOnResume(summary);
		find(summary);
		system.callActivityOnPause(summary);
		assertFalse(progressShowing());
	}

	@Test
	public void noImportWhenTheStoredTableIsNewer() {
		firstLaunchWithZip();
		// The stored date is later than the server's, so nothing is imported. The preloaded table
		// finds no row for Track/R30, although the imported table gives CFL15R30.
		prefs().addOrUpdateString("datelbult", "20250101000000");
		inputs("Track", "R30", "Medium", "None", "60", "4.0", "1");
		assertEquals("NoReplacementBulb:null", result(find(launch(InputSummaryScreen.class))));
		assertEquals("20250101000000", prefs().getString("datelbult"));
	}

	@Test
	public void anUnreadableLookupAnswerGoesOnWithTheStoredTable() throws IOException {
		firstLaunchWithZip();
		inputs("Lamp", "Basic", "Medium", "None", "40", "3.0", "2");
		String lookup = EcoUtil.URL_LOOKUP_TBL;
		// The URL is static, so it is put back in finally to keep later tests on the stub. An
		// empty answer leaves the stored table and its date in use.
		EcoUtil.URL_LOOKUP_TBL = emptyAnswerUrl();
		try {
			assertEquals("RecommendedBulb:CFL9A19", result(find(launch(InputSummaryScreen.class))));
		} finally {
			EcoUtil.URL_LOOKUP_TBL = lookup;
		}
		assertEquals("20120313000000", prefs().getString("datelbult"));
	}

	@Test
	public void wattRangesAndFeaturesChooseTheRow() {
		firstLaunchWithZip();
		// The 25 W and 15 W ceiling cases show that the row's watt range decides the result, since
		// 15 W falls outside every range.
		String[][] cases = {
				{ "Lamp", "Basic", "Medium", "None", "40", "RecommendedBulb:CFL9A19" },
				{ "Ceiling", "Basic", "Medium", "None", "25", "RecommendedBulb:CFL13A19" },
				{ "Ceiling", "Basic", "Medium", "None", "15", "NoReplacementBulb:null" },
				{ "Lamp", "Basic", "Medium", "Dimmable", "75", "RecommendedBulb:CFL15DIM" },
				{ "Lamp", "Basic", "Medium", "3-way", "30", "RecommendedBulb:CFL3WAY" },
				{ "Lamp", "Basic", "Candle", "None", "40", "NoReplacementBulb:null" },
				{ "Chandelier", "Candle", "Candle", "None", "60", "RecommendedBulb:CFL9CAN" },
				{ "Covered Outdoor", "Basic", "Medium", "None", "75", "RecommendedBulb:" }, }; // empty last columns
		for (String[] c : cases) {
			inputs(c[0], c[1], c[2], c[3], c[4], "3.0", "2");
			// Joining the case with "/" in the message shows which case failed.
			assertEquals(String.join("/", c), c[5], result(find(launch(InputSummaryScreen.class))));
		}
	}

	@Test
	public void naRowShowsItsCommentsAndReportsReplacedR() {
		firstLaunchWithZip();
		inputs("Chandelier", "Candle", "Candle", "Dimmable", "40", "3.0", "2");
		Intent next = find(launch(InputSummaryScreen.class));
		assertEquals("NoReplacementBulb:null", result(next));
		NoReplacementBulb screen = launch(NoReplacementBulb.class, next);
		assertEquals("Dimmable candle CFLs flicker; keep the incandescent bulb.",
				((TextView) screen.findViewById(R.id.no_replacement_text)).getText().toString());
		// Exactly one CO2 report is sent. It marks the bulb as replaced R and carries the fixture
		// and the quantity.
		List<String> co2 = ShopServer.received(ShopServer.EP_CO2_SAVING);
		assertEquals(1, co2.size());
		assertTrue(co2.get(0), co2.get(0).contains("<replaced>R</replaced>"));
		assertTrue(co2.get(0), co2.get(0).contains("<fixturetype>Chandelier</fixturetype>"));
		assertTrue(co2.get(0), co2.get(0).contains("<qty>2</qty>"));
	}
}
