/*
 * Drives OrderConfirmationScreen through its two dialogs and checks where each button leads. The
 * first test accepts the Facebook prompt, follows to FaceBookPost and checks the prefilled message
 * and the recorded analytics event. The second declines the prompt twice, first after back and
 * then after the home tab. After back, Yes on the exit prompt must finish both screens and kill
 * the process; after the home tab, No must return home without the exit flag.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The Facebook prompt after the order, and the exit prompt behind its No. */
public class AfterOrderTest extends AppTest {

	@Test
	public void yesOnTheFacebookPromptOpensFaceBookPost() {
		OrderConfirmationScreen thanks = launch(OrderConfirmationScreen.class);
		click(thanks, R.id.facebook_tab);
		assertEquals(string(R.string.msg_facebook_confirm), dialogMessage());
		// On this prompt Yes is the negative button; press checks the label first, so a swapped
		// button order fails here rather than at a later step.
		press(AlertDialog.BUTTON_NEGATIVE, "Yes");
		FaceBookPost post = follow(thanks, FaceBookPost.class);
		Bundle postdata = post.getIntent().getBundleExtra("postdata");
		// Each test starts with a new application and nothing on the list, so the message counts 0
		// bulbs.
		assertTrue(postdata.getString("message").startsWith("I am replacing 0 bulbs"));
		assertTrue(FlurryAgent.RECORDED.contains("onEvent:Facebook Post"));
	}

	@Test
	public void noOnTheFacebookPromptAsksToExitWhoseYesExitsAndNoGoesHome() {
		OrderConfirmationScreen thanks = launch(OrderConfirmationScreen.class);
		// Back also raises the Facebook prompt, whose No is the positive button; idle lets that
		// dialog show before it is pressed.
		thanks.onBackPressed();
		idle();
		press(AlertDialog.BUTTON_POSITIVE, "No");
		assertEquals(string(R.string.msg_app_close), dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE, "Yes");
		Intent home = shadowOf(thanks).peekNextStartedActivity();
		assertTrue(home.getBooleanExtra("appexit", false));
		assertTrue(thanks.isFinishing());
		// Launching the started home intent lets home act on appexit: it finishes itself, the
		// process is killed and the analytics session ends.
		LightBulbFinderScreen exiting = follow(thanks, LightBulbFinderScreen.class);
		assertTrue(exiting.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(FlurryAgent.RECORDED.contains("onEndSession"));

		// A second launch within the same test covers the home tab, where No on the exit prompt is
		// the negative button.
		OrderConfirmationScreen other = launch(OrderConfirmationScreen.class);
		click(other, R.id.home_tab);
		press(AlertDialog.BUTTON_POSITIVE, "No");
		press(AlertDialog.BUTTON_NEGATIVE, "No");
		home = shadowOf(other).peekNextStartedActivity();
		assertEquals(LightBulbFinderScreen.class.getName(), home.getComponent().getClassName());
		assertFalse(home.getBooleanExtra("appexit", true));
		assertTrue(other.isFinishing());
	}

	/**
	 * Checks the button's label before clicking, then runs the main looper so the next dialog, or
	 * the next activity start, is recorded.
	 */
	private static void press(int which, String label) {
		AlertDialog dialog = latestDialog();
		assertEquals(label, dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		idle();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
