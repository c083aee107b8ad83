/*
 * Checks the exit question that Back raises on home, InputSummaryScreen and ShoppingListScreen.
 * Yes finishes the screen and starts home with the appexit extra. Only home created from that
 * intent ends the Flurry session and kills the process, which ShadowProcess records instead of
 * carrying out. No leaves home running with nothing started.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.tellaza.ecohatchery.databasemanager.ShoppingList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

/** Back on home, the summary or the shopping list asks to exit; Yes ends the app. */
public class ExitTest extends AppTest {

	/** Presses Back, checks the exit question and answers it. */
	private static void backAndAnswer(Activity a, int button) {
		// Both halves of the key press are sent, so the screen sees a full Back press whichever
		// event it handles.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(a.getString(R.string.msg_app_close), dialogMessage());
		AlertDialog d = latestDialog();
		d.getButton(button).performClick();
		idle();
		assertFalse(d.isShowing());
	}

	/** Checks that {@code a} went home asking to exit, and returns that intent. */
	private static Intent exitIntent(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LightBulbFinderScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("appexit", false));
		assertTrue(a.isFinishing());
		return next;
	}

	@Test
	public void yesOnHomeEndsSessionAndKillsProcess() {
		LightBulbFinderScreen home = launch(LightBulbFinderScreen.class);
		backAndAnswer(home, DialogInterface.BUTTON_POSITIVE);
		Intent next = exitIntent(home);

		// The record is cleared so that only calls made by the exiting launch are counted.
		FlurryAgent.RECORDED.clear();
		// Only create is run, because the appexit extra makes home finish and end the session
		// already in onCreate.
		LightBulbFinderScreen exiting = Robolectric.buildActivity(LightBulbFinderScreen.class, next).create().get();
		assertTrue(exiting.isFinishing());
		assertTrue(FlurryAgent.RECORDED.contains("onEndSession"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void noStaysAndSummaryAndShoppingListAskToo() {
		LightBulbFinderScreen home = launch(LightBulbFinderScreen.class);
		backAndAnswer(home, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		assertNull(shadowOf(home).peekNextStartedActivity());

		InputSummaryScreen summary = launch(InputSummaryScreen.class);
		backAndAnswer(summary, DialogInterface.BUTTON_POSITIVE);
		exitIntent(summary);

		SQLiteDatabase db = home.openOrCreateDatabase("ecohatchery", Context.MODE_PRIVATE, null);
		// A cart row is written straight into the table before the shopping list opens.
		new ShoppingList(db).createRow("CFL13A19", "Lamp", "Basic", "Medium", "None", 60, 5, 2, "Kitchen", 0, 0, 0, 0, 0);
		db.close();
		ShoppingListScreen list = launch(ShoppingListScreen.class);
		backAndAnswer(list, DialogInterface.BUTTON_POSITIVE);
		exitIntent(list);
		// The summary and the list only hand the exit to home. The home intent is never launched
		// here, so the process is not killed.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}
}
