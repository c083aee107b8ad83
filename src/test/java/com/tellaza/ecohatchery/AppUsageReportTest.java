/*
 * Checks when Find on the summary screen posts to the usage endpoint and what it stores. The first
 * test waits for one report, expects the stored code 2207 and checks the form fields that were
 * sent. The second first finds with no active network and expects no request. It then finds three
 * times: the server answers 2207 and then 2208, and once 2208 is stored the third find sends
 * nothing, so the request count stops at 2.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tellaza.ecohatchery.stubserver.ShopServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Find reports the app's use until the service answers that the device is known. */
public class AppUsageReportTest extends BulbFlowTest {

	private static int usageCode() {
		return prefs().getInt("APP_USAGE_CODE");
	}

	@Test
	public void findReportsUsageAndStoresTheAnswer() {
		firstLaunchWithZip();
		inputs("Lamp", "Basic", "Medium", "None", "60", "3.0", "1");
		find(launch(InputSummaryScreen.class));
		// The answer is stored from a background task, so the test polls until the code leaves its
		// default of 0.
		await("usage answer", () -> usageCode() != 0);
		assertEquals(2207, usageCode());
		List<String> sent = ShopServer.received(ShopServer.EP_USAGE);
		assertEquals(1, sent.size());
		assertTrue(sent.get(0), sent.get(0).contains("App_Pckg_Name=com.tellaza.ecohatchery"));
		assertTrue(sent.get(0), sent.get(0).contains("Device_Id"));
	}

	@Test
	public void noReportWithoutNetworkNorOnceTheDeviceIsKnown() {
		firstLaunchWithZip();
		inputs("Lamp", "Basic", "Medium", "None", "60", "3.0", "1");
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		find(launch(InputSummaryScreen.class));
		assertEquals(0, ShopServer.received(ShopServer.EP_USAGE).size());
		shadowOf(cm).setActiveNetworkInfo(network);
		// Stored code after each of the three finds; Math.min caps the expected request count at 2
		// because the third find sends no report.
		int[] expected = { 2207, 2208, 2208 };
		for (int i = 0; i < expected.length; i++) {
			int before = usageCode();
			find(launch(InputSummaryScreen.class));
			// The third find sends nothing and changes nothing, so waiting for a change there
			// would only time out.
			if (i < 2) {
				await("usage answer " + i, () -> usageCode() != before);
			}
			assertEquals(expected[i], usageCode());
			assertEquals(Math.min(i + 1, 2), ShopServer.received(ShopServer.EP_USAGE).size());
		}
	}
}
