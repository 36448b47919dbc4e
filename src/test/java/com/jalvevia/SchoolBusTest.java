/*
 * Robolectric tests that drive the SchoolBus activity through its lifecycle and check what it
 * leaves behind: the wake lock, the single MediaPlayer it keeps in mPlayerObject, the highlight
 * shown as the onlybus background, the frame animation on imageview, and, on destroy, the app's
 * files and process. startBus runs before each test and resets the activity's static state, so no
 * test sees a choice made in another. The helpers read state only through Robolectric shadows:
 * which raw resource a player was made from and its state, and which drawable resource a
 * background came from.
 */
package com.jalvevia;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.View;
import java.io.File;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class SchoolBusTest {

	private ActivityController<SchoolBus> controller;
	private SchoolBus bus;

	/**
	 * Static fields outlive each activity in the same JVM, so they are reset here; setup() then
	 * runs create, start and resume, so the wake lock, the first sound and the shake timer are
	 * already running when a test begins.
	 */
	@Before
	public void startBus() {
		// A new process: no part chosen yet.
		SchoolBus.playID = 0;
		SchoolBus.ViewTochange = null;
		// Robolectric decodes no audio: every sound is a one-second clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		// Robolectric's stand-in for view animations moves the clock; the real ones keep it.
		ShadowView.setUseRealViewAnimations(true);
		controller = Robolectric.buildActivity(SchoolBus.class).setup();
		bus = controller.get();
	}

	/**
	 * Reads whatever player the activity holds now, so after a click it checks the new player, not
	 * the one that was released.
	 */
	private void assertLooping(int sound) {
		ShadowMediaPlayer player = shadowOf(bus.mPlayerObject);
		assertEquals(sound, player.getSourceResId());
		assertEquals(State.STARTED, player.getState());
		assertTrue(bus.mPlayerObject.isLooping());
	}

	/**
	 * The onlybus background's source resource is how these tests tell which highlight is on
	 * screen.
	 */
	private int highlight() {
		return shadowOf(bus.findViewById(R.id.onlybus).getBackground()).getCreatedFromResId();
	}

	/**
	 * The cast throws if the imageview background is anything other than an AnimationDrawable.
	 */
	private AnimationDrawable frames() {
		return (AnimationDrawable) bus.findViewById(R.id.imageview).getBackground();
	}

	@Test
	public void startHoldsWakeLockLoopsIntroAnimatesAndShakesTheBus() {
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertLooping(R.raw.peop);
		assertEquals(R.drawable.bus, highlight());

		// Each check stands 70 ms before or 30 ms after a change: the shake at 3 s, its end
		// 2.82 s later and the next shake 4 s after that.
		View onlybus = bus.findViewById(R.id.onlybus);
		// Worked timeline: 2900 + 100 = 3000 ms, where the shake starts; 3000 + 2720 = 5720 ms,
		// still shaking; + 100 = 5820 ms = 3000 + 2820, shake over; + 3900 = 9720 ms, still idle;
		// + 100 = 9820 ms = 5820 + 4000, next shake.
		ShadowLooper.idleMainLooper(2900, MILLISECONDS);
		assertNull(onlybus.getAnimation());
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		assertNotNull(onlybus.getAnimation());
		ShadowLooper.idleMainLooper(2720, MILLISECONDS);
		assertNotNull(onlybus.getAnimation());
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		assertNull(onlybus.getAnimation());
		ShadowLooper.idleMainLooper(3900, MILLISECONDS);
		assertNull(onlybus.getAnimation());
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		assertNotNull(onlybus.getAnimation());

		// The frames follow window focus: they run with focus and stop when it is lost.
		controller.windowFocusChanged(true);
		assertTrue(frames().isRunning());
		controller.windowFocusChanged(false);
		assertFalse(frames().isRunning());
	}

	@Test
	public void eachPartShowsItsHighlightAndLoopsItsSoundInPlaceOfThePrevious() {
		// Rows are view id, highlight drawable, sound; several rows share a sound, such as
		// rightLight then leftLight, so the END check shows a new player replaces the old one even
		// when the sound is the same.
		int[][] parts = {
				{ R.id.window, R.drawable.hwimdow, R.raw.windows },
				{ R.id.child, R.drawable.hbaby, R.raw.babies },
				{ R.id.dad, R.drawable.hdaddy, R.raw.daddies },
				{ R.id.mom, R.drawable.hmummy, R.raw.mommies },
				{ R.id.driver, R.drawable.hdriver, R.raw.driver },
				{ R.id.wiper, R.drawable.hwiper, R.raw.wipers },
				{ R.id.rightLight, R.drawable.hlight4, R.raw.lights },
				{ R.id.leftLight, R.drawable.hlight3, R.raw.lights },
				{ R.id.Doom, R.drawable.hbumper, R.raw.horn },
				{ R.id.Topleftlight, R.drawable.hlight1, R.raw.lights },
				{ R.id.Toprightlight, R.drawable.hlight2, R.raw.lights },
				{ R.id.door, R.drawable.hdoor, R.raw.doors },
				{ R.id.frontright, R.drawable.htyre2, R.raw.wheels },
				{ R.id.frontleft, R.drawable.htyre1, R.raw.wheels },
				{ R.id.backright, R.drawable.htyre4, R.raw.wheels },
				{ R.id.backleft, R.drawable.htyre3, R.raw.wheels } };
		for (int[] part : parts) {
			// Kept before the click so it can be checked as released once the click has made its
			// replacement.
			MediaPlayer before = bus.mPlayerObject;
			// performClick returns true only when a click listener is set, so this also proves
			// each part is wired.
			assertTrue(bus.findViewById(part[0]).performClick());
			assertEquals(part[1], highlight());
			assertLooping(part[2]);
			assertEquals(State.END, shadowOf(before).getState());
		}
	}

	@Test
	public void helpShowsHelpAndKeepsTheSound() {
		bus.findViewById(R.id.mom).performClick();
		MediaPlayer momSound = bus.mPlayerObject;

		bus.findViewById(R.id.b_askhelp).performClick();

		assertEquals(R.drawable.help, highlight());
		// Help swaps only the highlight; assertSame proves the same player keeps going rather than
		// being rebuilt.
		assertSame(momSound, bus.mPlayerObject);
		assertLooping(R.raw.mommies);
	}

	@Test
	public void pauseStopsSoundAndFramesAndResumeBringsBackTheLastChoice() {
		controller.windowFocusChanged(true);
		bus.findViewById(R.id.dad).performClick();
		bus.findViewById(R.id.b_askhelp).performClick();
		MediaPlayer dadSound = bus.mPlayerObject;

		// Pause releases the player, stops the frames and lets go of the wake lock; resume must
		// then rebuild both the last sound (dad) and the last highlight (help), though they came
		// from different clicks.
		controller.pause();
		assertEquals(State.END, shadowOf(dadSound).getState());
		assertFalse(frames().isRunning());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertLooping(R.raw.daddies);
		assertEquals(R.drawable.help, highlight());
	}

	@Test
	public void rotationKeepsAllButDestroyReleasesForgetsDeletesAppFilesAndKillsTheProcess()
			throws Exception {
		bus.findViewById(R.id.door).performClick();
		// The parent of the cache directory is the app's data root, which holds files, cache and
		// lib.
		File dataDir = bus.getCacheDir().getParentFile();
		File saved = new File(bus.getFilesDir(), "saved");
		assertTrue(saved.createNewFile());
		File lib = new File(dataDir, "lib");
		assertTrue(lib.mkdir() && new File(lib, "native.so").createNewFile());
		// Two processes, so the test can show that only the one named after the package is killed;
		// pids 7 and 42 are the keys checked at the end.
		RunningAppProcessInfo other = new RunningAppProcessInfo("com.other", 7, null);
		RunningAppProcessInfo own = new RunningAppProcessInfo(bus.getPackageName(), 42, null);
		shadowOf((ActivityManager) bus.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Arrays.asList(other, own));

		// recreate goes through destroy and create as a configuration change does; the checks
		// below show the choice survives and that neither files nor process are touched on that
		// path.
		controller.recreate();
		bus = controller.get();
		assertEquals(R.drawable.hdoor, highlight());
		assertLooping(R.raw.doors);
		assertTrue(saved.exists());
		assertFalse(ShadowProcess.wasKilled(42));

		// Taken before destroy so the same lock can be checked as released afterwards.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		controller.pause().stop().destroy();

		assertFalse(wakeLock.isHeld());
		assertEquals(0, SchoolBus.playID);
		assertNull(SchoolBus.ViewTochange);
		// After destroy lib is the only entry left in the data root, and the file inside it
		// survives.
		assertEquals(Arrays.asList("lib"), Arrays.asList(dataDir.list()));
		assertTrue(new File(lib, "native.so").exists());
		assertTrue(ShadowProcess.wasKilled(42));
		assertFalse(ShadowProcess.wasKilled(7));
	}
}
