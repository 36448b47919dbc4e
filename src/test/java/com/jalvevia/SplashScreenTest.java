/*
 * Robolectric tests of SplashScreen, whose progress bar is filled by a background thread held in
 * the private field splashThread and read here by reflection. That thread posts its result to the
 * main thread, so each test joins it and then idles the main looper before checking whether
 * SchoolBus was started. The cases cover a launcher start, a pause and resume while filling, a
 * back press, and a trip to the Web activity and back.
 */
package com.jalvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private static Thread splashThread(SplashScreen splash) throws Exception {
		// The name must match the private field exactly; a rename makes this throw
		// NoSuchFieldException.
		Field field = SplashScreen.class.getDeclaredField("splashThread");
		field.setAccessible(true);
		return (Thread) field.get(splash);
	}

	/** Waits for the bar's current thread to end, then runs what it posted to the main thread. */
	private static void awaitSplashThread(SplashScreen splash) throws Exception {
		Thread thread = splashThread(splash);
		// The 10 s cap turns a hung thread into a failed assert instead of a hung test.
		thread.join(10000);
		assertFalse("splash thread still running", thread.isAlive());
		ShadowLooper.idleMainLooper();
	}

	private static Intent nextStarted(SplashScreen splash) {
		// getNextStartedActivity removes the intent it returns, so a second call yields null when
		// only one activity was started.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void launcherOpensSplashWhoseBarFillsThenOpensSchoolBus() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalvevia");
		// Proves the manifest's launcher entry points at SplashScreen before the test builds it
		// from that same intent.
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();

		awaitSplashThread(splash);

		ProgressBar bar = splash.findViewById(R.id.progress_horizontal);
		assertEquals(bar.getMax(), bar.getProgress());
		assertEquals(SchoolBus.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void screenOffAndOnWhileTheBarFillsOpensSchoolBusOnce() throws Exception {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen splash = controller.get();
		// Kept because pause and resume may put a new thread in the field; both threads are
		// awaited so neither can start SchoolBus after the checks.
		Thread first = splashThread(splash);

		controller.pause().resume();
		first.join(10000);
		awaitSplashThread(splash);

		assertEquals(SchoolBus.class.getName(), nextStarted(splash).getComponent().getClassName());
		// A null second intent proves SchoolBus was opened once, not once per thread.
		assertNull(nextStarted(splash));
	}

	@Test
	public void backPressedKeepsSchoolBusClosed() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		splash.onBackPressed();
		awaitSplashThread(splash);

		assertNull(nextStarted(splash));
	}

	@Test
	public void linkOpensWebAndReturningRestartsTheBar() throws Exception {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen splash = controller.get();

		splash.findViewById(R.id.urlLink).performClick();
		Intent toWeb = nextStarted(splash);
		assertEquals(Web.class.getName(), toWeb.getComponent().getClassName());
		// Stopping puts the splash in the background, as it would be with Web on top.
		controller.pause().stop();

		Web web = Robolectric.buildActivity(Web.class, toWeb).setup().get();
		WebView view = web.findViewById(R.id.webview);
		String url = web.getString(R.string.url);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Finishing a page hides the progress dialog; returning true from shouldOverrideUrlLoading
		// while loading the URL in the same view keeps links inside the app.
		client.onPageFinished(view, url);
		assertFalse(progress.isShowing());
		assertTrue(client.shouldOverrideUrlLoading(view, url + "next"));
		assertEquals(url + "next", shadowOf(view).getLastLoadedUrl());

		// The bar started before the link was tapped ends without opening SchoolBus.
		awaitSplashThread(splash);
		assertNull(nextStarted(splash));

		// Restart and resume begin a new fill from below full, which the check below catches
		// before that thread is awaited.
		controller.restart().resume();
		ProgressBar bar = splash.findViewById(R.id.progress_horizontal);
		assertTrue(bar.getProgress() < bar.getMax());
		awaitSplashThread(splash);
		assertEquals(SchoolBus.class.getName(), nextStarted(splash).getComponent().getClassName());
	}
}
