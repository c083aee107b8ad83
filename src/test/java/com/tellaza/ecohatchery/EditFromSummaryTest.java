/*
 * Drives the wizard to InputSummaryScreen, then taps summary fields to reopen each input screen
 * and come back to a new summary. The screen is opened with bkscreenid 11, the id InfoScreen
 * titles as the input summary. Each follow returns a new summary activity, so the variable holding
 * it is reassigned after every round trip. summaryTexts joins the eight shown fields into one
 * string, so a whole summary is checked with one assertion.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

/** A field tapped on the summary reopens its screen, which returns with the new value. */
public class EditFromSummaryTest extends BulbFlowTest {

	/** Taps a summary field and opens the screen it asks for, checking the bkscreenid 11. */
	private static <T extends Activity> T open(Activity summary, int field, Class<T> screen) {
		// The tap only records the intent, so the screen is launched by hand from that same intent
		// to keep its extras.
		click(summary, field);
		Intent next = shadowOf(summary).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(11, next.getIntExtra("bkscreenid", -1));
		return launch(screen, next);
	}

	/**
	 * Returns the drawable resource the view's background was created from, which is how a feature
	 * button's on or off state is compared.
	 */
	private static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void editedWattageReturnsToTheSummary() {
		// Arguments in order: fixture, style, base, feature button, watts, hours, quantity
		// position and location.
		Activity summary = wizard(LAMP, BASIC, MEDIUM, R.id.none, W40, "3", 1, "Den");
		Activity watts = open(summary, R.id.wattstext, InputWattsScreen.class);
		assertEquals(W40, selected(watts));
		tap(watts, W75);
		summary = follow(watts, InputSummaryScreen.class);
		assertEquals("75", text(summary, R.id.wattstext));
		assertEquals("Lamp", text(summary, R.id.fixturetext));
	}

	@Test
	public void everyFieldReopensPreselectedAndReturnsByBackOrChoice() {
		Activity s = wizard(CEILING, R30, CANDLE_BASE, R.id.three_way, W25, "7", 4, "Porch");
		int[] fields = { R.id.fixturetext, R.id.bulbtext, R.id.basetext, R.id.hrstext, R.id.no_bulbstext,
				R.id.locationtext, R.id.featurestext };
		Class<?>[] screens = { FixtureScreen.class, BulbStyleScreen.class, BaseTypeScreen.class,
				InputBulbUsageScreen.class, InputQuantityScreen.class, InputLocationScreen.class,
				SelectFeatureScreen.class };
		// Back on each screen returns to the summary without changing anything, so after the loop
		// every field still shows the first answers.
		for (int i = 0; i < fields.length; i++) {
			@SuppressWarnings("unchecked")
			Activity screen = open(s, fields[i], (Class<Activity>) screens[i]);
			click(screen, R.id.back_tab);
			s = follow(screen, InputSummaryScreen.class);
		}
		// The hours typed as 7 come back as 7.0, and quantity position 4 is shown as 5, that is,
		// the position plus one.
		assertEquals("[Ceiling, R30, Candle, 3-way, 25, 7.0, 5, Porch]", summaryTexts(s));

		Activity a = open(s, R.id.fixturetext, FixtureScreen.class);
		assertEquals(CEILING, selected(a));
		tap(a, CAN);
		a = open(s = follow(a, InputSummaryScreen.class), R.id.bulbtext, BulbStyleScreen.class);
		assertEquals(R30, selected(a));
		tap(a, BASIC);
		a = open(s = follow(a, InputSummaryScreen.class), R.id.basetext, BaseTypeScreen.class);
		assertEquals(CANDLE_BASE, selected(a));
		tap(a, MEDIUM);
		a = open(s = follow(a, InputSummaryScreen.class), R.id.featurestext, SelectFeatureScreen.class);
		// The chosen feature (3-way) has the on-focus background and None has the off one.
		// Clicking None replaces the feature.
		assertEquals(R.drawable.featurebtnbgonfocus, background(a, R.id.three_way));
		assertEquals(R.drawable.featurebtnbgofffocus, background(a, R.id.none));
		click(a, R.id.none);
		a = open(s = follow(a, InputSummaryScreen.class), R.id.hrstext, InputBulbUsageScreen.class);
		assertEquals("7.0", ((EditText) a.findViewById(R.id.hrs_edit_text)).getText().toString());
		type(a, R.id.hrs_edit_text, "2.5");
		click(a, R.id.next_btn);
		a = open(s = follow(a, InputSummaryScreen.class), R.id.no_bulbstext, InputQuantityScreen.class);
		// The quantity screen reopens at position 4. Previous moves it to 3, so the final summary
		// shows 4.
		assertEquals(4, selected(a));
		click(a, R.id.previous_btn);
		click(a, R.id.select_button);
		a = open(s = follow(a, InputSummaryScreen.class), R.id.locationtext, InputLocationScreen.class);
		assertEquals("Porch", ((EditText) a.findViewById(R.id.location_edit_text)).getText().toString());
		type(a, R.id.location_edit_text, "Garage");
		click(a, R.id.next_btn);
		s = follow(a, InputSummaryScreen.class);
		// The wattage was never reopened, so it stays 25 while every other field holds its new
		// value.
		assertEquals("[Can, Basic, Medium, None, 25, 2.5, 4, Garage]", summaryTexts(s));
	}

	private static String summaryTexts(Activity s) {
		int[] ids = { R.id.fixturetext, R.id.bulbtext, R.id.basetext, R.id.featurestext, R.id.wattstext, R.id.hrstext,
				R.id.no_bulbstext, R.id.locationtext };
		StringBuilder b = new StringBuilder("[");
		for (int id : ids) {
			// A separator goes in only once something follows the opening bracket, that is, when
			// the length is above 1.
			b.append(b.length() > 1 ? ", " : "").append(text(s, id));
		}
		return b.append(']').toString();
	}
}
