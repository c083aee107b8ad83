package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Home's Go asks to accept the terms once, then goes on to settings or fixtures. */
public class TermsTest extends AppTest {

	private static AlertDialog terms(LightBulbFinderScreen home) {
		click(home, R.id.go_btn);
		AlertDialog d = latestDialog();
		assertEquals("Terms & Conditions of Use", shadowOf(d).getTitle().toString());
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void acceptStoresTermsAndOpensSettingsWithoutZip() {
		LightBulbFinderScreen home = launch(LightBulbFinderScreen.class);
		terms(home).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(Preferences.getInstance(home).getBoolean("termsaccepted"));
		follow(home, SettingScreen.class);
	}

	@Test
	public void viewTermsOpensInfoWithoutAccepting() {
		LightBulbFinderScreen home = launch(LightBulbFinderScreen.class);
		AlertDialog d = terms(home);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(d.isShowing());
		assertEquals(50, shadowOf(home).peekNextStartedActivity().getIntExtra("screenid", -1));
		follow(home, InfoScreen.class);
		assertFalse(Preferences.getInstance(home).sharedPreferences.contains("termsaccepted"));
		terms(home);
	}

	@Test
	public void withZipSavedAcceptOpensFixturesAndLaterGoAsksNoMore() {
		LightBulbFinderScreen home = launch(LightBulbFinderScreen.class);
		Preferences.getInstance(home).addOrUpdateString("zipcode", "97201");
		terms(home).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		follow(home, FixtureScreen.class);

		ShadowDialog.reset();
		click(home, R.id.go_btn);
		assertNull(ShadowDialog.getLatestDialog());
		follow(home, FixtureScreen.class);
	}
}
