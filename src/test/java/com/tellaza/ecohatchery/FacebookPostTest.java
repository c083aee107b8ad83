/*
 * Builds the Facebook post form the way the app starts it: EcoUtil.formFacebookPost makes the text
 * from the totals the shopping list stored, and that text becomes the postdata extra. The first
 * test writes two cart rows and opens the list so those totals exist before the form is built. The
 * second test builds the form from the application context and clears the text, to check that an
 * empty post is refused and that Cancel works.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.tellaza.ecohatchery.databasemanager.ShoppingList;
import com.tellaza.ecohatchery.util.EcoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Facebook post form, prefilled from the totals the shopping list stored. */
public class FacebookPostTest extends AppTest {

	@Test
	public void postsTheStoredSavingsAndFinishes() {
		ShoppingListScreen list = launchListWithCartRows();
		FaceBookPost post = launchPost(list);
		EditText text = post.findViewById(R.id.edt_post);
		// There are 3 + 2 = 5 bulbs. The yearly saving is 3 * 9.78 + 2 * 16.02 = 29.34 + 32.04 =
		// 61.38, shown as $61.
		assertEquals("I am replacing 5 bulbs and saving $61 a year, found with the Light Bulb Finder app"
				+ " on my " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ".",
				text.getText().toString());
		click(post, R.id.btn_post);
		// Posting runs in the background, so the test waits for the success toast before checking
		// that the form finished and was cleared.
		await("post", () -> "Posted to Facebook".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post.isFinishing());
		assertEquals("", text.getText().toString());
	}

	@Test
	public void emptyPostIsRefusedAndCancelFinishes() {
		// The text is cleared next, so it does not matter what totals this context has stored.
		FaceBookPost post = launchPost(RuntimeEnvironment.getApplication());
		EditText text = post.findViewById(R.id.edt_post);
		text.setText("");
		click(post, R.id.btn_post);
		assertEquals("Post data cannot be empty.", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
		click(post, R.id.btn_cancel);
		assertTrue(post.isFinishing());
	}

	/** Started as OrderConfirmationScreen and ShoppingListScreen start it. */
	private static FaceBookPost launchPost(android.content.Context from) {
		Intent intent = new Intent(from, FaceBookPost.class);
		intent.putExtra("postdata", EcoUtil.formFacebookPost(from));
		return launch(FaceBookPost.class, intent);
	}

	/** Two cart rows as RecommendedBulb stores them (3 x $9.78 and 2 x $16.02 a year), shown by the shopping list. */
	private static ShoppingListScreen launchListWithCartRows() {
		launch(LightBulbFinderScreen.class); // copies the preloaded database
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("ecohatchery", 0, null);
		ShoppingList cart = new ShoppingList(db);
		// Arguments in order: bulb id, fixture, style, base, feature, watts, hours, quantity and
		// location, then five per-bulb figures. The fourth of those (9.78, 16.02) is the yearly
		// saving that the post adds up.
		cart.createRow("CFL13A19", "Lamp", "Basic", "Medium", "None", 60f, 3f, 3, "Kitchen",
				0.3379f, 3.49f, 90.81f, 9.78f, 27.28f);
		cart.createRow("CFL23A19", "Lamp", "Basic", "Medium", "None", 100f, 3f, 2, "Hall",
				0.2992f, 4.99f, 147.31f, 16.02f, 44.69f);
		db.close();
		return launch(ShoppingListScreen.class);
	}
}
