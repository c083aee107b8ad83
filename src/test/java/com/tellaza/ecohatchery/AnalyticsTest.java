/*
 * Launches the splash screen, lets the main looper run two seconds so the splash starts home, then
 * builds home from that intent. It checks that the Flurry setup calls and onStartSession come in a
 * fixed order. Tearing home down must add exactly one onEndSession, and it must be the last call.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;

import com.flurry.android.FlurryAgent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A launch starts the analytics session, and closing home ends it. */
public class AnalyticsTest extends AppTest {

	@Test
	public void launchStartsAndEndsTheSession() {
		SplashScreen splash = launch(SplashScreen.class);
		// The next activity is read only after the looper has run two seconds of scheduled work,
		// which is when the splash has started home.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ActivityController<LightBulbFinderScreen> home = Robolectric.buildActivity(LightBulbFinderScreen.class,
				org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity()).setup();
		idle();
		assertEquals(Arrays.asList("setLogEnabled:true", "setLogEvents:true", "setCaptureUncaughtExceptions:true",
				"setVersionName:1.0", "onStartSession"), sessionCalls());
		home.pause().stop().destroy();
		List<String> calls = sessionCalls();
		assertEquals("onEndSession", calls.get(calls.size() - 1));
		// Counting catches a second end call that would otherwise hide behind a correct last
		// element.
		assertEquals(1, calls.stream().filter("onEndSession"::equals).count());
	}

	/**
	 * Drops the onEvent entries so only the setup calls and the session start and end are
	 * compared.
	 */
	private static List<String> sessionCalls() {
		List<String> calls = new ArrayList<>(FlurryAgent.RECORDED);
		calls.removeIf(c -> c.startsWith("onEvent:"));
		return calls;
	}
}
