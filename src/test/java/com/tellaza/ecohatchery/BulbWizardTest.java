/*
 * Walks the wizard with gallery taps and the previous, next and select buttons, and checks that
 * the summary shows the chosen text for each of the eight inputs. A second test feeds invalid
 * hours and an empty location and checks that each screen stays put with its message. A third
 * walks the back tabs from the last input screen to home and checks the home tab. It also checks
 * that the quantity and base galleries stop at their first and last items.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

/** The bulb wizard from FixtureScreen to the summary of the eight inputs. */
public class BulbWizardTest extends BulbFlowTest {

	@Test
	public void wizardListsTheEightInputsOnTheSummary() {
		Activity a = launch(FixtureScreen.class);
		assertEquals(LAMP, selected(a));
		click(a, R.id.next_btn);
		// Two nexts and one previous leave the selection one item past Lamp, the item the select
		// comment names.
		click(a, R.id.next_btn);
		click(a, R.id.previous_btn);
		click(a, R.id.select_button); // Torchiere
		tap(a = follow(a, BulbStyleScreen.class), R30);
		click(a = follow(a, BaseTypeScreen.class), R.id.next_btn);
		click(a, R.id.select_button); // Candle
		click(a = follow(a, SelectFeatureScreen.class), R.id.dimmable);
		a = follow(a, InputWattsScreen.class);
		assertEquals(W60, selected(a));
		// Watts opens with W60 selected; previous moves one position down, to the item the select
		// comment names.
		click(a, R.id.previous_btn);
		click(a, R.id.select_button); // 55
		a = follow(a, InputBulbUsageScreen.class);
		type(a, R.id.hrs_edit_text, "5");
		click(a, R.id.next_btn);
		a = follow(a, InputQuantityScreen.class);
		click(a, R.id.next_btn);
		click(a, R.id.next_btn);
		click(a, R.id.select_button); // 3
		a = follow(a, InputLocationScreen.class);
		type(a, R.id.location_edit_text, "Kitchen");
		click(a, R.id.next_btn);
		a = follow(a, InputSummaryScreen.class);

		assertEquals("Torchiere", text(a, R.id.fixturetext));
		assertEquals("R30", text(a, R.id.bulbtext));
		assertEquals("Candle", text(a, R.id.basetext));
		assertEquals("Dimmable", text(a, R.id.featurestext));
		assertEquals("55", text(a, R.id.wattstext));
		// Hours typed as 5 are stored and shown as a float string, 5.0.
		assertEquals("5.0", text(a, R.id.hrstext));
		assertEquals("3", text(a, R.id.no_bulbstext));
		assertEquals("Kitchen", text(a, R.id.locationtext));
	}

	@Test
	public void hoursOutsideOneDayAndEmptyLocationKeepTheirScreen() {
		Activity usage = launch(InputBulbUsageScreen.class);
		// Zero, over 24, negative, non-numeric and empty input all fail, while 24 passes below, so
		// the accepted range is above 0 up to and including 24.
		for (String bad : new String[] { "0", "24.5", "-3", "abc", "" }) {
			type(usage, R.id.hrs_edit_text, bad);
			click(usage, R.id.next_btn);
			assertEquals(bad, "Please enter the hours of use per day, more than 0 and up to 24.", dialogMessage());
			// Each round's dialog is dismissed before the next value is typed, as a user would.
			latestDialog().dismiss();
			assertNull(bad, shadowOf(usage).getNextStartedActivity());
			assertFalse(bad, usage.isFinishing());
		}
		type(usage, R.id.hrs_edit_text, "24");
		click(usage, R.id.next_btn);
		follow(usage, InputQuantityScreen.class);
		// The accepted 24 is stored as the float string 24.0.
		assertEquals("24.0", GlobalDataStore.summeryDataSet.getInputUsage());

		Activity location = launch(InputLocationScreen.class);
		click(location, R.id.next_btn);
		assertEquals("Please enter a location for the bulb.", dialogMessage());
		assertNull(shadowOf(location).getNextStartedActivity());
		assertFalse(location.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void backTabsStepBackHomeTabLeavesAndGalleriesStopAtTheirEnds() {
		// A stored position other than Lamp shows whether going back to FixtureScreen reselects
		// the stored fixture.
		GlobalDataStore.summeryDataSet.setFixturePos(PENDANT);
		Class<?>[] order = { LightBulbFinderScreen.class, FixtureScreen.class, BulbStyleScreen.class,
				BaseTypeScreen.class, SelectFeatureScreen.class, InputWattsScreen.class, InputBulbUsageScreen.class,
				InputQuantityScreen.class, InputLocationScreen.class };
		// Walks down from InputLocationScreen to FixtureScreen; each back tab must start exactly
		// the screen before it in order and finish the current one.
		for (int i = order.length - 1; i > 0; i--) {
			Activity screen = launch((Class<Activity>) order[i]);
			click(screen, R.id.back_tab);
			Activity back = follow(screen, (Class<Activity>) order[i - 1]);
			assertTrue(order[i].getSimpleName(), screen.isFinishing());
			if (back instanceof FixtureScreen) {
				assertEquals(PENDANT, selected(back));
			}
		}

		Activity watts = launch(InputWattsScreen.class);
		click(watts, R.id.home_tab);
		follow(watts, LightBulbFinderScreen.class);
		assertTrue(watts.isFinishing());

		Activity qty = launch(InputQuantityScreen.class);
		click(qty, R.id.previous_btn);
		// Previous on the first quantity item leaves the selection at 0.
		assertEquals(0, selected(qty));
		Activity base = launch(BaseTypeScreen.class);
		click(base, R.id.next_btn);
		click(base, R.id.next_btn);
		// Two nexts end on CANDLE_BASE, position 1, so a gallery that moved past its last item
		// would fail here.
		assertEquals(CANDLE_BASE, selected(base));
	}
}
