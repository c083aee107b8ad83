/*
 * Checks how InfoScreen maps the screenid extra to a title and a help text. info launches the
 * screen directly with one id. The table gives either a title string resource or a literal title
 * for each id. The body is compared after Html.fromHtml, which is how the screen shows its help
 * resource.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Html;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Each ? tab opens InfoScreen, which shows the title and help text of its screen id. */
public class HelpTest extends AppTest {

	private static InfoScreen info(int screenId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoScreen.class);
		return launch(InfoScreen.class, intent.putExtra("screenid", screenId));
	}

	@Test
	public void homeHelpTabShowsAboutTextAndCloseFinishes() {
		LightBulbFinderScreen home = launch(LightBulbFinderScreen.class);
		// The home screen's info tab opens InfoScreen for home's about text.
		click(home, R.id.info_tab);
		InfoScreen info = follow(home, InfoScreen.class);
		assertEquals("Light Bulb Finder", text(info, R.id.title_textview));
		assertTrue(text(info, R.id.infotext).startsWith("Light Bulb Finder, version 1.0."));
		click(info, R.id.close_btn);
		assertTrue(info.isFinishing());
	}

	@Test
	public void eachScreenIdHasItsTitleAndText() {
		Object[][] expected = {
			{ 1, R.string.title_settings, R.string.info_zipinput },
			{ 2, R.string.title_settings, R.string.info_costinput },
			{ 3, R.string.title_fixture, R.string.info_fixture },
			{ 4, R.string.title_bulbstyle, R.string.info_bulbstyle },
			{ 5, R.string.title_basetype, R.string.info_basetype },
			{ 6, R.string.title_features, R.string.info_feature },
			{ 7, R.string.title_watts, R.string.info_watts },
			{ 8, R.string.title_bulbusage, R.string.info_bulbusage },
			{ 9, R.string.title_qty, R.string.info_bulb_qty },
			{ 10, R.string.title_location, R.string.info_location },
			{ 11, R.string.title_input_summary, R.string.info_inputsummary },
			{ 12, R.string.title_reco_bulb, R.string.info_recommendedbulb },
			{ 13, R.string.title_shopping_list, R.string.info_shopping },
			{ 14, R.string.title_reco_bulb, R.string.info_no_recommendedbulb },
			{ 23, R.string.title_settings, R.string.info_settings },
			{ 26, "Credit Card Processing Error", R.string.info_credit_card_err },
			{ 50, "Terms and Conditions", R.string.info_terms_conditions },
		};
		for (Object[] e : expected) {
			InfoScreen info = info((Integer) e[0]);
			// Ids 26 and 50 are compared with literal titles, and the others are resolved from
			// string resources.
			String title = e[1] instanceof String ? (String) e[1] : info.getString((Integer) e[1]);
			String body = Html.fromHtml(info.getString((Integer) e[2])).toString();
			// The id goes into each message so a mismatch names the screen id.
			assertEquals("title of " + e[0], title, text(info, R.id.title_textview));
			assertEquals("text of " + e[0], body, text(info, R.id.infotext));
		}
		// An unknown id keeps the layout's empty title and text.
		InfoScreen info = info(99);
		assertEquals("", text(info, R.id.title_textview));
		assertEquals("", text(info, R.id.infotext));
	}
}
