/*
 * Each test saves a zip code and opens home or the shopping list, so the app fetches that zip's
 * banner row. It then checks the stored preferences, which image the banner view decoded, and what
 * the promo popup's four areas open. The helpers identify the banner by the resource entry name or
 * the file path its bitmap came from. They read the yearly saving text, or hidden, and click a
 * promo area to read the VIEW intent it started, if any. The last test only checks that the popup
 * survives a landscape start with nothing stored.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaza.ecohatchery.stubserver.ShopServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Banner and promo, from the banner rows of the server replacement: 94103 SAVE10 with
 * images and four valid links (one with a query of two parameters), 10001 GREEN5 with no_buy_now 1 and one valid link, 60601 EXPIRED1
 * without images.
 */
public class BannerPromoTest extends CartAppTest {

	private static String yearly(Activity a) {
		TextView t = (TextView) a.findViewById(R.id.txtannualsaving);
		// The saving counts only while the view is visible, so a hidden view holding old text
		// compares as hidden.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "hidden";
	}

	/** The resource or file the shown banner was decoded from. */
	private static String banner(Activity a) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(R.id.promo_logo)).getDrawable();
		if (d == null || d.getBitmap() == null) {
			return null;
		}
		// A bitmap decoded from a resource has a positive id; one decoded from a downloaded file
		// has none, and its path is used instead.
		int res = shadowOf(d.getBitmap()).getCreatedFromResId();
		return res > 0 ? a.getResources().getResourceEntryName(res) : shadowOf(d.getBitmap()).getCreatedFromPath();
	}

	/** Home as it opens with a saved zip code: once the banner data is stored and shown. */
	private static LightBulbFinderScreen homeWithBanner(String promo) {
		LightBulbFinderScreen home = launch(LightBulbFinderScreen.class);
		awaitBannerRequest();
		assertEquals(promo, Preferences.getInstance(home).getString("promo_code"));
		return home;
	}

	/** The link the promo area opens, or null. */
	private static String opened(PromoPopup popup, int area) {
		click(popup, area);
		Intent view = shadowOf(popup).getNextStartedActivity();
		// Action and data in one string, so a single check covers both the VIEW action and the
		// exact URL, query included.
		return view == null ? null : view.getAction() + " " + view.getData();
	}

	@Test
	public void homeShowsTheDownloadedBannerWhosePromoOpensItsLinks() {
		homeWithZip("94103");
		LightBulbFinderScreen home = homeWithBanner("SAVE10");
		Preferences prefs = Preferences.getInstance(home);
		String images = ShopServer.baseUrl() + ShopServer.IMAGE_PATH;
		// no_buy_now is stored as the server's text, "0" for this zip.
		assertEquals("0", prefs.getString("no_buy_now"));
		assertEquals(images + "spring_banner.png", prefs.getString("banner_image_url"));
		assertEquals(images + "spring_info.png", prefs.getString("info_image_url"));
		assertEquals("http://shop.example.com/faq", prefs.getString("info_link3"));
		// The banner was decoded from a downloaded file whose path ends in the image's name, not
		// from a bundled resource.
		assertTrue(banner(home), banner(home).endsWith("/spring_banner.png"));
		// While a downloaded banner shows, the yearly saving stays hidden.
		assertEquals("hidden", yearly(home));

		click(home, R.id.promo_logo);
		PromoPopup popup = follow(home, PromoPopup.class);
		assertEquals("android.intent.action.VIEW http://shop.example.com/cfl", opened(popup, R.id.llPromo1));
		assertEquals("android.intent.action.VIEW http://shop.example.com/led?base=e26&pack=4", opened(popup, R.id.llPromo2));
		assertEquals("android.intent.action.VIEW http://shop.example.com/faq", opened(popup, R.id.llPromo3));
		assertEquals("android.intent.action.VIEW http://shop.example.com/contact", opened(popup, R.id.llPromo4));
		assertImageKeptOnReturn(popup, R.id.close_btn); // back from the browser
	}

	@Test
	public void invalidLinksOpenNothingAndNoBuyNowHidesBuyOnTheList() {
		homeWithZip("10001");
		// the shopping list fetches the banner itself: home has not been back since the zip was saved
		ShoppingListScreen list = addToList("3.0", "2", "Kitchen");
		// The list fetches the banner in the background, so the test waits until the banner view
		// shows the downloaded image.
		await("list banner", () -> banner(list).endsWith("/city_banner.png"));
		assertEquals("GREEN5", Preferences.getInstance(list).getString("promo_code"));
		// With no_buy_now at 1, the buy button on the list is gone, not just invisible.
		assertEquals(View.GONE, list.findViewById(R.id.submit_btn).getVisibility());
		assertEquals("1", Preferences.getInstance(list).getString("no_buy_now"));

		click(list, R.id.promo_logo);
		PromoPopup popup = follow(list, PromoPopup.class);
		assertEquals("android.intent.action.VIEW http://shop.example.com/green", opened(popup, R.id.llPromo1));
		assertNull(opened(popup, R.id.llPromo2)); // "not a link"
		assertNull(opened(popup, R.id.llPromo3)); // no domain
		assertNull(opened(popup, R.id.llPromo4)); // none
	}

	@Test
	public void withoutBannerImagesTheDefaultBannerShowsTheYearlySaving() {
		homeWithZip("60601");
		LightBulbFinderScreen empty = homeWithBanner("EXPIRED1");
		assertEquals("default_banner_port", banner(empty));
		assertEquals("hidden", yearly(empty));
		// Missing images are stored as an empty string rather than left unset, so getString
		// returns "" and not null.
		assertEquals("", Preferences.getInstance(empty).getString("banner_image_url"));

		// 2 bulbs at 3 h a day: 2 * 1095 * 0.13 * 47 / 1000 = 13.38 a year, shown rounded up
		ShoppingListScreen list = addToList("3.0", "2", "Kitchen");
		// Home opened again after the list has an item switches to the default banner variant that
		// carries the yearly saving, 13.38 rounded up to 14.
		LightBulbFinderScreen home = homeWithBanner("EXPIRED1");
		assertEquals("default_banner_ann_port", banner(home));
		assertEquals("14/yr", yearly(home));
		click(home, R.id.promo_logo);
		// With no banner images, the promo area starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
		// The list screen launched earlier shows the same saving banner, and its buy button stays
		// visible for this zip.
		assertEquals("default_banner_ann_port", banner(list));
		assertEquals("14/yr", yearly(list));
		assertEquals(View.VISIBLE, list.findViewById(R.id.submit_btn).getVisibility());
	}

	@Test
	@Config(qualifiers = "land")
	public void promoPopupOpensInLandscapeWithoutABannerImage() {
		PromoPopup popup = launch(PromoPopup.class); // no info_image_url stored
		assertFalse(popup.isFinishing());
	}
}
