/*
 * Runs with the plain Robolectric runner, starts the ShopServer stub before the class's tests, and
 * times SplashScreen's hand-off to home on the main looper.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tellaza.ecohatchery.stubserver.ShopServer;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@BeforeClass
	public static void startServer() {
		ShopServer.startOnce();
	}

	@Test
	public void splashOpensHomeAfterTwoSeconds() {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		// At 1900 ms nothing has started yet. Another 200 ms takes the clock to 2100, past two
		// seconds, when home is started and the splash is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(LightBulbFinderScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}
}
