/*
 * Base of the app's tests. A stub shop server starts once for each test class and is reset before
 * each test, along with the app's static data. The helpers then drive screens the way the system
 * would. launch builds an activity through resume and runs the main looper, and follow reads the
 * intent a screen started last and launches it. await polls with idle until a condition holds or
 * 15 seconds pass, which gives background tasks and server answers time to arrive. The dialog
 * helpers read Robolectric's latest AlertDialog.
 */
package com.tellaza.ecohatchery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tellaza.ecohatchery.stubserver.ShopServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Runs the app under Robolectric against the server replacement of stubs/. Each test gets a new
 * application (new preferences, database and files); the app's static state is set back as a
 * new launch of the process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		ShopServer.startOnce();
	}

	@Before
	public void newProcess() {
		// Runs before every test, so nothing left by one test reaches the next.
		ShopServer.reset();
		resetProcessState();
	}

	/** The app's static fields, as a new process starts with them. */
	private static void resetProcessState() {
		com.tellaza.ecohatchery.util.EcoUtil.initializeGlobalDS();
		GlobalDataStore.discountDataArray.clear();
		// The parser flags go back to false, as a new process has them, so no flag left true by a
		// previous test's parse carries over.
		GlobalDataStore.shippingCostParser = false;
		GlobalDataStore.confirmationParser = false;
		GlobalDataStore.bannerDetailsParser = false;
		GlobalDataStore.getDiscountParser = false;
		// Cleared so that tests can compare the whole list of analytics calls from their own
		// start.
		com.flurry.android.FlurryAgent.RECORDED.clear();
	}

	/** Starts an activity the way the system does: created, started, resumed and shown. */
	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible; idle
		// then runs whatever the screen posted to the main looper.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent());
	}

	/** Starts the activity that {@code from} asked for last, and checks its class. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity consumes the intent, so a second follow from the same screen
		// reads a later start, or fails if there is none.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return launch(expected, next);
	}

	/** Runs what is due on the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread while the app's worker threads and the server work, until done. */
	protected static void await(String what, BooleanSupplier done) {
		// The 15-second deadline is wall-clock time; each pass runs the main looper, checks the
		// condition, then sleeps 20 ms so worker threads and the server can progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure instead of looping on.
				throw new AssertionError(e);
			}
		}
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
		v.performClick();
		idle();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String dialogMessage() {
		AlertDialog d = latestDialog();
		assertNotNull("no dialog", d);
		return shadowOf(d).getMessage().toString();
	}

	/**
	 * An address (ending where the app appends its parameters) whose answers are empty and carry
	 * no content type, as when the connection gives nothing back.
	 */
	protected static synchronized String emptyAnswerUrl() throws IOException {
		// Created at most once per test JVM, on a free port chosen by binding to port 0, and
		// shared by every test after that; synchronized so two callers can't start two servers.
		if (emptyAnswer == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", ex -> {
				// A length of -1 sends the headers with no body at all.
				ex.sendResponseHeaders(200, -1);
				ex.close();
			});
			server.start();
			emptyAnswer = "http://127.0.0.1:" + server.getAddress().getPort() + "/empty?x=";
		}
		return emptyAnswer;
	}

	private static String emptyAnswer;

	/** The screen paused (left for the next one) and resumed keeps the image of this button attached. */
	protected static void assertImageKeptOnReturn(Activity screen, int button) {
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		// Pausing and resuming through instrumentation mimics leaving for another screen and
		// coming back.
		system.callActivityOnPause(screen);
		system.callActivityOnResume(screen);
		ImageButton b = screen.findViewById(button);
		// The drawable's callback is the ImageButton only while the drawable is still attached to
		// that button.
		assertSame(b, b.getDrawable().getCallback());
	}

	/** Whether any progress dialog is showing. */
	protected static boolean progressShowing() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}
}
